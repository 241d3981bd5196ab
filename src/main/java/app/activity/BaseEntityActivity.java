/*
 * Base screen for creating or editing one database entity of type T, held in entity and written
 * through dao. A save first asks the subclass to copy its form into entity, then inserts or
 * updates the row and reports RESULT_OK to the caller. A PhotoPicker, created by initMediaHelper,
 * receives the activity's result, permission and destroy events. A picked photo is passed on to
 * the subclass's onImageReceived.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.data.PhotoPicker;

import com.sytefen.android.R;
import com.sytefen.android.database.model.BaseEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public abstract class BaseEntityActivity<T extends BaseEntity> extends BaseActivity implements PhotoPicker.PhotoCallback, PhotoPicker.GalleryCallback {

    /**
     * Stays null until initMediaHelper runs. Until then every forwarding method below skips the
     * picker.
     */
    public PhotoPicker mediaHelper;

    public Dao<T, Integer> dao;
    public T entity;

    @Override
    public void onPhotoPicked(Uri uri) {
        onImageReceived(uri);
    }

    @Override
    public void onGalleryPicked(Uri uri) {

    }

    public abstract void onImageReceived(Uri uri);

    /**
     * Returns the file path stored for a media content URI, or null when the resolver gives no
     * cursor, no row or no data column.
     */
    public String getPathFromUri(Uri contentURI) {
        return getPathFromUri(this, contentURI);
    }

    public static String getPathFromUri(Context context, Uri contentURI) {
        String[] projection = { Images.Media.DATA };

        // A null cursor means the resolver could not serve the URI.
        Cursor cursor = context.getContentResolver().query(contentURI, projection, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int columnIndex = cursor.getColumnIndex(Images.Media.DATA);
            // A value is read only when the DATA column exists and the cursor has a row. Only the
            // first row is used.
            String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            // The cursor is closed before returning on both the found and not-found paths.
            cursor.close();
            return path;
        }
    }

    public void initMediaHelper(String albumName) {
        // The activity serves as both the photo and the gallery callback.
        mediaHelper = new PhotoPicker(this, albumName, this, this);
    }

    public abstract void collectFormData();

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here if the
        // layout has R.id.toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean saveEntity() {
        // Must run first, so that the subclass has copied the form values into entity before it is
        // written.
        collectFormData();

        try {
            // ORMLite inserts the row, or updates it when a row with the same id exists.
            dao.createOrUpdate(entity);
            if (mediaHelper != null) {
                // The picker is switched to keep its file only after the write succeeded. A failed
                // save leaves that setting unchanged.
                mediaHelper.setKeepFile(true);
            }
            setResult(RESULT_OK);
            return true;
        } catch (SQLException e) {
            // On failure no result is set and false is returned, so the caller can stay on the
            // form.
            e.printStackTrace();
            return false;
        }
    }

    public boolean validateRequiredFields(EditText ... fields) {
        EditText focusView = null;

        // Errors from an earlier call are cleared first, so fields fixed since then lose their
        // marker.
        for (EditText field : fields) {
            field.setError(null);
        }

        for (EditText field : fields) {
            // Text holding only spaces counts as empty. Every empty field gets an error, not only
            // the first one.
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.common_field_required));
                if (focusView == null) {
                    focusView = field;
                }
            }
        }

        // The result is true only when no field was empty.
        return focusView == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mediaHelper != null) {
            // The picker sees the result before super, and only when it has been created.
            mediaHelper.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (mediaHelper != null) {
            // Runs before super.onDestroy.
            mediaHelper.cleanUp();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mediaHelper != null) {
            mediaHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
