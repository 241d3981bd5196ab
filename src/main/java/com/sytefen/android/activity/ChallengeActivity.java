/*
 * Shows one stored challenge read-only. The id from the launching intent selects the row, the
 * header shows its title and date range, and three tabs show general data, notes and photos.
 * onCreate loads the challenge before setupPager runs, because setupPager hands that object to
 * each tab fragment. A missing id, a missing row or a database error finishes the activity and
 * returns before the pager is built.
 */
package com.sytefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.activity.BaseActivity;
import app.adapter.FragmentTabAdapter;
import app.fragments.ChallengeGeneralFragment;
import app.fragments.ChallengeNotesFragment;
import app.fragments.ChallengePhotoFragment;
import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.google.android.material.tabs.TabLayout;

import java.sql.SQLException;

public class ChallengeActivity extends BaseActivity {

	public TextView titleText;
	public TextView datesText;

	public Challenge challenge;
	public ChallengeGeneralFragment generalTab;
	public ChallengeNotesFragment notesTab;
	public ChallengePhotoFragment photosTab;

	/**
	 * The id is the only extra. onCreate reads it with getIntExtra under the same key "id" and
	 * defaults to 0.
	 */
	public static Intent createIntent( final Context context, final Integer id ) {
		final Intent intent = new Intent( context, ChallengeActivity.class );
		intent.putExtra( "id", id );
		return intent;
	}

	/**
	 * Each call builds a fresh adapter with three new fragments, and the old adapter is detached
	 * from the pager first. The general and notes tabs are read-only and the photos tab hides its
	 * add button, so this screen never edits the challenge.
	 */
	public final void setupPager(ViewPager viewPager) {
		viewPager.setAdapter(null);
		FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
		generalTab = new ChallengeGeneralFragment();
		notesTab = new ChallengeNotesFragment();
		photosTab = new ChallengePhotoFragment();
		generalTab.setChallenge(challenge);
		notesTab.setChallenge(challenge);
		photosTab.setChallenge(challenge);
		generalTab.setReadOnly(true);
		notesTab.setReadOnly(true);
		photosTab.setHideAddButton(true);
		adapter.addFragment(generalTab, getString(R.string.title_tab_general));
		adapter.addFragment(notesTab, getString(R.string.title_tab_notes));
		adapter.addFragment(photosTab, getString(R.string.title_tab_photos));
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_challenge );
		setupStatusBar(findViewById(android.R.id.content));

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleText = findViewById(R.id.challenge_title);
		datesText = findViewById(R.id.challenge_dates);

		// Only positive ids are looked up; 0 means the extra was absent, and the screen closes.
		Integer id = getIntent().getIntExtra("id", 0);
		if (id > 0){
			try {
				challenge = HelperFactory.getDbHelper().getChallengeDao().queryForId(id);
				if (challenge == null){
					finish();
					return;
				} else {
					setTitle(challenge.getTitle());
					titleText.setText(challenge.getTitle());
					// Dates are shown only when both exist and the start is strictly earlier than
					// the end. Equal dates, reversed dates or a missing date leave the line empty.
					if (challenge.getStartDate() != null && challenge.getEndDate() != null &&
							challenge.getStartDate().getTime() < challenge.getEndDate().getTime()){
						datesText.setText(String.format("%s - %s", FormatUtils.formatDateTime(this, challenge.getStartDate()),
								FormatUtils.formatDateTime(this, challenge.getEndDate())));
					} else {
						datesText.setText("");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		final ViewPager viewPager = findViewById(R.id.challenge_view_pager);
		TabLayout tabLayout = findViewById(R.id.challenge_tab_layout);
		// Runs only after challenge has been loaded, since each tab receives that object.
		setupPager(viewPager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up arrow enabled in onCreate simply closes this screen.
		if (itemId == android.R.id.home){
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}
}
