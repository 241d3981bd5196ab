/*
 * Lets the user create or edit one product or tool item and save it through the base entity
 * screen. onCreate reads the type, binds the views and hides the product-only fields for tools. It
 * then loads the item by id or makes a new one for the session user, and loadItem fills the form
 * from it. A picked image is held as a Uri and only previewed; collectFormData copies the form and
 * the image path into the entity. saveEntity checks the title before handing over to the base
 * save.
 */
package com.sytefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FormatUtils;
import app.activity.BaseEntityActivity;
import app.data.PhotoPicker;
import app.data.UserSession;
import app.prefs.AppPreferences;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.view.SpinnerEditText;

import java.sql.SQLException;

/**
 * Editor for one ProductToolItem. The "type" extra (0 product, 1 tool) picks the category list,
 * the photo album and whether subcategory and ingredients are shown.
 */
public class EditToolActivity extends BaseEntityActivity<ProductToolItem> implements View.OnClickListener {
    public int type;
    public EditText titleEdit;
    public EditText brandEdit;
    public SpinnerEditText categorySpinner;
    public SpinnerEditText subcategorySpinner;
    public SpinnerEditText markSpinner;
    public EditText priceEdit;
    public EditText ingredientsEdit;
    public ImageView imageView;
    public ImageButton addImageButton;
    public ImageButton clearImageButton;
    public Button saveButton;
    /**
     * Set by a new pick and cleared by the clear button; while it is null, collectFormData leaves
     * a stored image path alone.
     */
    public Uri imageUri;

    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, EditToolActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * The id goes in the same "id" extra that onCreate reads; without it onCreate starts a new
     * item.
     */
    public static Intent createIntentForId(Context context, int type, Integer id) {
        Intent intent = createIntent(context, type);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void collectFormData() {
        entity.setTitle(titleEdit.getText().toString());
        entity.setBrand(brandEdit.getText().toString());
        entity.setCategory(categorySpinner.getSelectedItem());
        entity.setMark(markSpinner.getSelectedItem());
        // An empty price is stored as null, which the list shows as no price.
        String price = priceEdit.getText().toString().trim();
        // For example "12.5" is parsed to 12.5, while "" or spaces only become null.
        entity.setPrice(price.isEmpty() ? null : FormatUtils.parseFloatSafe(price));
        // For tools the subcategory and ingredients fields are hidden and their values are not
        // written, so the entity keeps what it had.
        if (type == ProductToolItem.TYPE_PRODUCT) {
            entity.setSubcategory(subcategorySpinner.getSelectedItem());
            entity.setIngridients(ingredientsEdit.getText().toString());
        }
        // As in EditProfileActivity: a stored path is kept until a new image is picked or cleared.
        if (imageUri != null) {
            entity.setImagePath(getPathFromUri(imageUri));
        } else if (entity.getImagePath() == null) {
            // An item whose path is still null gets an empty string, the same value the clear
            // button sets.
            entity.setImagePath("");
        }
    }

    @Override
    public boolean saveEntity() {
        // Returns false only when the title check fails; the screen closes only when the base save
        // reports success, and otherwise it stays open with true returned.
        if (!validateRequiredFields(titleEdit)) return false;
        if (super.saveEntity()) {
            finish();
        }
        return true;
    }

    @Override
    public void onImageReceived(Uri picUri) {
        this.imageUri = picUri;
        // Only the preview changes here; the entity gets the path later, in collectFormData.
        PhotoPicker.loadImage(imageView, getPathFromUri(picUri), R.color.gray_light_extra);
        showImage(true);
    }

    /**
     * The image view and clear button show together; the add button only while they are hidden.
     */
    public void showImage(boolean visible) {
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearImageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        addImageButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void loadItem() {
        titleEdit.setText(entity.getTitle());
        brandEdit.setText(entity.getBrand());
        categorySpinner.setSelectedItem(entity.getCategory());
        // The subcategory is set for tools too, though its wrapper is hidden for them.
        subcategorySpinner.setSelectedItem(entity.getSubcategory());
        markSpinner.setSelectedItem(entity.getMark());
        priceEdit.setText(FormatUtils.formatNumber(entity.getPrice()));
        ingredientsEdit.setText(entity.getIngridients());

        showImage(!TextUtils.isEmpty(entity.getImagePath()));
        if (!TextUtils.isEmpty(entity.getImagePath())) {
            PhotoPicker.loadImage(imageView, entity.getImagePath(), R.color.gray_light_extra);
        }

        // A null id means the item is not stored yet, so the title and the button say create
        // instead of save.
        if (entity.getId() == null) {
            setTitle(type == ProductToolItem.TYPE_PRODUCT ? R.string.product_activity_title : R.string.tool_activity_title);
            saveButton.setText(R.string.common_create);
        } else {
            setTitle(type == ProductToolItem.TYPE_PRODUCT ? R.string.product_activity_title_edit : R.string.tool_activity_title_edit);
            saveButton.setText(R.string.common_save);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_button_save:
                saveEntity();
                break;
            case R.id.tool_image_btn:
                mediaHelper.showSourceDialog();
                break;
            case R.id.tool_image_clear:
                mediaHelper.reset();
                imageUri = null;
                // The path is emptied as well as the Uri, so collectFormData keeps the empty path
                // and the save drops the old picture.
                entity.setImagePath("");
                showImage(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tool);

        setupStatusBar(findViewById(android.R.id.content));
        setupToolbar();

        // A missing extra is treated as a product.
        type = getIntent().getIntExtra("type", ProductToolItem.TYPE_PRODUCT);

        titleEdit = findViewById(R.id.tool_edit_title);
        brandEdit = findViewById(R.id.tool_edit_brand);
        categorySpinner = findViewById(R.id.tool_edit_category);
        subcategorySpinner = findViewById(R.id.tool_edit_subcategory);
        markSpinner = findViewById(R.id.tool_edit_mark);
        priceEdit = findViewById(R.id.tool_edit_price);
        ingredientsEdit = findViewById(R.id.tool_edit_ingredients);
        imageView = findViewById(R.id.tool_image_view);
        addImageButton = findViewById(R.id.tool_image_btn);
        clearImageButton = findViewById(R.id.tool_image_clear);
        saveButton = findViewById(R.id.tool_button_save);
        ((TextView) findViewById(R.id.tool_hint_currency)).setText(AppPreferences.getInstance(this).getCurrency());

        // Subcategory and ingredients belong to products only.
        categorySpinner.setDataset(type == ProductToolItem.TYPE_PRODUCT ? R.array.list_product_types : R.array.list_tool_types);
        if (type != ProductToolItem.TYPE_PRODUCT) {
            findViewById(R.id.tool_subcategory_wrapper).setVisibility(View.GONE);
            findViewById(R.id.tool_ingredients_wrapper).setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        clearImageButton.setOnClickListener(this);

        // A missing or 0 id leads to a new item of this type for the current user.
        Integer entityId = getIntent().getIntExtra("id", 0);
        try {
            dao = HelperFactory.getDbHelper().getProductToolDao();
            // queryForId is called only for a positive id; when it finds no row, entity stays null
            // and a new item is made below.
            if (entityId > 0) {
                entity = dao.queryForId(entityId);
            }
            if (entity == null) {
                entity = new ProductToolItem(UserSession.getInstance(this).getUserId(), type);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The album name follows the type, so product and tool pictures go to separate albums.
        initMediaHelper(type == ProductToolItem.TYPE_PRODUCT ? "products" : "tools");

        // Runs last because it needs both the bound views and the entity.
        loadItem();
    }
}
