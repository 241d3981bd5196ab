/*
 * Lets the user create or edit one expense tied to one of their product or tool items. onCreate
 * finds the expense by the "id" extra or makes a new one for the session user. It then sorts the
 * user's items into two lists and fills the form through loadExpense. showItem switches the screen
 * between two states: with no item, only the type chooser shows and save is disabled; with an
 * item, the edit fields show. Picking a row in showChooser's dialog moves the screen from the
 * first state to the second, and saveEntity checks the selection and price before calling the base
 * class save.
 */
package com.sytefen.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.FormatUtils;
import app.activity.BaseEntityActivity;
import app.data.UserSession;
import app.prefs.AppPreferences;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.view.DatePickerEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EditExpenseActivity extends BaseEntityActivity<Expense> implements View.OnClickListener {

    public View productTypeButton;
    public View toolTypeButton;
    public TextView valueText;
    public View chooserWrapper;
    public View editWrapper;
    public EditText priceEdit;
    public DatePickerEditText dateEdit;
    public Button saveButton;
    /**
     * Filled once in onCreate from the current user's items: products go to productItems, every
     * other type to toolItems.
     */
    public List<ProductToolItem> productItems = new ArrayList<>();
    public List<ProductToolItem> toolItems = new ArrayList<>();

    /**
     * User can select one item.
     */
    public ProductToolItem selectedItem;

    /**
     * Adds no "id" extra, so onCreate reads 0 and starts a new Expense.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EditExpenseActivity.class);
    }

    @Override
    public void collectFormData() {
        // Uses whichever item showItem last stored; the price and date are read back from the edit
        // fields at save time.
        entity.setToolItem(selectedItem);
        entity.setPrice(FormatUtils.parseFloatSafe(priceEdit.getText().toString()));
        entity.setDate(dateEdit.getDate());
    }

    @Override
    public boolean saveEntity() {
        // selectedItem is null only while the chooser is showing, and save is disabled then, so
        // reaching this point without an item is treated as an error.
        if (selectedItem == null) {
            Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!validateRequiredFields(priceEdit)) return false;
        // The activity closes only when the base save succeeds, but the method returns true
        // whenever validation passed.
        if (super.saveEntity()) {
            finish();
        }
        return true;
    }

    public void loadExpense() {
        // showItem overwrites the price with the item's own price and the date with today, so the
        // expense's stored price and date must be written after this call, as below.
        showItem(selectedItem = entity.getToolItem());

        if (selectedItem != null) {
            priceEdit.setText(entity.getPrice() == null ? "" : FormatUtils.formatNumber(entity.getPrice()));
            dateEdit.setDate(entity.getDate());
        }

        // A null id means the expense has never been stored, so the button reads Create.
        if (entity.getId() == null) {
            saveButton.setText(R.string.common_create);
        } else {
            saveButton.setText(R.string.common_save);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expense_type_product:
                showChooser(this, productItems);
                break;
            case R.id.expense_type_tool:
                showChooser(this, toolItems);
                break;
            case R.id.expense_value:
                // Tapping the selected item's title clears the selection and returns to the
                // chooser.
                showItem(null);
                break;
            case R.id.expense_button_save:
                saveEntity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_expense);

        setupStatusBar(findViewById(android.R.id.content));
        setupToolbar();

        productTypeButton = findViewById(R.id.expense_type_product);
        toolTypeButton = findViewById(R.id.expense_type_tool);
        valueText = findViewById(R.id.expense_value);
        chooserWrapper = findViewById(R.id.expense_chooser_wrapper);
        editWrapper = findViewById(R.id.expense_edit_wrapper);
        priceEdit = findViewById(R.id.expense_edit_price);
        dateEdit = findViewById(R.id.expense_edit_date);
        saveButton = findViewById(R.id.expense_button_save);

        ((TextView) findViewById(R.id.expense_hint_currency)).setText(AppPreferences.getInstance(this).getCurrency());

        productTypeButton.setOnClickListener(this);
        toolTypeButton.setOnClickListener(this);
        valueText.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Load existing
        Intent intent = getIntent();
        // A missing extra gives 0, which skips the lookup below.
        Integer entityId = intent.getIntExtra("id", 0);
        try {
            dao = HelperFactory.getDbHelper().getExpenseDao();
            if (entityId > 0) {
                entity = dao.queryForId(entityId);
            }
            // Also covers an id with no matching row.
            if (entity == null) {
                entity = new Expense(UserSession.getInstance(this).getUserId());
            }
            // The two lists are filled once here and are not refreshed while the screen is open.
            for (ProductToolItem item : HelperFactory.getDbHelper().getProductToolDao().queryForEq("user_id", UserSession.getInstance(this).getUserId())) {
                // Any type other than a product counts as a tool.
                if (item.getType() == ProductToolItem.TYPE_PRODUCT) {
                    productItems.add(item);
                } else {
                    toolItems.add(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadExpense();
    }

    /**
     * A null item shows the chooser. Any other item shows the edit fields, fills the price from
     * the item's own price and resets the date to the start of today, which discards anything
     * already typed.
     */
    public final void showItem(ProductToolItem item) {
        selectedItem = item;
        if (item == null) {
            editWrapper.setVisibility(View.GONE);
            chooserWrapper.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            editWrapper.setVisibility(View.VISIBLE);
            chooserWrapper.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            valueText.setText(item.getTitle());
            priceEdit.setText(selectedItem.getPrice() == null ? "" : FormatUtils.formatNumber(selectedItem.getPrice()));
            dateEdit.setDate(FormatUtils.startOfToday());
        }
    }

    @Override
    public void onImageReceived(Uri picUri) {
        // do nothing
    }

    public final void showChooser(Context context, final List<ProductToolItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Dialog rows follow list order, so the index "which" maps straight back into items.
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getTitle();
        }
        // No row starts checked (-1); a tap shows the item and closes the dialog at once, so no OK
        // button is needed.
        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                showItem(items.get(which));
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }
}
