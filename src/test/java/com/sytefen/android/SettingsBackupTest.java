/*
 * Tests the settings screen and the backup and restore code: measure conversion, currency, backup
 * to a chosen document, links, and restore from a stream. The photos, photo and length helpers
 * seed photos under the app-named folder in external Pictures and length rows dated some days
 * back. A backup is a zip holding the database entry first, then each photo path relative to
 * Pictures. The restore tests override the AsyncTask executor with Runnable::run, so a restore
 * finishes inside execute or receiveResult before the assertions run.
 */
package com.sytefen.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import app.dashboard.SettingsFragment;
import app.data.BackupUtils;
import app.data.UserSession;
import app.prefs.AppPreferences;

import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 (settings, backup) and 12 (restore), with measure conversion and the backup's zip rules. */
public class SettingsBackupTest extends AppTest {

    /**
     * Photos live in a folder named after the app inside the external Pictures directory; backup
     * entries keep that folder name as their prefix.
     */
    private File photos() {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    private File photo(String name) throws Exception {
        File file = new File(photos(), name);
        // Parent folders are created first so nested names such as "challenges/a.jpg" can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private Length length(User user, int daysAgo, float front) throws Exception {
        Length length = new Length(user.getId());
        // A day is 86,400,000 ms, and the long literal keeps the product from overflowing int. For
        // example, daysAgo 3 subtracts 259,200,000 ms.
        length.setDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        length.setValueFront(front);
        HelperFactory.getDbHelper().getLengthDao().create(length);
        return length;
    }

    private static void pick(com.sytefen.android.view.SpinnerEditText field, int position) {
        // The field shows its dropdown only when it has focus, so the row is clicked in that list
        // after idling.
        field.requestFocus();
        idle();
        field.dropdown.getListView().performItemClick(null, position, position);
        idle();
    }

    // Measure converts height and the last two lengths, currency, backup document (a document that
    // can't be written says so), links, share.
    @Test
    public void settingsConvertMeasureAndWriteBackupIntoCreatedDocument() throws Exception {
        User user = logIn("Ann");
        // 170 cm becomes 170 / 2.54 ≈ 66.93 in after the switch to inches.
        user.setBodyHeight(170f);
        HelperFactory.getDbHelper().getUserDao().update(user);
        // 25.4, 50.8 and 76.2 cm are 10, 20 and 30 in. Only the two newest lengths are converted,
        // so the oldest keeps 25.4.
        Length first = length(user, 3, 25.4f);
        length(user, 2, 50.8f);
        Length last = length(user, 1, 76.2f);
        photo("challenges/a.jpg");
        MainActivity activity = startMain();
        SettingsFragment settings = (SettingsFragment) openSection(activity, 8);
        assertEquals("cm", settings.measureInput.getText().toString());

        pick(settings.measureInput, 1);
        assertEquals("in", settings.measureInput.getText().toString());
        assertEquals("in", AppPreferences.getInstance(context).getMeasure());
        assertEquals(66.93f, HelperFactory.getDbHelper().getUserDao().queryForId(user.getId()).getBodyHeight(), 0.01f);
        assertEquals(25.4f, HelperFactory.getDbHelper().getLengthDao().queryForId(first.getId()).getValueFront(), 0.001f);
        assertEquals(30f, HelperFactory.getDbHelper().getLengthDao().queryForId(last.getId()).getValueFront(), 0.001f);
        // last.getId() - 1 assumes the middle length got the id just before the last one.
        assertEquals(20f, HelperFactory.getDbHelper().getLengthDao().queryForId(last.getId() - 1).getValueFront(), 0.001f);

        pick(settings.currencyInput, 2);
        assertEquals("GBP", settings.currencyInput.getText().toString());
        assertEquals("GBP", AppPreferences.getInstance(context).getCurrency());

        settings.backupButton.performClick();
        idle();
        // The backup confirmation reuses the buy dialog's OK button id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buy_ok).performClick();
        idle();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // Backup starts a create-document request with code 778 and a suggested ".afl" name; the
        // chosen URI returns through receiveResult.
        assertEquals(778, create.requestCode);
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".afl"));
        // This URI points into a folder that does not exist, so the write fails and the
        // backup-failed toast appears. The second answer points to a writable file.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "gone/picked.afl"))));
        idle();
        assertEquals(context.getString(R.string.msg_backup_failed), ShadowToast.getTextOfLatestToast());
        File document = new File(context.getCacheDir(), "picked.afl");
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        idle();

        List<String> entries = new ArrayList<>();
        // 15 bytes is the length of "SQLite format 3", the start of an SQLite database header.
        // Finding it shows the database entry holds the real file.
        byte[] head = new byte[15];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(document))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
                if (e.getName().equals("afrodyssee.db")) zip.read(head);
            }
        }
        // The database entry comes first, then each photo with the app-name folder prefixed.
        assertEquals(Arrays.asList("afrodyssee.db", context.getString(R.string.app_name) + "/challenges/a.jpg"), entries);
        assertEquals("SQLite format 3", new String(head, "US-ASCII"));

        // The website button sends an ACTION_VIEW intent, report sends a mailto link, and share
        // wraps an ACTION_SEND with the store page in a chooser.
        activity.findViewById(R.id.settings_btn_website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example", web.getDataString());
        activity.findViewById(R.id.settings_btn_report).performClick();
        assertEquals("mailto:bug@company.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.settings_btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sytefen.android", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // From the greeting screen, restore a backup the app wrote; database and photos are replaced.
    @Test
    public void greetingScreenRestoresBackup() throws Exception {
        User user = logIn("Ann");
        Length kept = length(user, 1, 42f);
        photo("challenges/a.jpg");
        File backup = new File(context.getCacheDir(), "backup.afl");
        // The backup is taken before the data is removed. Clearing the session user makes
        // startMain show the greeting screen with its restore button.
        BackupUtils.writeBackup(context, new FileOutputStream(backup));
        HelperFactory.getDbHelper().getLengthDao().deleteById(kept.getId());
        HelperFactory.getDbHelper().getUserDao().deleteById(user.getId());
        UserSession.getInstance(context).setUser(null);
        new File(photos(), "challenges/a.jpg").delete();
        // A photo absent from the backup must be deleted by the restore, which shows photos are
        // replaced rather than merged.
        File stray = photo("challenges/b.jpg");

        MainActivity activity = startMain();
        activity.findViewById(R.id.overview_button_backup).performClick();
        idle();
        // Restore first asks for the storage permission. The test grants it and delivers the
        // result by hand, since nothing answers the request on its own.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_restoring_backup), ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        confirm.findViewById(R.id.dialog_buy_ok).performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        // The AsyncTask runs inline, so the restore has finished when receiveResult and idle
        // return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        idle();

        assertEquals("Ann", HelperFactory.getDbHelper().getUserDao().queryForId(user.getId()).getName());
        assertEquals(42f, HelperFactory.getDbHelper().getLengthDao().queryForId(kept.getId()).getValueFront(), 0f);
        assertTrue(new File(photos(), "challenges/a.jpg").exists());
        assertFalse(stray.exists());
    }

    // Rule: measure conversion runs only on a change, back to cm restores values, no height stays none.
    @Test
    public void measureConversionRoundTrip() throws Exception {
        User user = logIn("Ann");
        Length length = length(user, 1, 50.8f);
        AppPreferences prefs = AppPreferences.getInstance(context);

        // The second call with the same measure changes nothing, so 50.8 cm becomes 20 in once,
        // not 20 / 2.54. A user without a height still has none.
        prefs.setMeasure(1);
        prefs.setMeasure(1);
        assertEquals(20f, HelperFactory.getDbHelper().getLengthDao().queryForId(length.getId()).getValueFront(), 0.001f);
        assertNull(HelperFactory.getDbHelper().getUserDao().queryForId(user.getId()).getBodyHeight());

        // Switching back multiplies by 2.54, so 20 in returns to 50.8 cm.
        prefs.setMeasure(0);
        assertEquals(50.8f, HelperFactory.getDbHelper().getLengthDao().queryForId(length.getId()).getValueFront(), 0.001f);
        assertEquals("cm", prefs.getMeasure());
    }

    // Rule: a file that isn't a backup leaves the photos; a damaged backup leaves database and photos and says so.
    @Test
    public void damagedBackupKeepsDataAndSaysSo() throws Exception {
        User user = logIn("Ann");
        File kept = photo("challenges/a.jpg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BackupUtils.writeBackup(context, bytes);
        MainActivity activity = startMain();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Bytes that are not a zip leave the photos in place and show no toast.
        new BackupUtils.RestoreStreamTask(activity, new ByteArrayInputStream("no backup".getBytes())).execute();
        idle();
        assertTrue(kept.exists());
        assertNull(ShadowToast.getLatestToast());

        // Half of a real backup fails partway; the failure toast appears and both the database and
        // the photos stay.
        byte[] half = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        new BackupUtils.RestoreStreamTask(activity, new ByteArrayInputStream(half)).execute();
        idle();
        assertEquals(context.getString(R.string.msg_restore_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(kept.exists());
        assertEquals("Ann", HelperFactory.getDbHelper().getUserDao().queryForId(user.getId()).getName());
    }

    // Rule: restore writes entries under Pictures, makes missing folders, skips entries leading outside.
    @Test
    public void restoreKeepsEntriesInsidePictures() throws Exception {
        logIn("Ann");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // "../evil.jpg" would resolve outside Pictures and must be skipped. The other entry
            // needs "tools/new" created first. Each entry holds the single byte 7.
            for (String name : new String[]{"../evil.jpg", context.getString(R.string.app_name) + "/tools/new/x.jpg"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(7);
            }
        }
        File pictures = photos().getParentFile();

        // The zip has no database entry, so the logged-in user is still there after the restore.
        BackupUtils.restoreFromStream(context, new ByteArrayInputStream(bytes.toByteArray()));

        assertEquals(1, new File(photos(), "tools/new/x.jpg").length());
        assertFalse(new File(pictures.getParentFile(), "evil.jpg").exists());
        assertEquals("Ann", HelperFactory.getDbHelper().getUserDao().queryForAll().get(0).getName());
    }
}
