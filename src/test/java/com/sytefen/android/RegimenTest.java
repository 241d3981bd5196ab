/*
 * Edits regimens through the UI and checks their stored steps, frequency rules and weekday
 * reminders. openRegimens logs in, seeds two products and one tool, starts the main activity and
 * opens the regimen section; it must run first because it sets both fields. open clicks a button
 * and builds the editor from the intent the main activity queued. save clicks save, requires the
 * editor to finish, then hands RESULT_OK back so the list reloads. The dialog helpers always act
 * on the latest shown dialog, so each pick or button call must follow the click that opened that
 * dialog. reminderDays reads the stored notifications to show which weekdays will remind.
 */
package com.sytefen.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.RegimenFragment;

import com.sytefen.android.activity.EditRegimenActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.AppNotification;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.User;
import com.sytefen.android.notification.AppNotificationReciever;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Regimens, their steps and weekday reminders. */
public class RegimenTest extends AppTest {

    /**
     * Set only by openRegimens; the helpers and tests read them after that call.
     */
    private MainActivity activity;
    private RegimenFragment fragment;

    private void openRegimens() throws Exception {
        User user = logIn("Ann");
        user.setImagePath("");
        HelperFactory.getDbHelper().getUserDao().update(user);
        for (String title : new String[]{"Shampoo", "Mask", "Brush"}) {
            // Brush gets 1 as its second constructor argument and the others 0. Later the tool
            // picker's position 0 yields Brush, while the product picker offers the other two.
            ProductToolItem item = new ProductToolItem(user.getId(), title.equals("Brush") ? 1 : 0);
            item.setTitle(title);
            HelperFactory.getDbHelper().getProductToolDao().create(item);
        }
        activity = startMain();
        // Row 0 of this list always opens a new regimen; saved regimens start at row 1.
        fragment = (RegimenFragment) openSection(activity, 5);
    }

    private EditRegimenActivity open(View button) {
        button.performClick();
        // peekNextStartedActivity leaves the intent queued, so save can later take it with
        // getNextStartedActivity and answer it.
        return Robolectric.buildActivity(EditRegimenActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get();
    }

    private void save(EditRegimenActivity edit) {
        edit.saveButton.performClick();
        idle();
        assertTrue(edit.isFinishing());
        // The result must go back against the intent that opened the editor. Only after it arrives
        // does the main activity reload its list.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    private static void period(EditRegimenActivity edit, int index) {
        edit.periodSpinner.showDropdown();
        // The dropdown's first row is the no-period choice, so positions are shifted by one. For
        // example, period(edit, -1) clicks position 0 and the saved regimen has period -1.
        edit.periodSpinner.dropdown.performItemClick(index + 1);
        idle();
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is an AppCompat AlertDialog, as the days, item and
        // delete dialogs are here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static void pick(int position) {
        // In the multi-choice days dialog a click toggles the day at that position; in
        // single-choice pickers it chooses the item.
        dialog().getListView().performItemClick(null, position, position);
        idle();
    }

    private static List<Integer> reminderDays() throws Exception {
        List<Integer> days = new ArrayList<>();
        for (AppNotification n : HelperFactory.getDbHelper().getAppNotificationDao().queryForAll()) {
            // Every reminder written by the regimen editor must have notification type 0. The days
            // keep the DAO's query order, which the List.of checks rely on.
            assertEquals(0, (int) n.getNotificationType());
            days.add(n.getDay());
        }
        return days;
    }

    // Add with a weekly reminder and steps; the noon alarm (code 666) posts it; delete.
    @Test
    public void regimenIsAddedWithStepsAndTodaysReminderIsPosted() throws Exception {
        openRegimens();
        EditRegimenActivity edit = open(row(fragment.recyclerView, 0));
        edit.titleEdit.setText("Wash day");
        edit.frequencyEdit.setText("2");
        // Period index 1 is weekly: it yields "times a week" and is the only period that shows the
        // notify switch.
        period(edit, 1);
        // Switching notify on opens the days dialog straight away, so pick and button act on it.
        edit.notifySwitch.performClick();
        // DayOfWeek numbers Monday 1 to Sunday 7, and minus 1 gives the dialog position 0 to 6.
        // For example, a Wednesday gives 3 - 1 = 2. Choosing today makes the alarm below post a
        // notification.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        pick(today);
        button(AlertDialog.BUTTON_POSITIVE);
        RecyclerView steps = edit.stepsList;
        row(steps, 0).findViewById(R.id.item_sequence_product).performClick();
        pick(0);
        row(steps, 1).findViewById(R.id.item_sequence_product).performClick();
        pick(1);
        row(steps, 2).findViewById(R.id.item_sequence_tool).performClick();
        pick(0);
        // After this click on row 0's value, the saved list shows only Mask and Brush; the Shampoo
        // picked for row 0 is absent.
        row(steps, 0).findViewById(R.id.item_sequence_value).performClick();
        idle();
        save(edit);

        View row = row(fragment.recyclerView, 1);
        assertEquals("Wash day", text(row, R.id.item_regimen_title));
        assertEquals("2 times a week", text(row, R.id.item_regimen_frequency));
        assertEquals("1. Mask\n2. Brush", text(row, R.id.item_regimen_step));
        Regimen regimen = HelperFactory.getDbHelper().getRegimenDao().queryForAll().get(0);
        assertTrue(regimen.isNotify());
        assertEquals(List.of(today), reminderDays());

        // Saving with notify on schedules a daily repeating alarm with request code 666 that
        // targets the notification receiver and fires at hour 12.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(666, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AppNotificationReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        // Sending the PendingIntent runs the receiver as the alarm would. Because today is a
        // checked day, notification id 1 is posted with the regimen's title.
        alarm.operation.send();
        idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(1);
        assertEquals("Today's regimen", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wash day", notification.extras.getString(Notification.EXTRA_TEXT));

        // Deletion asks for confirmation. After the positive button only the add row remains and
        // the regimen table is empty.
        row.findViewById(R.id.item_regimen_delete).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals(0, HelperFactory.getDbHelper().getRegimenDao().countOf());
    }

    // Rules: title required; frequency value and period both or neither, with their messages.
    @Test
    public void titleRequiredAndFrequencyValueAndPeriodGoTogether() throws Exception {
        openRegimens();
        EditRegimenActivity edit = open(row(fragment.recyclerView, 0));
        // Each failed save shows one error, checked in order: title, then period for a value, then
        // a value for a period, then nonzero.
        edit.saveButton.performClick();
        assertEquals("This field is required", edit.titleEdit.getError().toString());
        edit.titleEdit.setText("Oiling");
        edit.frequencyEdit.setText("3");
        edit.saveButton.performClick();
        assertEquals("Choose a period", edit.periodSpinner.getError().toString());
        edit.frequencyEdit.setText("");
        period(edit, 2);
        edit.saveButton.performClick();
        assertEquals("Enter 1 or more", edit.frequencyEdit.getError().toString());
        edit.frequencyEdit.setText("0");
        edit.saveButton.performClick();
        assertEquals("The value can't be zero", edit.frequencyEdit.getError().toString());
        // None of these invalid saves finishes the editor or stores a row.
        assertFalse(edit.isFinishing());
        assertEquals(0, HelperFactory.getDbHelper().getRegimenDao().countOf());

        // With no period and an empty value the save goes through: the value is stored as null,
        // the period as -1, and the row reads "Does not repeat".
        period(edit, -1);
        edit.frequencyEdit.setText("");
        save(edit);
        assertEquals("Does not repeat", text(row(fragment.recyclerView, 1), R.id.item_regimen_frequency));
        Regimen regimen = HelperFactory.getDbHelper().getRegimenDao().queryForAll().get(0);
        assertNull(regimen.getFrequencyValue());
        assertEquals(-1, regimen.getFrequencyPeriod());
    }

    // Rules: reminders on the checked days of a weekly period, reloaded on edit, kept by a save that leaves the
    // days alone or cancels the days dialog, dropped when notify is switched off or the period is not weekly.
    @Test
    public void remindersFollowTheCheckedDaysOfAWeeklyPeriod() throws Exception {
        openRegimens();
        EditRegimenActivity edit = open(row(fragment.recyclerView, 0));
        edit.titleEdit.setText("Wash day");
        edit.frequencyEdit.setText("1");
        // The notify switch stays hidden until a weekly period is chosen.
        assertEquals(View.GONE, edit.notifySwitch.getVisibility());
        period(edit, 1);
        assertEquals(View.VISIBLE, edit.notifySwitch.getVisibility());
        edit.notifySwitch.performClick();
        // Positions 0 and 6 are Monday and Sunday in the DayOfWeek numbering above.
        pick(0);
        pick(6);
        button(AlertDialog.BUTTON_POSITIVE);
        save(edit);
        assertEquals(List.of(0, 6), reminderDays());

        edit = open(row(fragment.recyclerView, 1).findViewById(R.id.item_regimen_edit));
        edit.titleEdit.setText("Oil day");
        // A save that touches only the title rewrites neither the reminder days nor their order.
        save(edit);
        assertEquals(List.of(0, 6), reminderDays());

        edit = open(row(fragment.recyclerView, 1).findViewById(R.id.item_regimen_edit));
        // Switching off and on again reopens the days dialog. Cancelling it with day 3 toggled
        // keeps the stored days unchanged.
        edit.notifySwitch.performClick();
        edit.notifySwitch.performClick();
        idle();
        pick(3);
        button(AlertDialog.BUTTON_NEGATIVE);
        save(edit);
        assertEquals(List.of(0, 6), reminderDays());

        edit = open(row(fragment.recyclerView, 1).findViewById(R.id.item_regimen_edit));
        assertTrue(edit.notifySwitch.isChecked());
        edit.notifySwitch.performClick();
        edit.notifySwitch.performClick();
        idle();
        // Reopened, the dialog checks the stored days; the earlier cancelled pick of day 3 was not
        // kept.
        ListView days = dialog().getListView();
        assertTrue(days.isItemChecked(0) && days.isItemChecked(6) && !days.isItemChecked(3));
        pick(3);
        button(AlertDialog.BUTTON_POSITIVE);
        // Days are confirmed and then notify is switched off, so the save stores notify false and
        // deletes every reminder.
        edit.notifySwitch.performClick();
        save(edit);
        assertFalse(HelperFactory.getDbHelper().getRegimenDao().queryForAll().get(0).isNotify());
        assertEquals(List.of(), reminderDays());

        edit = open(row(fragment.recyclerView, 1).findViewById(R.id.item_regimen_edit));
        edit.notifySwitch.performClick();
        pick(2);
        button(AlertDialog.BUTTON_POSITIVE);
        // Switching the period to daily hides the switch. Even with a day just checked, the save
        // stores notify false and no reminders.
        period(edit, 0);
        assertEquals(View.GONE, edit.notifySwitch.getVisibility());
        save(edit);
        assertEquals("1 times a day", text(row(fragment.recyclerView, 1), R.id.item_regimen_frequency));
        assertFalse(HelperFactory.getDbHelper().getRegimenDao().queryForAll().get(0).isNotify());
        assertEquals(List.of(), reminderDays());
    }
}
