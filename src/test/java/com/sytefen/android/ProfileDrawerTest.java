/*
 * Walks through the profile screens and the navigation drawer with Robolectric.
 * EditProfileActivity is started from an intent captured off MainActivity, built on its own,
 * filled in and saved. Its result is then handed back to MainActivity by hand so the drawer's
 * header and the overview greeting update. The nested provider answers the gallery pick. The
 * helpers choose spinner rows, read whether a drawer row's title is bold and fetch the fragment in
 * the content frame.
 */
package com.sytefen.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.ArchivedChallengesFragment;
import app.dashboard.SettingsFragment;
import app.data.UserSession;
import app.prefs.AppPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytefen.android.activity.EditProfileActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.SpinnerEditText;
import com.sytefen.android.view.navigation.CustomNavigationView;
import com.sytefen.android.view.navigation.CustomNavigationView.NavigationState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, the drawer's user list and header; the drawer's section numbering. */
public class ProfileDrawerTest extends AppTest {

    public static class MediaStoreProvider extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * The Uri, projection and selection are ignored; the result is the same whatever is asked.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // No user -> greeting and drawer's "create user" -> full profile with gallery photo -> header and overview.
    @Test
    public void createProfileFromDrawerWithPhoto() throws Exception {
        AppPreferences.getInstance(context).acceptPrivacyPolicy();
        // create("media") registers the provider under that authority for this test.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MediaStoreProvider.path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.jpg").getPath();
        MainActivity main = startMain();
        CustomNavigationView nav = main.navigationView;
        // With no user yet, the overview shows the welcome title and the drawer is in ANON state:
        // the users list and create button are shown and the section list is hidden.
        assertEquals("Welcome!", text(main, R.id.overview_title));
        assertEquals(NavigationState.ANON, nav.state);
        assertEquals(View.VISIBLE, nav.usersList.getVisibility());
        assertEquals(View.VISIBLE, nav.createUserButton.getVisibility());
        assertEquals(View.GONE, nav.primaryList.getVisibility());

        nav.createUserButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        edit.nameEdit.setText("Anna");
        pick(edit.hairColorSpinner, 2);
        pick(edit.hairTextureSpinner, 1);
        pick(edit.hairStatusSpinner, 2);
        // An ACTION_UP touch on the chop date field opens a DatePickerDialog.
        edit.chopDateEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2023, Calendar.MAY, 1);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        edit.bodyHeightEdit.setText("170.5");
        edit.addImageButton.performClick();
        idle();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the image-source dialog is the gallery, which starts an ACTION_PICK for a
        // result.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        idle();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The returned content Uri resolves through MediaStoreProvider to the path later stored as
        // the user's image path.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertEquals(View.VISIBLE, edit.imageView.getVisibility());
        assertEquals(View.GONE, edit.addImageButton.getVisibility());
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());

        User user = HelperFactory.getDbHelper().getUserDao().queryForAll().get(0);
        assertEquals("Anna", user.getName());
        assertEquals(2, user.getHairColor());
        assertEquals(1, user.getHairTexture());
        // Row 2 of the status spinner is stored as 1, while colour and texture store their row
        // numbers; porosity, never picked, stays -1.
        assertEquals(1, user.getHairStatus());
        assertEquals(-1, user.getHairPorosity());
        Calendar chop = Calendar.getInstance();
        chop.setTime(user.getChopDate());
        assertEquals(2023, chop.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, chop.get(Calendar.MONTH));
        assertEquals(1, chop.get(Calendar.DAY_OF_MONTH));
        assertEquals(170.5f, user.getBodyHeight(), 0.001f);
        assertEquals(MediaStoreProvider.path, user.getImagePath());

        // The two activities were built separately, so the edit screen's result code and intent
        // are replayed into MainActivity by hand.
        shadowOf(main).receiveResult(next, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals(NavigationState.AUTH_MENU, nav.state);
        assertEquals("Anna", nav.usernameView.getText().toString());
        // The header image is loaded from a file Uri made from the stored path.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(nav.headerImage).startsWith("file:///" + user.getImagePath()));
        assertEquals("Hello, Anna!", text(main, R.id.overview_title));
    }

    // The header's user list picks another user, the edit button opens her profile (a save keeps her photo,
    // a picked then cleared one leaves none), logout returns to the greeting.
    @Test
    public void pickEditAndLogOut() throws Exception {
        logIn("Anna");
        User bea = new User();
        bea.setName("Bea");
        bea.setHairColor(0);
        bea.setHairTexture(3);
        bea.setImagePath("/photos/bea.jpg");
        // Bea is written straight to the DAO, so she is listed but not logged in.
        HelperFactory.getDbHelper().getUserDao().create(bea);
        MainActivity main = startMain();
        CustomNavigationView nav = main.navigationView;
        assertEquals("Anna", nav.usernameView.getText().toString());

        // Tapping the user name switches the drawer to its user list, with the logged-in Anna
        // marked at position 0.
        nav.usernameView.performClick();
        idle();
        assertEquals(NavigationState.AUTH_USERS, nav.state);
        assertEquals(2, nav.usersAdapter.getItemCount());
        assertEquals(0, nav.usersAdapter.getSelectedPosition());
        row(nav.usersList, 1).performClick();
        idle();
        assertEquals("Bea", UserSession.getInstance(context).getUser().getName());
        // Picking a row changes both the session user and the user id kept in preferences.
        assertEquals((int) bea.getId(), AppPreferences.getInstance(context).getUserId());
        assertEquals(NavigationState.AUTH_MENU, nav.state);
        assertEquals("Bea", nav.usernameView.getText().toString());
        assertEquals("Hello, Bea!", text(main, R.id.overview_title));

        nav.editButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        assertEquals("Bea", edit.nameEdit.getText().toString());
        // The stored texture 3 is shown as entry 3 of the spinner's dataset, and the save button's
        // label is the common_save string.
        assertEquals(edit.hairTextureSpinner.getDataset()[3], edit.hairTextureSpinner.getText().toString());
        assertEquals(context.getString(R.string.common_save), edit.saveButton.getText().toString());
        edit.nameEdit.setText("Beatrice");
        edit.saveButton.performClick();
        shadowOf(main).receiveResult(next, shadowOf(edit).getResultCode(), null);
        idle();
        // Saving an existing profile updates her row: there are still two users, with the new name
        // and the same photo path.
        assertEquals(2, HelperFactory.getDbHelper().getUserDao().countOf());
        assertEquals("Beatrice", HelperFactory.getDbHelper().getUserDao().queryForId(bea.getId()).getName());
        assertEquals("/photos/bea.jpg", HelperFactory.getDbHelper().getUserDao().queryForId(bea.getId()).getImagePath());
        assertEquals("Beatrice", nav.usernameView.getText().toString());

        nav.editButton.performClick();
        next = shadowOf(main).getNextStartedActivity();
        edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        // Clearing, picking from the gallery and clearing again must leave no photo, so the saved
        // path is the empty string.
        edit.clearImageButton.performClick();
        // Position 1 of the source list starts the gallery pick, as in the first test.
        edit.addImageButton.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(galleryImage("bea.jpg")));
        edit.clearImageButton.performClick();
        edit.saveButton.performClick();
        assertEquals("", HelperFactory.getDbHelper().getUserDao().queryForId(bea.getId()).getImagePath());

        // Logout is reached from the user list, so the name is tapped first.
        nav.usernameView.performClick();
        idle();
        nav.logoutButton.performClick();
        idle();
        assertNull(UserSession.getInstance(context).getUser());
        assertEquals(NavigationState.ANON, nav.state);
        assertEquals("Welcome!", nav.usernameView.getText().toString());
        assertEquals("Welcome!", text(main, R.id.overview_title));
    }

    // Rule: each required profile field gets its error; a fixed field loses it; nothing is stored until all are set.
    @Test
    public void profileRequiresNameColourAndTexture() throws Exception {
        AppPreferences.getInstance(context).acceptPrivacyPolicy();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.createIntent(context)).setup().get();
        String required = context.getString(R.string.common_field_required);
        // An empty form sets the required-field error on name, colour and texture together.
        edit.saveButton.performClick();
        assertEquals(required, edit.nameEdit.getError());
        assertEquals(required, edit.hairColorSpinner.getError());
        assertEquals(required, edit.hairTextureSpinner.getError());

        // A name made only of blanks still counts as missing, while a picked colour clears that
        // field's error.
        edit.nameEdit.setText("  ");
        pick(edit.hairColorSpinner, 0);
        edit.saveButton.performClick();
        assertEquals(required, edit.nameEdit.getError());
        assertNull(edit.hairColorSpinner.getError());
        assertEquals(required, edit.hairTextureSpinner.getError());
        assertFalse(edit.isFinishing());
        // Nothing is saved and the screen stays open while any required field is unset.
        assertEquals(0, HelperFactory.getDbHelper().getUserDao().countOf());

        edit.nameEdit.setText("Cleo");
        pick(edit.hairTextureSpinner, 0);
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());
        // Saving a new profile also makes it the session's user.
        assertEquals("Cleo", UserSession.getInstance(context).getUser().getName());
    }

    // Rule: drawer rows number the sections (indented archived item is 3), one row stays marked, dialogs keep the mark.
    @Test
    public void drawerNumbersSectionsAndMarksOneRow() throws Exception {
        logIn("Anna");
        MainActivity main = startMain();
        CustomNavigationView nav = main.navigationView;
        // The primary list has seven rows. Row 2 is in bold, while row 3, the indented archived
        // item under it, is not.
        assertEquals(7, nav.primaryAdapter.getItemCount());
        assertTrue(bold(row(nav.primaryList, 2)));
        assertFalse(bold(row(nav.primaryList, 3)));

        row(nav.primaryList, 3).performClick();
        idle();
        assertEquals(3, main.currentSection);
        assertTrue(current(main) instanceof ArchivedChallengesFragment);

        // Secondary rows continue the numbering after the seven primary ones, so row 1 is section
        // 8; choosing it leaves no primary row marked.
        row(nav.secondaryList, 1).performClick();
        idle();
        assertEquals(8, main.currentSection);
        assertTrue(current(main) instanceof SettingsFragment);
        assertEquals(-1, nav.primaryAdapter.getSelectedPosition());
        assertEquals(8, nav.getSelectedItem());

        // Row 2 of the secondary list only shows a dialog: the section, the fragment and the
        // marked row 1 all stay as they were.
        row(nav.secondaryList, 2).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current(main) instanceof SettingsFragment);
        assertEquals(1, nav.secondaryAdapter.getSelectedPosition());

        // Going back to a primary row moves the single mark there and clears the secondary one.
        row(nav.primaryList, 0).performClick();
        idle();
        assertEquals(0, nav.getSelectedItem());
        assertEquals(-1, nav.secondaryAdapter.getSelectedPosition());
    }

    /**
     * Focuses the field, then clicks the given row of its dropdown.
     */
    private static void pick(SpinnerEditText spinner, int row) {
        spinner.requestFocus();
        spinner.dropdown.performItemClick(row);
    }

    /**
     * True when the row's title has a typeface with the bold bit set, bold italic included; a null
     * typeface counts as not bold.
     */
    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.menu_item_title)).getTypeface();
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Returns the fragment currently in the main content frame.
     */
    private static androidx.fragment.app.Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
