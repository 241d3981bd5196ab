/*
 * Lets the user create or edit a user profile: a name, several hair attributes picked from
 * spinners, a chop date, body height and an optional image. onCreate loads the user for the "id"
 * extra or builds a new one, sets up the media helper and calls loadProfile to fill the form.
 * Images arrive through mediaHelper: onImageReceived keeps the uri for saving and onGalleryPicked
 * shows the preview. The clear button drops both the pending uri and the stored path. On save the
 * form is validated and copied into the entity, and after a successful save that entity becomes
 * the session's user and the screen closes.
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
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.DatePickerEditText;
import com.sytefen.android.view.SpinnerEditText;

import java.sql.SQLException;

public class EditProfileActivity extends BaseEntityActivity<User> implements View.OnClickListener {
    public EditText nameEdit;
    public SpinnerEditText hairColorSpinner;
    public SpinnerEditText hairTextureSpinner;
    public SpinnerEditText hairStatusSpinner;
    public SpinnerEditText porositySpinner;
    public SpinnerEditText conductionSpinner;
    public DatePickerEditText chopDateEdit;
    public EditText bodyHeightEdit;
    public ImageView imageView;
    public ImageButton addImageButton;
    public ImageButton clearImageButton;
    public Button saveButton;
    /**
     * Image picked in this session and not yet saved; null means collectFormData leaves the stored
     * path alone, or sets it to empty if it is null.
     */
    public Uri imageUri;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    /**
     * Opens the screen on an existing user; onCreate reads the id back with a default of 0, so a
     * missing id leads to a new User.
     */
    public static Intent createEditIntent(Context context, Integer id) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void collectFormData() {
        entity.setName(nameEdit.getText().toString());
        entity.setHairColor(hairColorSpinner.getSelectedItem());
        entity.setHairTexture(hairTextureSpinner.getSelectedItem());
        entity.setHairStatus(hairStatusSpinner.getSelectedItem());
        entity.setHairPorosity(porositySpinner.getSelectedItem());
        entity.setScalpConduction(conductionSpinner.getSelectedItem());
        entity.setChopDate(chopDateEdit.getDate());
        // Body height is read as a float from the text field; the unit shown next to it comes from
        // AppPreferences.
        entity.setBodyHeight(FormatUtils.parseFloatSafe(bodyHeightEdit.getText().toString()));
        // An empty path is what loadProfile reads as "no image". A stored path is kept until a new
        // image is picked or the clear button is pressed.
        if (imageUri != null) {
            entity.setImagePath(getPathFromUri(imageUri));
        } else if (entity.getImagePath() == null) {
            entity.setImagePath("");
        }
    }

    @Override
    public boolean saveEntity() {
        // Only the name and the first two hair spinners are required; the other fields may stay
        // empty.
        if (!validateRequiredFields(nameEdit, hairColorSpinner, hairTextureSpinner)) return false;
        if (super.saveEntity()) {
            // The session's user is replaced only after a successful save, so it always holds the
            // stored version.
            UserSession.getInstance(this).setUser(entity);
            finish();
        }
        // Returns true whenever validation passed, even if the base save failed.
        return true;
    }

    /**
     * Keeps the uri for collectFormData; PhotoPicker then calls onGalleryPicked to show the preview.
     */
    @Override
    public void onImageReceived(Uri picUri) {
        this.imageUri = picUri;
    }

    @Override
    public void onGalleryPicked(Uri picUri) {
        // The preview is loaded from the file path of the uri, the same kind of path
        // collectFormData stores.
        PhotoPicker.loadImage(imageView, getPathFromUri(picUri), R.color.gray_light_extra);
        imageView.setVisibility(View.VISIBLE);
        clearImageButton.setVisibility(View.VISIBLE);
        addImageButton.setVisibility(View.GONE);
    }

    public void loadProfile() {
        nameEdit.setText(entity.getName());
        hairColorSpinner.setSelectedItem(entity.getHairColor());
        hairTextureSpinner.setSelectedItem(entity.getHairTexture());
        hairStatusSpinner.setSelectedItem(entity.getHairStatus());
        porositySpinner.setSelectedItem(entity.getHairPorosity());
        conductionSpinner.setSelectedItem(entity.getScalpConduction());
        chopDateEdit.setDate(entity.getChopDate());
        // A null height leaves the field blank instead of showing a number.
        bodyHeightEdit.setText(entity.getBodyHeight() == null ? "" : FormatUtils.formatFloat(entity.getBodyHeight()));

        // The image view and clear button are always shown together, and the add button only when
        // they are hidden. The same toggle appears in onGalleryPicked and the clear click.
        if (TextUtils.isEmpty(entity.getImagePath())) {
            imageView.setVisibility(View.GONE);
            clearImageButton.setVisibility(View.GONE);
            addImageButton.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            clearImageButton.setVisibility(View.VISIBLE);
            addImageButton.setVisibility(View.GONE);
            PhotoPicker.loadImage(imageView, entity.getImagePath(), R.color.gray_light_extra);
        }

        // A null id means the user has never been stored, which selects the create title and
        // button text.
        if (entity.getId() == null) {
            setTitle(R.string.profile_activity_title);
            saveButton.setText(R.string.common_create);
        } else {
            setTitle(R.string.profile_activity_title_edit);
            saveButton.setText(R.string.common_save);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_button_save:
                saveEntity();
                break;
            case R.id.profile_image_btn:
                // The result comes back through onImageReceived and onGalleryPicked.
                mediaHelper.showSourceDialog();
                break;
            case R.id.profile_image_clear:
                // The path is set to empty rather than null, so collectFormData leaves it empty
                // and the image is removed on save, unless a new one is picked before then.
                mediaHelper.reset();
                imageUri = null;
                entity.setImagePath("");
                imageView.setVisibility(View.GONE);
                clearImageButton.setVisibility(View.GONE);
                addImageButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setupStatusBar(findViewById(android.R.id.content));
        setupToolbar();

        nameEdit = findViewById(R.id.profile_edit_name);
        hairColorSpinner = findViewById(R.id.profile_edit_haircolor);
        hairTextureSpinner = findViewById(R.id.profile_edit_hairtexture);
        hairStatusSpinner = findViewById(R.id.profile_edit_hairstatus);
        porositySpinner = findViewById(R.id.profile_edit_porosity);
        conductionSpinner = findViewById(R.id.profile_edit_conduction);
        chopDateEdit = findViewById(R.id.profile_edit_chopdate);
        bodyHeightEdit = findViewById(R.id.profile_edit_body_height);
        imageView = findViewById(R.id.profile_image_view);
        addImageButton = findViewById(R.id.profile_image_btn);
        clearImageButton = findViewById(R.id.profile_image_clear);
        saveButton = findViewById(R.id.profile_button_save);
        ((TextView) findViewById(R.id.profile_edit_body_height_measure)).setText(AppPreferences.getInstance(this).getMeasure());

        saveButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        clearImageButton.setOnClickListener(this);

        // Load existing
        Intent intent = getIntent();
        // A missing extra gives 0, which skips the lookup and leads to a new User.
        Integer entityId = intent.getIntExtra("id", 0);
        try {
            dao = HelperFactory.getDbHelper().getUserDao();
            if (entityId > 0) {
                entity = dao.queryForId(entityId);
            }
            if (entity == null) {
                entity = new User();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The image buttons call mediaHelper, so it is set up here before loadProfile shows the
        // form.
        initMediaHelper("profile");

        loadProfile();
    }
}
