/*
 * Robolectric tests for the challenge screens, built on helpers that use the real editor rather
 * than writing to the DAOs. startEditor opens EditChallengeActivity from a button, pick sets a
 * date through the DatePickerDialog, and save fills the form, saves, and hands the editor's result
 * back to MainActivity. startWithChallenge chains these three steps. reminders and reminder read
 * the AlarmManager shadow and keep only the alarms aimed at RemindReciever, matched by request
 * code. The tests check header progress, validation, the two reminders and their notifications,
 * notes, edits, deletion, and the four-photo limit.
 */
package com.sytefen.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dashboard.ChallengeFragment;
import app.ui.dialog.NoteDialogFragment;

import com.sytefen.android.activity.EditChallengeActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.activity.PhotoActivity;
import com.sytefen.android.database.DatabaseHelper;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengePhoto;
import com.sytefen.android.notification.RemindReciever;
import com.sytefen.android.view.DatePickerEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Challenges, their reminders, notes and photos. */
public class ChallengeTest extends AppTest {

    /**
     * It peeks at the started intent instead of popping it, which leaves the intent queued so that
     * save can pop it later as the request to answer.
     */
    static EditChallengeActivity startEditor(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(EditChallengeActivity.class,
                shadowOf(main).peekNextStartedActivity()).setup().get();
    }

    /**
     * An ACTION_UP touch on the field opens its date dialog, and the latest dialog is then the
     * picker; daysFromToday is relative to now, so -3 means three days ago.
     */
    static void pick(DatePickerEditText field, int daysFromToday) {
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass straight through
        // with no adjustment.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void save(MainActivity main, EditChallengeActivity edit, String title, int from, int to, boolean notify) {
        edit.titleEdit.setText(title);
        // When from equals to, both dates are left as they are in the form, so edits can pass 0, 0
        // to change only the title or notify.
        if (from != to) {
            pick(edit.startDateEdit, from);
            pick(edit.endDateEdit, to);
        }
        edit.notifySwitch.setChecked(notify);
        edit.saveButton.performClick();
        // This replays the editor's result code to MainActivity, using the intent that startEditor
        // left queued, as a finished activity would; idle then lets the refresh run.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(edit).getResultCode(), null);
        idle();
    }

    static MainActivity startWithChallenge(String title, int from, int to, boolean notify) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard must be on section 2 and idle, or the empty-state button that startEditor
        // clicks would not exist yet.
        main.openSection(2);
        idle();
        save(main, startEditor(main, R.id.empty_challenge_btn), title, from, to, notify);
        return main;
    }

    List<ScheduledAlarm> reminders() {
        List<ScheduledAlarm> result = new ArrayList<>();
        // Only alarms whose saved intent targets RemindReciever are counted, so any other alarm
        // the app schedules does not change the totals.
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (RemindReciever.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * Returns the first reminder with the given PendingIntent request code, or null when none
     * matches.
     */
    ScheduledAlarm reminder(int requestCode) {
        for (ScheduledAlarm a : reminders()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    static void assertNoonOn(Calendar day, long triggerAt) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(triggerAt);
        // Only DAY_OF_YEAR is compared, so the check assumes the alarm falls in the same year as
        // the given day.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
    }

    // Empty state -> add -> create with notify; header reads back; both reminders post their notification.
    @Test
    public void createdChallengeShowsInHeaderAndItsRemindersPostNotifications() throws Exception {
        logIn("Ann");
        MainActivity main = startWithChallenge("Grow", 0, 10, true);

        assertEquals("Grow", text(main, R.id.challenge_title));
        // Today to ten days ahead is 11 days counted inclusively, and today is day 1, which gives
        // 1/11.
        assertEquals("1/11", text(main, R.id.challenge_progress_text));
        Challenge challenge = HelperFactory.getDbHelper().getChallengeDao().queryForAll().get(0);
        assertTrue(challenge.isNotify());

        Calendar end = Calendar.getInstance();
        end.setTime(challenge.getEndDate());
        // The end reminder uses Integer.MIN_VALUE + id and the three-days-before reminder uses
        // Integer.MAX_VALUE - id; with id 1 these are -2147483647 and 2147483646, which keeps the
        // two apart.
        ScheduledAlarm ended = reminder(Integer.MIN_VALUE + challenge.getId());
        assertNoonOn(end, ended.triggerAtTime);
        end.add(Calendar.DATE, -3);
        ScheduledAlarm almost = reminder(Integer.MAX_VALUE - challenge.getId());
        assertNoonOn(end, almost.triggerAtTime);
        assertEquals(2, reminders().size());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ScheduledAlarm[] fired = {almost, ended};
        int[] titles = {R.string.msg_challenge_almost_finished, R.string.msg_challenge_finished};
        for (int i = 0; i < 2; i++) {
            // send() fires each PendingIntent as the alarm would, almost-finished first; after
            // each send the notification is read back under id 1.
            fired[i].operation.send();
            idle();
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals(context.getString(titles[i]), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Grow", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    // Rules: title and both dates required; a challenge shorter than three days gets only the end reminder.
    @Test
    public void requiredFieldsAndShortChallengeReminder() throws Exception {
        logIn("Ann");
        MainActivity main = startMain();
        openSection(main, 2);
        EditChallengeActivity edit = startEditor(main, R.id.empty_challenge_btn);

        // With nothing entered, all three required fields are flagged at once.
        edit.saveButton.performClick();
        String required = context.getString(R.string.common_field_required);
        assertEquals(required, edit.titleEdit.getError());
        assertEquals(required, edit.startDateEdit.getError());
        assertEquals(required, edit.endDateEdit.getError());
        edit.titleEdit.setText("Short");
        pick(edit.startDateEdit, 0);
        edit.saveButton.performClick();
        assertNull(edit.titleEdit.getError());
        // A start date alone clears nothing for the end field, and the editor stays open without
        // saving a row.
        assertEquals(required, edit.endDateEdit.getError());
        assertFalse(edit.isFinishing());
        assertEquals(0, HelperFactory.getDbHelper().getChallengeDao().countOf());

        // The end is two days out, so three days before the end falls before the start, and only
        // the MIN_VALUE + id end reminder is set.
        save(main, edit, "Short", 0, 2, true);
        assertTrue(edit.isFinishing());
        int id = HelperFactory.getDbHelper().getChallengeDao().queryForAll().get(0).getId();
        assertEquals(1, reminders().size());
        assertNotNull(reminder(Integer.MIN_VALUE + id));
    }

    // Header progress, a note via NoteDialogFragment, edit (reminders move, not doubled; a shorter span
    // or notify off drops them), delete (notes go too).
    @Test
    public void headerProgressNoteEditAndDelete() throws Exception {
        logIn("Ann");
        MainActivity main = startWithChallenge("Old", -3, 6, true);
        // Three days ago to six days ahead spans 10 days, and today is day 4.
        assertEquals("4/10", text(main, R.id.challenge_progress_text));
        // The looper clock is moved on a second so that delayed work on the main thread has run
        // before the bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProgressBar bar = main.findViewById(R.id.challenge_progress_bar);
        assertEquals(1000, bar.getMax());
        // The bar counts in thousandths: 4/10 of 1000 is 400.
        assertEquals(400, bar.getProgress());

        ChallengeFragment fragment = (ChallengeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) main.findViewById(R.id.challenge_view_pager)).setCurrentItem(1);
        idle();
        RecyclerView notes = fragment.notesFragment.getView().findViewById(R.id.list);
        // Row 0 opens the note dialog, and the saved note then shows as row 1.
        notes.getChildAt(0).performClick();
        idle();
        NoteDialogFragment dialog = (NoteDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("noteDialog");
        dialog.noteText.setText("Day one");
        ((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Day one", ((TextView) notes.getChildAt(1).findViewById(R.id.item_note_text)).getText().toString());
        assertEquals(1, HelperFactory.getDbHelper().getChallengeNoteDao().countOf());

        EditChallengeActivity edit = startEditor(main, R.id.challenge_btn_edit);
        assertEquals(context.getString(R.string.challenge_activity_title_edit), edit.getTitle());
        assertEquals("Old", edit.titleEdit.getText().toString());
        // With 0, 0 the dates of -3 to 6 are kept; the reminders are rescheduled under the same
        // request codes, so there are still two, not four.
        save(main, edit, "New", 0, 0, true);
        assertEquals("New", text(main, R.id.challenge_title));
        assertEquals(2, reminders().size());
        // Shortening the span to 0 to 2 drops the almost-finished reminder, as in the
        // short-challenge rule.
        save(main, startEditor(main, R.id.challenge_btn_edit), "New", 0, 2, true);
        assertEquals(1, reminders().size());
        save(main, startEditor(main, R.id.challenge_btn_edit), "New", 0, 0, false);
        assertEquals(0, reminders().size());

        main.findViewById(R.id.challenge_btn_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        DatabaseHelper db = HelperFactory.getDbHelper();
        assertEquals(0, db.getChallengeDao().countOf());
        // Deleting the challenge after the dialog confirms it must also remove the note saved
        // earlier.
        assertEquals(0, db.getChallengeNoteDao().countOf());
        assertNotNull(main.findViewById(R.id.empty_challenge_btn));
    }

    // Photos picked through MainActivity's picker, opened in PhotoActivity, cleared; at most four.
    @Test
    public void photosArePickedOpenedClearedAndLimitedToFour() throws Exception {
        logIn("Ann");
        MainActivity main = startWithChallenge("Grow", 0, 10, false);
        ChallengeFragment fragment = (ChallengeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) main.findViewById(R.id.challenge_view_pager)).setCurrentItem(2);
        idle();
        GridView grid = fragment.photosFragment.photoGrid;

        for (int i = 0; i < 4; i++) {
            // Each round makes a gallery Uri, taps add, picks list item 1 in the chooser, and
            // answers the resulting ACTION_PICK intent with that Uri.
            Uri picked = galleryImage("IMG_" + i + ".jpg");
            fragment.photosFragment.addButton.performClick();
            idle();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            idle();
            Intent gallery = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
            idle();
        }
        assertEquals(4, grid.getCount());
        // The dialog count is taken before the fifth tap, so the check below shows the limit stops
        // the chooser and only toasts.
        int dialogs = ShadowDialog.getShownDialogs().size();
        fragment.photosFragment.addButton.performClick();
        idle();
        assertEquals(context.getString(R.string.msg_challenge_photo_max), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        grid.measure(800, 800);
        grid.layout(0, 0, 800, 800);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // IMG_3 was picked last and sits at index 0, so the grid lists the newest photo first.
        ChallengePhoto newest = fragment.photosFragment.photos.get(0);
        assertEquals(newest.getImagePath(), open.getStringExtra("image"));
        assertTrue(new File(open.getStringExtra("image")).getName().startsWith("IMG_3"));
        // PhotoActivity built from the same intent must take its title from the stored photo.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        assertEquals(newest.getTitle(), photo.getTitle().toString());

        // Clearing grid item 1 must remove the photo from both the grid and the table.
        grid.getChildAt(1).findViewById(R.id.clear).performClick();
        idle();
        assertEquals(3, grid.getCount());
        assertEquals(3, HelperFactory.getDbHelper().getChallengePhotoDao().countOf());
    }
}
