/*
 * Lists the notes of one challenge, highest id first. Unless read-only, it shows a header row that
 * opens a dialog for adding a note. Callers must call setChallenge and setReadOnly before the view
 * is created, because onViewCreated decides on the header from readOnly and then loads the notes
 * through refresh. A note returned by the dialog goes to the top of the list without a database
 * reload.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChallengeNoteAdapter;
import app.ui.dialog.NoteDialogFragment;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengeNote;
import com.sytefen.android.view.HeaderTextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class ChallengeNotesFragment extends Fragment {

    public ChallengeNoteAdapter adapter;
    public Challenge challenge;
    public boolean readOnly = false;

    private void onAddClick(View v) {
        showAddNoteDialog();
    }

    private void addNoteToList(ChallengeNote note) {
        // Inserted at index 0 to match the descending order of loadNotes. notifyDataSetChanged
        // then redraws the whole list.
        adapter.addItem(0, note);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView listView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line)));
        adapter = new ChallengeNoteAdapter();
        if (!readOnly) {
            // The header is the only control for adding notes, so read-only mode just leaves it
            // off the adapter.
            HeaderTextView header = new HeaderTextView(getContext(), R.string.challenge_note_add);
            header.setOnClickListener(v -> onAddClick(v));
            adapter.setHeaderView(header);
        }
        listView.setAdapter(adapter);

        refresh();
    }

    /**
     * Replaces the adapter's items with every note whose challenge_id equals the challenge's id,
     * ordered by id descending. On a database error the list stays empty, because it was cleared
     * before the query.
     */
    public final void loadNotes() {
        if (challenge == null) {
            return;
        }
        adapter.clearItems();
        try {
            Dao<ChallengeNote, Integer> notesDao = HelperFactory.getDbHelper().getChallengeNoteDao();
            QueryBuilder<ChallengeNote, Integer> queryBuilder = notesDao.queryBuilder();
            queryBuilder.where().eq("challenge_id", challenge.getId());
            queryBuilder.orderBy("id", false);
            adapter.addAll(notesDao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even after an error, so the cleared list is what gets shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * With a null challenge, loadNotes returns early, so the previous items stay and only the fade
     * runs.
     */
    public void refresh() {
        loadNotes();

        if (getView() != null) {
            getView().setAlpha(0);
            getView().animate().alpha(1).start();
        }
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public final void showAddNoteDialog() {
        // The dialog is built for the current challenge, and its result is added through
        // addNoteToList. It is shown in the manager that holds this fragment, under the tag
        // noteDialog.
        final NoteDialogFragment dialogFragment = NoteDialogFragment.newInstance(challenge);
        dialogFragment.setResultListener(result -> addNoteToList(result));
        dialogFragment.show(getFragmentManager(), "noteDialog");
    }
}
