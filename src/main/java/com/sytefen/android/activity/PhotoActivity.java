/*
 * A single-image viewer: the toolbar gets an up arrow and the title from the intent, and the image
 * path is loaded into the photo view with a placeholder drawable. Tapping up closes the screen.
 */
package com.sytefen.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.activity.BaseActivity;
import app.data.PhotoPicker;

import com.sytefen.android.R;

/**
 * Shows one image, whose file path comes in the "image" extra, under the "title" extra.
 */
public class PhotoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        setupStatusBar(findViewById(android.R.id.content));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));

        PhotoPicker.loadImage((ImageView) findViewById(R.id.photo_image), getIntent().getStringExtra("image"), R.drawable.placeholder_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes this screen and returns to whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
