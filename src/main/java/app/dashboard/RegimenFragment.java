/*
 * Shows the current user's regimens in a list with an add header, and handles adding, editing and
 * deleting them. onViewCreated sets up the RecyclerView and header, then loadRegimens queries by
 * user_id and installs a fresh RegimenAdapter whose listener routes edit and remove actions back
 * here. Add and edit both launch EditRegimenActivity with request code 102, and a RESULT_OK result
 * reloads the whole list. Removal goes through a confirmation dialog before deleteRegimen deletes
 * the row and re-queries into the same adapter.
 */
package app.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HeaderRecyclerAdapter;
import app.adapter.RegimenAdapter;
import app.data.UserSession;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditRegimenActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.view.HeaderTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RegimenFragment extends ToolbarFragment {

    /**
     * Header view placed above the list; it is built in onViewCreated before the first
     * loadRegimens call attaches it.
     */
    public View addButton;
    public RecyclerView recyclerView;

    /**
     * Uses the same request code 102 as editing, so onActivityResult reloads after either screen
     * returns.
     */
    private void openAddRegimen(View view) {
        startActivityForResult(EditRegimenActivity.createIntent(getActivity()), 102);
    }

    /**
     * Runs only from the dialog's positive button; the row is deleted before the dialog closes.
     */
    private void onDeleteConfirmed(RegimenAdapter adapter, int position, DialogInterface dialog, int which) {
        deleteRegimen(adapter, position);
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK from the add/edit screen reloads; a cancelled edit leaves the list
        // unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            loadRegimens();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_regimen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.title_regimen);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line)));
        // loadRegimens below needs this header and recyclerView, so both are assigned first.
        addButton = new HeaderTextView(getContext(), R.string.regimen_add_title);
        addButton.setOnClickListener(this::openAddRegimen);
        loadRegimens();
    }

    /**
     * Re-reads all of the user's regimens after the delete instead of removing one entry locally,
     * so the list mirrors the database. On SQLException the trace is printed and the adapter keeps
     * its old items.
     */
    public final void deleteRegimen(RegimenAdapter adapter, int position) {
        try {
            HelperFactory.getDbHelper().getRegimenDao().delete(adapter.getItem(position));
            Integer userId = UserSession.getInstance(getContext()).getUserId();
            List<Regimen> items = HelperFactory.getDbHelper().getRegimenDao().queryForEq("user_id", userId);
            adapter.setItems(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call, so repeated calls discard the old listener and items. If
     * the query fails, items stays the empty list and an empty adapter with only the header is
     * shown.
     */
    public final void loadRegimens() {
        List<Regimen> items = new ArrayList<>();
        try {
            Integer userId = UserSession.getInstance(getContext()).getUserId();
            items = HelperFactory.getDbHelper().getRegimenDao().queryForEq("user_id", userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        RegimenAdapter adapter = new RegimenAdapter(items);
        // Only edit and remove do anything; added, clicked and shared are no-ops.
        adapter.setItemActionListener(new HeaderRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemAdded(int position) {
            }

            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onItemEdited(int position) {
                // The clicked position goes straight to getItem, and the regimen's id is passed to
                // the edit screen.
                Regimen item = adapter.getItem(position);
                Intent intent = EditRegimenActivity.createEditIntent(getActivity(), item.getId());
                startActivityForResult(intent, 102);
            }

            @Override
            public void onItemRemoved(int position) {
                showDeleteDialog(adapter, position);
            }

            @Override
            public void onItemShared(int position) {
            }
        });
        adapter.setHeaderView(addButton);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dialog is cancelable; "No" just cancels it, and "Yes" deletes the item at the position
     * captured when the dialog opened.
     */
    public final void showDeleteDialog(RegimenAdapter adapter, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.msg_confirm_regimen_delete);
        builder.setMessage(R.string.msg_cannot_undone);
        builder.setPositiveButton(R.string.common_yes, (dialog, which) -> onDeleteConfirmed(adapter, position, dialog, which));
        builder.setNegativeButton(R.string.common_no, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

}
