/*
 * Loads a regimen by the "id" extra or creates one for the session user. Its steps are shown in a
 * SequenceAdapter built from the user's product and tool items. Saving first checks the title and
 * the frequency/period pair and then calls the base save. After that it replaces every stored step
 * with the adapter's list, renumbered from 1, and rewrites the weekly reminders. Chosen weekdays
 * live in selectedDays, which stays empty until the days dialog first opens; saveNotifications
 * uses that emptiness to tell whether the user touched the days. The notify switch is shown, and
 * notify stored as on, only while period item 1 is selected.
 */
package com.sytefen.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FormatUtils;
import app.activity.BaseEntityActivity;
import app.adapter.SequenceAdapter;
import app.data.UserSession;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.AppNotification;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.RegimenStep;
import com.sytefen.android.view.SpinnerEditText;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor for a Regimen, its ordered steps, and its weekday reminders. The reminders are stored as
 * AppNotification rows of TYPE_REGIMEN_WEEK keyed by this regimen's id.
 */
public class EditRegimenActivity extends BaseEntityActivity<Regimen> {
    public EditText titleEdit;
    public EditText frequencyEdit;
    public SpinnerEditText periodSpinner;
    public SwitchCompat notifySwitch;
    public RecyclerView stepsList;
    public Button saveButton;
    public SequenceAdapter stepsAdapter;
    /**
     * After showDaysDialog runs it holds one flag per name in list_days_of_week, and index i is
     * the day stored in a reminder. Cancelling the dialog leaves the freshly loaded stored days
     * here, because the dialog edits a copy.
     */
    public boolean[] selectedDays = new boolean[0];

    public static Intent createIntent(Context context) {
        return new Intent(context, EditRegimenActivity.class);
    }

    public static Intent createEditIntent(Context context, Integer id) {
        Intent intent = new Intent(context, EditRegimenActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void collectFormData() {
        entity.setTitle(titleEdit.getText().toString());
        entity.setFrequencyValue(FormatUtils.parseIntSafe(frequencyEdit.getText().toString()));
        entity.setFrequencyPeriod(periodSpinner.getSelectedItem());
        // Notify is stored as on only for period item 1, the only period for which the switch is
        // visible.
        entity.setNotify(notifySwitch.isChecked() && periodSpinner.getSelectedItem() == 1);
    }

    @Override
    public boolean saveEntity() {
        // Clears errors left from an earlier attempt before checking again.
        frequencyEdit.setError(null);
        periodSpinner.setError(null);
        if (!validateRequiredFields(titleEdit)) return false;

        String frequencyText = frequencyEdit.getText().toString();
        // Frequency is optional, but if either the value or the period is given, both must be
        // valid. For example, "0" fails with value_cant_be_zero, "-2" or an empty value with a
        // period set fails with one_or_more, and "3" with no period fails at the period check.
        if (!frequencyText.isEmpty() || periodSpinner.getSelectedItem() != -1) {
            try {
                int value = Integer.parseInt(frequencyText);
                if (value == 0) {
                    frequencyEdit.setError(getString(R.string.value_cant_be_zero));
                    return false;
                }
                if (value < 1) {
                    frequencyEdit.setError(getString(R.string.one_or_more));
                    return false;
                }
            } catch (NumberFormatException e) {
                frequencyEdit.setError(getString(R.string.one_or_more));
                return false;
            }
            if (periodSpinner.getSelectedItem() == -1) {
                periodSpinner.setError(getString(R.string.choose_period));
                return false;
            }
        }
        if (super.saveEntity()) {
            try {
                // Every step stored on the regimen is deleted and the adapter's list is written
                // back in display order, so removed steps disappear and the rest are renumbered; a
                // list of three gets numbers 1, 2, 3.
                HelperFactory.getDbHelper().getRegimenStepDao().delete(entity.getSteps());
                List<RegimenStep> steps = stepsAdapter.getStepList();
                for (int i = 0; i < steps.size(); i++) {
                    RegimenStep step = steps.get(i);
                    step.setNumber(i + 1);
                    step.setRegimen(entity);
                    HelperFactory.getDbHelper().getRegimenStepDao().createOrUpdate(step);
                }
                // Runs after the base save and the step writes, and uses entity.getId() as the
                // reminders' entity key.
                saveNotifications();
                finish();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Returns true once validation passed, even if writing the steps failed.
        return true;
    }

    public void loadRegimen() {
        titleEdit.setText(entity.getTitle());
        frequencyEdit.setText(entity.getFrequencyValue() == null ? "" : String.format("%d", entity.getFrequencyValue()));
        periodSpinner.setSelectedItem(entity.getFrequencyPeriod());
        notifySwitch.setChecked(entity.isNotify());

        // loadRegimen runs only once, from onCreate, so adding the stored steps here does not
        // duplicate them.
        if (entity.getSteps() != null && !entity.getSteps().isEmpty()) {
            stepsAdapter.getStepList().addAll(entity.getSteps());
            stepsAdapter.notifyDataSetChanged();
        }

        if (entity.getId() == null) {
            setTitle(R.string.regimen_activity_title);
            saveButton.setText(R.string.common_create);
        } else {
            setTitle(R.string.regimen_activity_title_edit);
            saveButton.setText(R.string.common_save);
        }
        // Uses the same rule as updateNotifyVisibility, applied to the stored period.
        notifySwitch.setVisibility(entity.getFrequencyPeriod() == 1 ? View.VISIBLE : View.GONE);
    }

    public final void saveNotifications() {
        // With notify on and the days dialog never opened, the stored reminders are kept.
        if (entity.isNotify() && selectedDays.length == 0) return;
        try {
            DeleteBuilder<AppNotification, Integer> deleteBuilder = HelperFactory.getDbHelper().getAppNotificationDao().deleteBuilder();
            // Removes every weekly reminder of this user for this regimen first. Rows are then
            // recreated only while notify is on (period 1), for the checked days, so switching
            // notify off or away from period 1 leaves none.
            deleteBuilder.setWhere(buildNotificationWhere(deleteBuilder, AppNotification.TYPE_REGIMEN_WEEK));
            HelperFactory.getDbHelper().getAppNotificationDao().delete(deleteBuilder.prepare());

            if (!entity.isNotify()) return;
            // Each checked index becomes one reminder with that day; flags {false, true, false,
            // ...} create a single reminder with day 1.
            for (int i = 0; i < selectedDays.length; i++) {
                if (selectedDays[i]) {
                    HelperFactory.getDbHelper().getAppNotificationDao().createOrUpdate(
                            new AppNotification(entity.getUserId(), AppNotification.TYPE_REGIMEN_WEEK, entity.getId(), i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void onSaveClick(View v){
        switch (v.getId()) {

            case R.id.regimen_button_save:
                saveEntity();
                break;
        }
    }

    /**
     * Called with the spinner's new selection. Only visibility changes here, and collectFormData
     * ignores a checked switch on any other period.
     */
    private void updateNotifyVisibility(int selectedItem){
        notifySwitch.setVisibility(selectedItem == 1 ? View.VISIBLE : View.GONE);
    }

    private void onNotifyClick(View v){
        // A switch toggles before its click listener runs, so the dialog opens only when this
        // click turned notify on with period 1 chosen.
        if (notifySwitch.isChecked() && periodSpinner.getSelectedItem() == 1) {
            showDaysDialog();
        }
    }

    public final void showDaysDialog() {
        String[] days = getResources().getStringArray(R.array.list_days_of_week);
        // Rebuilt on every opening, so unconfirmed choices from an earlier opening are dropped and
        // the stored reminders are read again.
        selectedDays = new boolean[days.length];
        Arrays.fill(selectedDays, false);
        try {
            // A new regimen has no id and so no stored reminders; all days start unchecked.
            if (entity.getId() != null) {
                QueryBuilder<AppNotification, Integer> queryBuilder = HelperFactory.getDbHelper().getAppNotificationDao().queryBuilder();
                queryBuilder.setWhere(buildNotificationWhere(queryBuilder, AppNotification.TYPE_REGIMEN_WEEK));
                for (AppNotification notification : HelperFactory.getDbHelper().getAppNotificationDao().query(queryBuilder.prepare())) {
                    // Stored days outside the array's range are ignored.
                    if (notification.getDay() >= 0 && notification.getDay() < days.length) {
                        selectedDays[notification.getDay()] = true;
                    }
                }
            }
            // The dialog edits this copy; selectedDays is replaced only when OK is pressed.
            boolean[] daysCopy = Arrays.copyOf(selectedDays, days.length);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.regimen_days_selector);
            builder.setMultiChoiceItems(days, daysCopy, (dialog, which, isChecked) -> daysCopy[which] = isChecked);
            builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onDaysConfirmed(daysCopy, dialog, which));
            builder.show();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also returns true for an empty array.
     */
    public static boolean noneSelected(boolean[] days){
        for (boolean selected : days) {
            if (selected)
                return false;
        }
        return true;
    }

    private void onDaysConfirmed(boolean[] daysCopy, DialogInterface dialog, int which) {
        this.selectedDays = daysCopy;
        // Confirming with no day checked turns the switch off, so on save notify is stored as
        // false and saveNotifications only removes the reminders.
        if (noneSelected(daysCopy)){
            notifySwitch.setChecked(false);
        }
        dialog.dismiss();
    }

    /**
     * Shared by the delete in saveNotifications and the query in showDaysDialog, so both match the
     * same rows: the session user, the given type and this regimen's id.
     */
    public final Where<AppNotification, Integer> buildNotificationWhere(StatementBuilder<AppNotification, Integer> builder, int type) throws SQLException {
        return builder.where().eq("user_id", UserSession.getInstance(this).getUserId())
                .and().eq("notificationType", type)
                .and().eq("entityId", entity.getId());
    }

    /**
     * The adapter gets every product and tool item of the user, or an empty list if the query
     * fails.
     */
    public final SequenceAdapter createAdapter() {
        List<ProductToolItem> items = new ArrayList<>();
        try {
            items = HelperFactory.getDbHelper().getProductToolDao().queryForEq("user_id",
                    UserSession.getInstance(this).getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new SequenceAdapter(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_regimen);

        setupStatusBar(findViewById(android.R.id.content));
        setupToolbar();

        titleEdit = findViewById(R.id.regimen_edit_title);
        frequencyEdit = findViewById(R.id.regimen_edit_frequency_value);
        periodSpinner = findViewById(R.id.regimen_edit_frequency_period);
        notifySwitch = findViewById(R.id.regimen_switch_notify);
        stepsList = findViewById(R.id.reigimen_sequence_list);
        saveButton = findViewById(R.id.regimen_button_save);

        stepsList.setHasFixedSize(false); // to get it adjust to content
        stepsList.setNestedScrollingEnabled(false); // To make it scroll with parent

        stepsList.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_space_default)));
        stepsList.setLayoutManager(new LinearLayoutManager(this){
            {
                setAutoMeasureEnabled(true);
            }
        });
        stepsAdapter = createAdapter();
        stepsList.setAdapter(stepsAdapter);

        saveButton.setOnClickListener(this::onSaveClick);
        // Keeps the switch visibility in step with the chosen period.
        periodSpinner.setItemClickListener(this::updateNotifyVisibility);
        notifySwitch.setOnClickListener(this::onNotifyClick);

        // Loading
        Intent intent = getIntent();
        // A missing extra gives 0, which skips the lookup and leads to a new Regimen.
        Integer entityId = intent.getIntExtra("id", 0);
        try {
            dao = HelperFactory.getDbHelper().getRegimenDao();
            if (entityId > 0) {
                entity = dao.queryForId(entityId);
            }
            if (entity == null) {
                entity = new Regimen(UserSession.getInstance(this).getUserId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Must run after createAdapter, since it adds the stored steps to the adapter's list.
        loadRegimen();
    }

    @Override
    public void onImageReceived(Uri picUri) {
        // Nothing
    }
}
