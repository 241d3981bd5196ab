package com.sytefen.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseEntityActivity;
import app.data.UserSession;
import app.prefs.AppPreferences;

import com.android.billingclient.api.BillingClient;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets a fresh App (database helper, preferences, session and
 * the billing stand-in's owned purchases are let go after it), and helpers that start the screens
 * as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void setUpApp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() throws Exception {
        HelperFactory.releaseDbHelper();
        AppPreferences.instance = null;
        UserSession.instance = null;
        BillingClient.OWNED_PURCHASES.clear();
        // FileProvider keeps the folders it resolved at its first use, and each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The privacy policy accepted and a user with name, hair colour and texture logged in. */
    protected User logIn(String name) throws Exception {
        AppPreferences.getInstance(context).acceptPrivacyPolicy();
        User user = new User();
        user.setName(name);
        user.setHairColor(1);
        user.setHairTexture(2);
        user.setImagePath("");
        HelperFactory.getDbHelper().getUserDao().create(user);
        UserSession.getInstance(context).setUser(user);
        return user;
    }

    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens a section as the drawer or an overview tile does and returns its fragment. */
    protected Fragment openSection(MainActivity activity, int section) {
        activity.openSection(section);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A small picture in the media store, as the gallery hands it back. */
    protected Uri galleryImage(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(BaseEntityActivity.getPathFromUri(context, uri));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
