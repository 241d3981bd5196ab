/*
 * Shows the current user's challenges whose end date is before the start of today, newest id
 * first, in a divider-separated RecyclerView. onViewCreated sets up the list and then calls
 * loadArchivedChallenges, which queries the database and installs an adapter whose click handler
 * opens the tapped challenge.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChallengeListAdapter;
import app.adapter.HeaderRecyclerAdapter;
import app.data.UserSession;
import app.util.FormatUtils;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.activity.ChallengeActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArchivedChallengesFragment extends ToolbarFragment {

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main_challenge_archive, container, false);
  }

  /**
   * This is assigned in onViewCreated, so loadArchivedChallenges must not run before the view
   * exists.
   */
  public RecyclerView recyclerView;

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setTitleRes(R.string.title_archived_challenge);

    recyclerView = view.findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.addItemDecoration(new DividerItemDecoration(
        getResources().getDrawable(R.drawable.divider_line)));

    loadArchivedChallenges();
  }

  /**
   * Each call runs a new query and sets a new adapter, so calling it again refreshes the list.
   */
  public final void loadArchivedChallenges() {
    List<Challenge> challenges = new ArrayList<>();
    try {
      Integer userId = UserSession.getInstance(requireContext()).getUserId();
      Dao<Challenge, Integer> dao = HelperFactory.getDbHelper().getChallengeDao();
      QueryBuilder<Challenge, Integer> qbuilder = dao.queryBuilder();
      // The lt filter is the opposite of the ge filter in ChallengeFragment.loadChallenges, so the
      // two screens split a user's challenges at the start of today.
      qbuilder.where().eq("user_id", userId).and().lt("endDate", FormatUtils.startOfToday());
      qbuilder.orderBy("id", false);
      // Rows are added to the existing list instead of replacing it, because the anonymous
      // listener below captures this local variable, and a captured local must be effectively
      // final.
      challenges.addAll(dao.query(qbuilder.prepare()));
    } catch (SQLException e) {
      // On SQLException the list stays empty, and the screen shows no rows.
      e.printStackTrace();
    }
    ChallengeListAdapter adapter = new ChallengeListAdapter(challenges);
    adapter.setItemActionListener(new HeaderRecyclerAdapter.ItemActionListener() {
      @Override public void onItemAdded(int position) {
      }

      // The click position is used directly as an index into the same list that was handed to the
      // adapter.
      @Override public void onItemClicked(int position) {
        startActivity(ChallengeActivity.createIntent(requireContext(),
            challenges.get(position).getId()));
      }

      @Override public void onItemEdited(int position) {
      }

      @Override public void onItemRemoved(int position) {
      }

      @Override public void onItemShared(int position) {
      }
    });
    recyclerView.setAdapter(adapter);
  }
}
