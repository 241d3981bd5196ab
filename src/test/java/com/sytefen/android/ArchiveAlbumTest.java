/*
 * Robolectric tests that drive the real activities against the database from HelperFactory and the
 * shadows' queues of started activities. The first test saves a challenge whose dates lie in the
 * past, adds a note and a photo straight through the DAOs, and finds the challenge in the section
 * 3 list. It then builds ChallengeActivity from the intent that the row click queued and checks
 * that the edit, add and clear controls are absent, including after a recreate. The second test
 * puts one file in each album directory before MainActivity starts, then walks the album tabs,
 * checking each grid and the PhotoActivity intent a tap sends.
 */
package com.sytefen.android;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentTabAdapter;
import app.data.PhotoPicker;
import app.fragments.AlbumFragment;

import com.google.android.material.tabs.TabLayout;
import com.sytefen.android.activity.ChallengeActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.activity.PhotoActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengeNote;
import com.sytefen.android.database.model.ChallengePhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 10: archived challenges and the photo albums. */
public class ArchiveAlbumTest extends AppTest {

    // A challenge that ended leaves the active screen, is listed in the archive and opens read-only.
    @Test
    public void endedChallengeIsArchivedAndOpensReadOnly() throws Exception {
        logIn("Ann");
        // The span of -20 to -10 days ends ten days before today, and notify is false, so no
        // reminder alarms are set for it.
        MainActivity main = ChallengeTest.startWithChallenge("Old", -20, -10, false);
        // The empty-state button is back on the dashboard, which shows the ended challenge is no
        // longer treated as active.
        assertNotNull(main.findViewById(R.id.empty_challenge_btn));
        // Only one challenge has been saved, so get(0) is the one the note and photo attach to.
        Challenge challenge = HelperFactory.getDbHelper().getChallengeDao().queryForAll().get(0);
        ChallengeNote note = new ChallengeNote();
        note.setChallenge(challenge);
        note.setText("Day one");
        note.setDate(new Date());
        HelperFactory.getDbHelper().getChallengeNoteDao().create(note);
        ChallengePhoto photo = new ChallengePhoto();
        photo.setChallenge(challenge);
        photo.setImagePath("/photos/old.jpg");
        photo.setTitle("old.jpg");
        HelperFactory.getDbHelper().getChallengePhotoDao().create(photo);

        // Section 3 lists the challenge rows; this row reuses the item_note_text view for the
        // challenge title.
        RecyclerView list = openSection(main, 3).getView().findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        assertEquals("Old", ((TextView) list.getChildAt(0).findViewById(R.id.item_note_text)).getText().toString());
        list.getChildAt(0).performClick();
        // getNextStartedActivity pops the intent the row click queued, and setup() runs the
        // lifecycle through resume, so the activity sees exactly the extras that the click put in.
        ActivityController<ChallengeActivity> controller = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChallengeActivity activity = controller.get();

        assertEquals("Old", text(activity, R.id.challenge_title));
        assertEquals(View.GONE, activity.generalTab.editButton.getVisibility());
        ((ViewPager) activity.findViewById(R.id.challenge_view_pager)).setCurrentItem(2);
        idle();
        RecyclerView notes = activity.notesTab.getView().findViewById(R.id.list);
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals("Day one", ((TextView) notes.getChildAt(0).findViewById(R.id.item_note_text)).getText().toString());
        assertEquals(View.GONE, activity.photosTab.addButton.getVisibility());
        GridView photos = activity.photosTab.photoGrid;
        // Measuring and laying out the grid at 800 by 800 makes it create its item views, so
        // getChildAt(0) returns a view.
        photos.measure(800, 800);
        photos.layout(0, 0, 800, 800);
        // The archived photo item has no clear control, and the image tap below still opens the
        // stored path.
        assertNull(photos.getChildAt(0).findViewById(R.id.clear));
        photos.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("/photos/old.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("image"));

        // Recreated from saved state, the pager shows the tabs the new activity set up.
        activity = controller.recreate().get();
        idle();
        assertEquals(View.GONE, activity.photosTab.addButton.getVisibility());
        assertEquals(1, activity.photosTab.photoGrid.getAdapter().getCount());
    }

    // One tab per album (challenges, products, tools), each a grid of its files; a tap opens PhotoActivity.
    @Test
    public void albumTabsShowTheirPhotosAndOpenThem() throws Exception {
        logIn("Ann");
        String[] albums = {"challenges", "products", "tools"};
        for (String album : albums) {
            // mkdirs comes first, because createNewFile needs the parent directory to exist; each
            // album gets one empty file named after it.
            File dir = PhotoPicker.getAlbumDirectory(context, album);
            dir.mkdirs();
            new File(dir, album + ".jpg").createNewFile();
        }
        MainActivity main = startMain();
        Fragment section = openSection(main, 7);
        TabLayout tabs = section.getView().findViewById(R.id.albums_tab_layout);
        FragmentTabAdapter adapter = (FragmentTabAdapter) ((ViewPager) section.getView().findViewById(R.id.albums_view_pager)).getAdapter();
        // Tab 2 carrying the tools title ties the tab order to the order of the albums array used
        // in the loop.
        assertEquals(context.getString(R.string.title_tab_tools), tabs.getTabAt(2).getText().toString());

        for (int i = 0; i < albums.length; i++) {
            tabs.getTabAt(i).select();
            idle();
            // adapter.getItem(i) is read after the select-and-idle step, so the grid of album i is
            // expected to have been filled with its one file.
            AlbumFragment album = (AlbumFragment) adapter.getItem(i);
            assertEquals(1, album.gridView.getCount());
            // A null view at position 0 with id 0 calls the grid's item listener directly, with no
            // layout needed.
            album.gridView.performItemClick(null, 0, 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(albums[i] + ".jpg", open.getStringExtra("title"));
            // The image extra must be the full path of the file made above, and not only the
            // title.
            assertEquals(new File(PhotoPicker.getAlbumDirectory(context, albums[i]), albums[i] + ".jpg").getPath(),
                    open.getStringExtra("image"));
        }
    }
}
