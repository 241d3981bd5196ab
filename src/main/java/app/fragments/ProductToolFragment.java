/*
 * Lists the signed-in user's products or tools from the local database under a clickable header,
 * newest first. The type comes from the arguments and drives the query, the header title, the
 * adapter and the editor intents, so it must be read before setupList runs. Tapping the header
 * opens the editor for a new item, and the edit action opens it for an existing id. Both use
 * request code 102, and an OK result rebuilds the list. Share sends the item's title text plus its
 * image when it has one. Delete asks for confirmation, then removes the item and its linked
 * expenses.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HeaderRecyclerAdapter;
import app.adapter.ToolAdapter;
import app.data.UserSession;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditToolActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.view.HeaderTextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's items of one type. Type 0 is products and any other value is tools; the
 * type picks the header title.
 */
public class ProductToolFragment extends Fragment {

    /**
     * Set from the arguments in onViewCreated and used by every query, adapter and editor intent
     * after that.
     */
    public int type;
    public RecyclerView list;

    /**
     * Replaced by each setupList call; the list actions read items from it by position.
     */
    public ToolAdapter adapter;

    /**
     * Created once per view and handed to each new adapter as its header, so it must exist before
     * setupList runs.
     */
    public View headerView;


    /**
     * The type travels in the arguments under "type" and is read back in onViewCreated.
     */
    public static ProductToolFragment newInstance(int type){

        ProductToolFragment f = new ProductToolFragment();

        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);

        return f;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line)));

        // Read before setupList, which filters the query and builds the adapter with this type.
        type = getArguments().getInt("type");

        int headerRes = type == ProductToolItem.TYPE_PRODUCT ?
                R.string.product_activity_title : R.string.tool_activity_title;

        String title = getString(headerRes);
        // Tapping the header opens the editor with no item id, which is how a new item is added.
        headerView = new HeaderTextView(getContext(), title);
        headerView.setOnClickListener(this::openEditor);

        setupList();



    }

    private void openEditor(View view){

        Intent intent = EditToolActivity.createIntent(getActivity(), type);
        // Request code 102 is shared with editing; onActivityResult reloads the list only for 102
        // with RESULT_OK.
        startActivityForResult(intent, 102);
    }

    /**
     * Loads the items and builds a fresh adapter on each call, replacing the previous adapter and
     * its state. In the listener, remove asks for confirmation first, edit opens the editor with
     * the item's id, and add and click do nothing.
     */
    public final void setupList(){

        List<ProductToolItem> items = loadItems();

        adapter = new ToolAdapter(items, type) ;


        adapter.setItemActionListener(new HeaderRecyclerAdapter.ItemActionListener() {
            @Override
            public void onItemRemoved(int deletePos) {

                showDeleteDialog(deletePos);
                Log.d("LogTag", "ProductToolFragment deletePos: "+deletePos);
            }

            @Override
            public void onItemAdded(int position) {
            }

            @Override
            public void onItemClicked(int pos) {

            }

            @Override
            public void onItemEdited(int editPos) {

                // The item is taken from the adapter at the position it reported, and its id tells
                // the editor which row to load. The result returns through onActivityResult with
                // code 102.
                ProductToolItem item = adapter.getItem(editPos);

                Intent intent = EditToolActivity.createIntentForId(getActivity(), type, item.getId());
                startActivityForResult(intent, 102);
            }

            @Override
            public void onItemShared(int sharePos) {

                ProductToolItem item = adapter.getItem(sharePos);

                // The template is filled with the item title and a store page address built from
                // the app's package name.
                String title = getString(R.string.tool_share_template, item.getTitle(),
                        "https://play.google.com/store/apps/details?id=" + getContext().getPackageName());

                // With an image, the share carries the app's file provider URI for it as the
                // stream. Without one, only the text is sent.
                if (item.getImagePath() != null && !item.getImagePath().isEmpty()){

                    File shareImage = new File(item.getImagePath());

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The authority is the package name plus ".provider". It must match a
                    // FileProvider declared with that authority, or getUriForFile throws
                    // IllegalArgumentException. The read flag lets the receiving app open the URI.
                    Uri imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", shareImage);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.common_share)));

                } else {

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.common_share)));
                }

            }
        });

        // The header is attached to every new adapter, so it stays at the top after each rebuild.
        adapter.setHeaderView(headerView);

        list.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results, and results for any other request code, leave the list as it is.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK){

            setupList();
        }
    }

    /**
     * Filters by the session's user id and the current type, newest id first. If the query throws,
     * the empty list created first is returned, so callers never get null.
     */
    public final List<ProductToolItem> loadItems(){

        List<ProductToolItem> items = new ArrayList<>();

        try {

            Dao<ProductToolItem, Integer> toolDao = HelperFactory.getDbHelper().getProductToolDao();

            Integer userId = UserSession.getInstance(getContext()).getUserId();
            QueryBuilder<ProductToolItem, Integer> query = toolDao.queryBuilder();
            query.where().eq("user_id", userId).and().eq("type", type);
            query.orderBy("id", false);

            items = toolDao.query(query.prepare());


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * The dialog is cancelable, so back or a tap outside closes it with nothing deleted; only the
     * positive button reaches deleteItem.
     */
    public final void showDeleteDialog(final int position){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.msg_confirm_product_tool_delete);
        builder.setMessage(R.string.msg_cannot_undone);
        builder.setPositiveButton(R.string.common_yes, (dialog, which) -> onDeleteConfirmed(position, dialog, which));
        builder.setNegativeButton(R.string.common_no, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }
    
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which){

        deleteItem(position);
        dialog.dismiss();
    }

    /**
     * Looks the item up in the current adapter by position and deletes its row. It then deletes
     * every expense row whose toolItem_id equals the item's id and reloads items into the existing
     * adapter instead of building a new one. If deleting the item throws, the expenses stay and
     * the list is not reloaded.
     */
    public final void deleteItem(int position){

        try{

            ProductToolItem item = adapter.getItem(position);

            Dao<ProductToolItem, Integer> itemDao = HelperFactory.getDbHelper().getProductToolDao();
            itemDao.delete(item);

            // Expenses are removed with raw SQL, with the item id bound as a string parameter.
            HelperFactory.getDbHelper().getExpenseDao().executeRaw("DELETE FROM expenses WHERE toolItem_id = ?", String.valueOf(item.getId()));

            adapter.setItems(loadItems());


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
