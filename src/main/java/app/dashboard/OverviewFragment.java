/*
 * Builds the home screen in one of two layouts. Without a session user it shows a greeting with
 * profile and backup-restore buttons; with one it shows four tiles for the latest length, the open
 * challenge, this month's spending and the latest regimen. The user field, read in onCreateView,
 * picks the layout, and later methods branch on it. Restore runs from the backup button through
 * the storage permission (request 777), privacy-policy acceptance and a confirm dialog. On Android
 * 10 or later it then uses a document picker (request 779); on older versions it uses a chooser
 * over stored backup files. onToolbarReady toggles the locked or unlocked expenses tile and either
 * removes the ad view or initialises ads and loads one.
 */
package app.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.util.FormatUtils;
import app.data.BackupUtils;
import app.data.DialogHelper;
import app.data.PhotoPicker;
import app.data.UserSession;
import app.prefs.AppPreferences;
import app.ui.dialog.PrivacyPolicyDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditChallengeActivity;
import com.sytefen.android.activity.EditProfileActivity;
import com.sytefen.android.database.DatabaseUtil;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.TileView;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

public class OverviewFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * May be null if the layout has none; onToolbarReady stops in that case.
     */
    public AdView adView;

    /**
     * Null means no profile exists yet; this picks the layout and the branches below.
     */
    public User user;

    public View challengeItem;
    public View expensesItem;
    public View lengthItem;
    public View regimenItem;
    /**
     * Shown in place of expensesItem while expenses are not unlocked.
     */
    public View expensesLockedItem;


    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        UserSession userSession = UserSession.getInstance(getContext());
        user = userSession.getUser();
        return inflater.inflate(user == null ? R.layout.fragment_main_hello : R.layout.fragment_main_overview, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 777 is the storage permission request sent from the backup button. Restore goes ahead
        // only if there are results and none is denied; an interrupted request has none. The
        // button's steps then run again, so the privacy policy still comes before the restore.
        if(requestCode == 777 && grantResults.length > 0) {
            for(int grantResult : grantResults) {
                if(grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            onClick(getView().findViewById(R.id.overview_button_backup));
        }
    }

    @Override
    public void applyStatusBarInset(View root) {
        // From Lollipop on, the header gets top padding equal to the status bar height, side
        // padding of one default margin and no bottom padding.
        if(FormatUtils.isLollipopOrLater()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.margin_default);
            root.findViewById(R.id.overview_header).setPadding(padding, FormatUtils.getStatusBarHeight(getContext()), padding, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(null);

        TextView title = view.findViewById(R.id.overview_title);
        ImageView headerImage = view.findViewById(R.id.overview_image_header);

        lengthItem = view.findViewById(R.id.overview_item_length);
        challengeItem = view.findViewById(R.id.overview_item_challenge);
        expensesItem = view.findViewById(R.id.overview_item_expenses);
        regimenItem = view.findViewById(R.id.overview_item_regimen);
        expensesLockedItem = view.findViewById(R.id.overview_item_expenses_locked);

        adView = view.findViewById(R.id.adView);

        // The greeting layout has only these two buttons, so the tile fields found above stay null
        // there.
        if(user == null) {
            view.findViewById(R.id.overview_button_profile).setOnClickListener(this);
            view.findViewById(R.id.overview_button_backup).setOnClickListener(this);
        }
        else {
            view.findViewById(R.id.overview_button_challenge).setOnClickListener(this);

            // Needs a non-null user, because the queries use user.getId().
            loadOverviewItems();

            lengthItem.setOnClickListener(this);
            challengeItem.setOnClickListener(this);
            expensesItem.setOnClickListener(this);
            regimenItem.setOnClickListener(this);
            expensesLockedItem.setOnClickListener(this);

            title.setText(getString(R.string.overview_hello, user.getName()));
            PhotoPicker.loadImage(headerImage, user.getImagePath(), R.drawable.banner_hello);

            ColorMatrix cm = new ColorMatrix();
            // Half saturation mutes the header image's colours.
            cm.setSaturation(0.5f);
            headerImage.setColorFilter(new ColorMatrixColorFilter(cm));
        }
    }

    @Override
    public void onToolbarReady() {
        // The greeting layout has no tiles or ads to set up.
        if(user == null) {
            return;
        }

        boolean hasExpenses = getMainActivity().isExpensesUnlocked();
        expensesItem.setVisibility(hasExpenses ?View.VISIBLE : View.GONE);
        expensesLockedItem.setVisibility(hasExpenses ?View.GONE : View.VISIBLE);

        if(adView == null) {
            return;
        }

        // With ads removed, the view is detached from its parent. Otherwise it stays hidden until
        // loadAd's listener reports a loaded ad, and loadAd runs only after MobileAds finishes
        // initialising.
        if(getMainActivity().isAdsRemoved()) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
        else {
            adView.setVisibility(View.GONE);

            MobileAds.initialize(requireContext(), this::loadAd);
        }
    }

    public final void loadOverviewItems() {
        // Defaults stand in for any query not reached after a SQLException, so those tiles show
        // their empty texts.
        Length currentLength = null;
        Length previousLength = null;

        Challenge challenge = null;
        Regimen regimen = null;

        float expensesSpent = 0;

        try {
            List<Length> lengths = DatabaseUtil.getLast(HelperFactory.getDbHelper().getLengthDao(), user.getId(), 2L);

            currentLength = lengths.size() > 0 ? lengths.get(0) : null;
            previousLength = lengths.size() > 1 ? lengths.get(1) : null;

            Dao<Challenge, Integer> dao = HelperFactory.getDbHelper().getChallengeDao();
            QueryBuilder<Challenge, Integer> builder = dao.queryBuilder();
            // This user's challenges that end today or later; the one with the highest id is
            // taken.
            builder.where().eq("user_id", user.getId()).and().ge("endDate", FormatUtils.startOfToday());
            builder.orderBy("id", false);
            challenge = DatabaseUtil.getLast(dao, builder);

            Dao<Expense, Integer> expensesDao = HelperFactory.getDbHelper().getExpenseDao();
            QueryBuilder<Expense, Integer> expensesBuilder = expensesDao.queryBuilder();
            // Sums prices from the start of this month, read as a decimal so the cents stay.
            expensesBuilder.selectRaw("SUM(price) as total");
            expensesBuilder.where().eq("user_id", user.getId()).and().ge("date", FormatUtils.startOfThisMonth());
            expensesSpent = (Float) expensesDao.queryRaw(
                    expensesBuilder.prepareStatementString(), new DataType[]{DataType.FLOAT}
            ).getFirstResult()[0];

            // The user's latest regimen, or null if there is none.
            regimen = DatabaseUtil.getLast(HelperFactory.getDbHelper().getRegimenDao(), user.getId());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        String measure = AppPreferences.getInstance(getContext()).getMeasure();
        
        float delta = 0;
        // Needs two records. With one record, the description shows zero formatted with the unit.
        // Example: maxima of 12.5 and 12.0 give a delta of 0.5.
        if(currentLength != null && previousLength != null) {
        	delta = currentLength.getMaxLength() - previousLength.getMaxLength();
        }

        // Without any record the value is a bare "0", with no unit.
        String lengthValue = currentLength == null ? "0" :
                FormatUtils.formatFloatWithUnit(currentLength.getMaxLength(), measure);
        String lengthDescr = currentLength == null ? getString(R.string.overview_length_empty) :
                FormatUtils.formatFloatWithUnit(delta, measure);

        String challengeValue = challenge == null ? "0/0" : challenge.getProgressString();
        String challengeDescr = challenge == null ? getString(R.string.overview_challenge_empty) :
                getString(R.string.overview_challenge_mask, challenge.getProgressLeft());

        String expensesValue = FormatUtils.formatCurrency(getContext(), expensesSpent);
        String expensesDescr = getString(R.string.expenses_spent_month);

        String regimenValue;
        String regimenDescr;

        if(regimen == null) {
            regimenValue = getString(R.string.common_none);
            regimenDescr = getString(R.string.overview_regimen_empty);
        }
        else {
            regimenValue = regimen.getTitle();
            // A repeat text needs both a set period (not -1) and a frequency value. The period
            // indexes list_frequency_periods.
            regimenDescr = (regimen.getFrequencyPeriod() != -1 && regimen.getFrequencyValue() != null) ?
                    getString(R.string.overview_regimen_mask, regimen.getFrequencyValue(),
                    FormatUtils.getArrayItem(getContext(), R.array.list_frequency_periods, regimen.getFrequencyPeriod())) :
                    getString(R.string.regimen_not_repeat);
        }

        ((TileView)lengthItem).setValueText(lengthValue);
        ((TileView)lengthItem).setText(lengthDescr);

        ((TileView)challengeItem).setValueText(challengeValue);
        ((TileView)challengeItem).setText(challengeDescr);

        ((TileView)expensesItem).setValueText(expensesValue);
        ((TileView)expensesItem).setText(expensesDescr);

        ((TileView)regimenItem).setValueText(regimenValue);
        ((TileView)regimenItem).setText(regimenDescr);
    }

    @Override
    public void onClick(View view) {
        // Each tile opens its own section index; section 2 is also opened after a successful
        // challenge edit.
        switch(view.getId()) {
            case R.id.overview_button_profile:
                // Result 100 goes to the activity, while 101 for the challenge editor comes back
                // to this fragment's onActivityResult.
                getMainActivity().startActivityForResult(EditProfileActivity.createIntent(getActivity()), 100);
                break;
            case R.id.overview_button_challenge:
                startActivityForResult(EditChallengeActivity.createIntent(getActivity()), 101);
                break;
            case R.id.overview_item_length:
                getMainActivity().openSection(1);
                break;
            case R.id.overview_item_challenge:
                getMainActivity().openSection(2);
                break;
            case R.id.overview_item_expenses:
                getMainActivity().openSection(6);
                break;
            case R.id.overview_item_regimen:
                getMainActivity().openSection(5);
                break;
            case R.id.overview_item_expenses_locked:
                DialogHelper.showBuyDialog(getChildFragmentManager(), "com.sytefen.android.expenses",
                        getMainActivity()::onPurchaseCompleted);
                break;
            case R.id.overview_button_backup:
                // Without the permission, request 777 is sent, and onRequestPermissionsResult
                // re-enters this case once everything is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // The policy dialog appears only until it has been accepted; after that,
                    // restore confirmation follows directly.
                    if(!AppPreferences.getInstance(getContext()).isPrivacyPolicyAccepted()) {
                        PrivacyPolicyDialog dlg = new PrivacyPolicyDialog(getContext(), this::onPrivacyPolicyChoice);
                        dlg.show();
                    }
                    else {
                        onPrivacyPolicyChoice(true);
                    }
                }
                else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 777);
                }
                break;
        }
    }

    /**
     * A declined policy ends the flow without a message.
     */
    private void onPrivacyPolicyChoice(boolean accepted) {
        if(accepted) {
            confirmRestore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other result codes from the challenge editor leave the screen as it is.
        if(requestCode == 101) {
            if(resultCode == Activity.RESULT_OK) {
                getMainActivity().openSection(2);
            }
        }
        else if(requestCode == 779) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker can return OK with no intent; nothing happens then.
                if(data == null) {
                    return;
                }
                Uri uri = data.getData();
                try {
                    // The opened stream is handed to the restore task. A failure while opening
                    // is logged and told.
                    InputStream is = getContext().getContentResolver().openInputStream(uri);
                    new BackupUtils.RestoreStreamTask(requireActivity(), is).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.msg_restore_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Lets the user pick any openable document of any type; the result comes back as 779.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        this.startActivityForResult(intent, 779);
    }

    public final void showBackupChooser() {
        List<File> files = BackupUtils.listBackups(getContext());

        // With no stored backups, only an informational dialog appears.
        if(files.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(true).setTitle(getString(R.string.title_backup))
                    .setMessage(getString(R.string.backup_files_not_exist)).setPositiveButton(R.string.common_ok,
                            (dialogInterface, i) -> dialogInterface.dismiss());
            builder.show();
        }
        else {
            DialogHelper.showFileChooser(getContext(), files, this::onBackupFileSelected);
        }
    }

    private void onBackupFileSelected(DialogInterface dialog, int which) {
        // Re-lists the backups and indexes by the chosen position, so the list must still match
        // the one the chooser showed.
        File file = BackupUtils.listBackups(getContext()).get(which);
        dialog.dismiss();

        new BackupUtils.RestoreFileTask(getActivity(), file).execute();
    }

    public final void confirmRestore() {
        // Confirming calls onRestoreClicked; otherwise nothing is restored.
        DialogHelper.showConfirmDialog(getContext(), getString(R.string.msg_restoring_backup), getString(R.string.msg_confirm_backup_apply), this::onRestoreClicked);
    }

    private void onRestoreClicked(View view) {
        // Android 10 or later picks a document through the system picker; older versions choose
        // from the listed backup files.
        if(FormatUtils.isAndroid10OrLater()) {
            openFilePicker();
        }
        else {
            showBackupChooser();
        }
    }

    private void loadAd(InitializationStatus status) {
        // The listener is set before loading so that visibility follows the result: hidden on
        // failure and shown once an ad loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

}
