/*
 * Shows the user's active challenges, meaning those ending on or after the start of today. A
 * header pager has one page per challenge, and below it a tabbed pager holds general, notes and
 * photo fragments. onCreateView loads the challenges first and picks the empty layout or the full
 * layout from the result, and onViewCreated must branch the same way. selectedChallenge follows
 * the header page and is pushed into all three tab fragments. Creating, editing or deleting a
 * challenge ends with a call to getMainActivity().showSection(2).
 */
package app.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ChallengeHeaderAdapter;
import app.adapter.FragmentTabAdapter;
import app.data.UserSession;
import app.fragments.ChallengeGeneralFragment;
import app.fragments.ChallengeNotesFragment;
import app.fragments.ChallengePhotoFragment;
import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditChallengeActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengeNote;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChallengeFragment extends ToolbarFragment
    implements ChallengeHeaderAdapter.ChallengeHeaderListener {

  /**
   * This is filled by loadChallenges in onCreateView, so it is non-null by the time onViewCreated
   * runs.
   */
  public List<Challenge> challenges;

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Loading happens here, before inflation, because the choice of layout depends on whether any
    // challenges exist.
    loadChallenges();
    if (challenges.isEmpty()) {
      return inflater.inflate(R.layout.fragment_main_challenge_empty, container, false);
    }
    return inflater.inflate(R.layout.fragment_main_challenge, container, false);
  }

  private void onEmptyAddClick(View v) {
    onCreateClick();
  }

  /**
   * This starts as the first challenge, tracks the selected header page, and is the target of edit
   * and delete.
   */
  public Challenge selectedChallenge;

  @Override public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    setTitleRes(R.string.title_challenge);

    // This check must match the one in onCreateView, because the views looked up below exist only
    // in the non-empty layout.
    if (challenges.isEmpty()) {
      View btn = v.findViewById(R.id.empty_challenge_btn);
      btn.setOnClickListener(this::onEmptyAddClick);
    } else {
      selectedChallenge = challenges.get(0);
      ViewPager headerPager = v.findViewById(R.id.challenge_header_view_pager);
      setupHeaderPager(headerPager);

      final ViewPager pager = v.findViewById(R.id.challenge_view_pager);
      final TabLayout tabLayout = v.findViewById(R.id.challenge_tab_layout);
      // This must run before the setChallenge calls below, because it creates the three tab
      // fragments. Until then those fields are null.
      setupTabPager(pager);
      tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
      tabLayout.setupWithViewPager(pager);

      generalFragment.setChallenge(selectedChallenge);
      notesFragment.setChallenge(selectedChallenge);
      photosFragment.setChallenge(selectedChallenge);

      headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          // no-op
        }

        @Override public void onPageSelected(int position) {
          // select different challenge
          selectedChallenge = challenges.get(position);
          generalFragment.setChallenge(selectedChallenge);
          notesFragment.setChallenge(selectedChallenge);
          photosFragment.setChallenge(selectedChallenge);

          // force reload challenge
          generalFragment.updateViews();
          notesFragment.loadNotes();
          photosFragment.refreshView();

          // switch to general tab
          pager.setCurrentItem(0);

          // animate tab change
          tabLayout.setAlpha(0);
          tabLayout.animate().alpha(1).start();
        }

        @Override public void onPageScrollStateChanged(int state) {
          // no-op
        }
      });
    }
  }

  /**
   * Edit and create share request code 101, so onActivityResult handles both the same way.
   */
  @Override public void onEditClick() {
    startActivityForResult(EditChallengeActivity.createEditIntent(getActivity(),
        selectedChallenge.getId()), 101);
  }

  @Override public void onCreateClick() {
    startActivityForResult(EditChallengeActivity.createIntent(getActivity()),
        101);
  }

  @Override public void onDeleteClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true);
    builder.setTitle(R.string.msg_confirm_challenge_delete);
    builder.setMessage(R.string.msg_cannot_undone);
    builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialog, int which) {
        // Notes matching challenge_id are deleted before the challenge itself. If an SQLException
        // occurs, the remaining steps, including showSection, are skipped, and the dialog is still
        // dismissed.
        try {
          // delete challenge notes
          Dao<ChallengeNote, Integer> notesDao = HelperFactory.getDbHelper().getChallengeNoteDao();
          DeleteBuilder<ChallengeNote, Integer> deleteBuilder = notesDao.deleteBuilder();
          deleteBuilder.where().eq("challenge_id", selectedChallenge.getId());
          notesDao.delete(deleteBuilder.prepare());

          // delete challenge
          Dao<Challenge, Integer> challengeDao = HelperFactory.getDbHelper().getChallengeDao();
          challengeDao.delete(selectedChallenge);
          getMainActivity().showSection(2);
        } catch (SQLException e) {
          e.printStackTrace();
        }
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.create().show();
  }

  /**
   * On SQLException the list keeps the empty ArrayList assigned first, so the empty layout is
   * chosen and no null is returned.
   */
  public final void loadChallenges() {
    challenges = new ArrayList<>();
    try {
      Integer userId = UserSession.getInstance(requireContext()).getUserId();
      Dao<Challenge, Integer> dao = HelperFactory.getDbHelper().getChallengeDao();
      QueryBuilder<Challenge, Integer> qbuilder = dao.queryBuilder();
      qbuilder.where()
          .eq("user_id", userId)
          .and()
          .ge("endDate", FormatUtils.startOfToday());
      // Rows are ordered by id descending, so the newest challenge is at index 0 and is selected
      // first.
      qbuilder.orderBy("id", false);
      challenges = dao.query(qbuilder.prepare());
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public final void setupHeaderPager(ViewPager pager) {
    ChallengeHeaderAdapter adapter = new ChallengeHeaderAdapter(requireContext(),
        challenges, this);
    // The page limit equals the number of challenges, so every header page stays attached. Three
    // challenges give a limit of 3.
    pager.setOffscreenPageLimit(challenges.size());
    pager.setAdapter(adapter);
  }

  public ChallengeGeneralFragment generalFragment;
  public ChallengeNotesFragment notesFragment;
  public ChallengePhotoFragment photosFragment;

  /**
   * Each call replaces the adapter and creates three new tab fragments, and stores them in the
   * fields that onViewCreated and the page listener use.
   */
  public final void setupTabPager(final ViewPager pager) {
    // clear any previous adapter first
    pager.setAdapter(null);

    FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

    generalFragment = new ChallengeGeneralFragment();
    notesFragment = new ChallengeNotesFragment();
    photosFragment = new ChallengePhotoFragment();

    adapter.addFragment(generalFragment, getString(R.string.title_tab_general));
    adapter.addFragment(notesFragment, getString(R.string.title_tab_notes));
    adapter.addFragment(photosFragment, getString(R.string.title_tab_photos));

    pager.setAdapter(adapter);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // RESULT_OK from the edit screen, for either a create or an edit, re-shows the same section
    // that a delete shows.
    if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
      getMainActivity().showSection(2);
    }
  }
}
