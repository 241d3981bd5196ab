/*
 * Robolectric tests of the products and tools section: each test logs in a user, opens one tab of
 * that section, drives EditToolActivity through adding, editing, photo picking, sharing and
 * deleting, and then checks both the list rows and the database rows. openTab has to run first,
 * because it sets the activity field that open, save and share read their started intents from.
 * open builds the editor from the intent the main screen started. save clicks save and returns
 * RESULT_OK to the main activity before any rows are checked. share unwraps the chooser intent to
 * the ACTION_SEND intent inside it.
 */
package com.sytefen.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.activity.BaseEntityActivity;
import app.dashboard.ToolsFragment;
import app.fragments.ProductToolFragment;

import com.google.android.material.tabs.TabLayout;
import com.sytefen.android.activity.EditToolActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.DatabaseHelper;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Products and tools. */
public class ToolsTest extends AppTest {

    /**
     * Set by openTab; the helpers below pass it to shadowOf, so they only work after a tab has
     * been opened.
     */
    private MainActivity activity;

    /**
     * Logs in Ann and stores her with an empty image path, then opens section 4 of the main
     * screen. It checks both tab titles and returns the child fragment at the given index: 0 gives
     * the products tab and 1 gives the tools tab.
     */
    private ProductToolFragment openTab(int tab) throws Exception {
        User user = logIn("Ann");
        user.setImagePath("");
        HelperFactory.getDbHelper().getUserDao().update(user);
        activity = startMain();
        ToolsFragment tools = (ToolsFragment) openSection(activity, 4);
        TabLayout tabs = tools.getView().findViewById(R.id.tools_tab_layout);
        assertEquals("Products", tabs.getTabAt(0).getText().toString());
        assertEquals("Tools", tabs.getTabAt(1).getText().toString());
        return (ProductToolFragment) tools.getChildFragmentManager().getFragments().get(tab);
    }

    /**
     * Uses peek rather than get, so the started intent stays queued and save can later take that
     * same intent and deliver the result for it.
     */
    private EditToolActivity open(View button) {
        button.performClick();
        return Robolectric.buildActivity(EditToolActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get();
    }

    /**
     * A valid form must finish the editor. The queued editor intent is then answered with
     * RESULT_OK on the main activity, and each idle runs the posted main-looper work before the
     * next assertion.
     */
    private void save(EditToolActivity edit) {
        edit.saveButton.performClick();
        idle();
        assertTrue(edit.isFinishing());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Clicks the row's share button, checks that a chooser was started, and returns the inner send
     * intent so that callers can check its type, stream and text.
     */
    private Intent share(View row) {
        row.findViewById(R.id.item_tool_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    // Add with a picked photo, edit, share the photo, delete with its expenses.
    @Test
    public void productIsAddedWithPhotoEditedSharedAndDeletedWithItsExpenses() throws Exception {
        // Row 0 of each list is the add entry, so saved items start at row 1.
        ProductToolFragment products = openTab(0);
        assertEquals("Add product", ((TextView) row(products.list, 0)).getText().toString());
        EditToolActivity edit = open(row(products.list, 0));
        edit.titleEdit.setText("Argan oil");
        edit.priceEdit.setText("12.5");
        Uri picked = galleryImage("argan.jpg");
        // The file behind the picked uri; its length is later compared with the bytes of the
        // shared stream.
        String path = BaseEntityActivity.getPathFromUri(context, picked);
        edit.addImageButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        save(edit);
        assertEquals("Argan oil", text(row(products.list, 1), R.id.item_tool_title));
        assertEquals("Price: 12.5 USD", text(row(products.list, 1), R.id.item_tool_price));

        edit = open(row(products.list, 1).findViewById(R.id.item_tool_edit));
        assertEquals("Argan oil", edit.titleEdit.getText().toString());
        edit.priceEdit.setText("14");
        save(edit);
        // The price 12.5 edited to 14 is shown as "Price: 14 USD", with no decimal part.
        assertEquals("Price: 14 USD", text(row(products.list, 1), R.id.item_tool_price));

        Intent send = share(row(products.list, 1));
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream comes from the app's own provider authority, not from the gallery uri
        // that was picked.
        assertEquals("content://com.sytefen.android.provider", stream.getScheme() + "://" + stream.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(path).length(), in.readAllBytes().length);
        }
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I recommend Argan oil."));

        // Creates an expense linked to the product directly in the database, so the delete below
        // can be checked for removing it too.
        DatabaseHelper db = HelperFactory.getDbHelper();
        ProductToolItem item = db.getProductToolDao().queryForAll().get(0);
        Expense expense = new Expense(item.getUserId());
        expense.setToolItem(item);
        db.getExpenseDao().create(expense);
        row(products.list, 1).findViewById(R.id.item_tool_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the add row is left after the delete.
        assertEquals(1, products.list.getAdapter().getItemCount());
        assertEquals(0, db.getProductToolDao().countOf());
        assertEquals(0, db.getExpenseDao().countOf());
    }

    // Rules: a camera shot left unsaved leaves the gallery; title required; the tools tab makes tools without
    // product fields; no photo shares text.
    @Test
    public void toolNeedsATitleHasNoProductFieldsAndSharesTextOnly() throws Exception {
        ProductToolFragment tools = openTab(1);
        // The permission is granted up front so that choosing the camera starts the capture intent
        // right away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(tools.list, 0).performClick();
        ActivityController<EditToolActivity> shot = Robolectric.buildActivity(EditToolActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        shot.get().addImageButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent camera = shadowOf(shot.get()).getNextStartedActivityForResult().intent;
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot returns OK, but the editor is then destroyed without saving, so the query below
        // expects the output uri to match no rows.
        shadowOf(shot.get()).receiveResult(camera, Activity.RESULT_OK, null);
        shot.pause().stop().destroy();
        try (Cursor cursor = context.getContentResolver().query(taken, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        EditToolActivity edit = open(row(tools.list, 0));
        assertEquals(View.GONE, edit.findViewById(R.id.tool_subcategory_wrapper).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.tool_ingredients_wrapper).getVisibility());
        // A title of only spaces counts as empty: save keeps the editor open and sets the required
        // error.
        edit.titleEdit.setText("  ");
        edit.saveButton.performClick();
        assertFalse(edit.isFinishing());
        assertEquals("This field is required", edit.titleEdit.getError().toString());
        edit.titleEdit.setText("Brush");
        save(edit);

        // The brush is the only stored item, so get(0) returns it.
        ProductToolItem tool = HelperFactory.getDbHelper().getProductToolDao().queryForAll().get(0);
        assertEquals(ProductToolItem.TYPE_TOOL, tool.getType());
        assertNull(tool.getPrice());
        assertEquals("Brush", text(row(tools.list, 1), R.id.item_tool_title));
        Intent send = share(row(tools.list, 1));
        assertEquals("text/*", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
