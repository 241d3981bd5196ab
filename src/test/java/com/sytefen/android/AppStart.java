/*
 * Starts the app under Robolectric the way the launcher would. It renders the top screen, and any
 * dialog over it, to PNG files and prints each visible text. start finds the launcher activity
 * from the manifest, drives it to a visible state and lets queued main-thread work run. It then
 * hands each window's root view to show, which draws the view and walks its tree through
 * printTexts.
 */
package com.sytefen.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part, not a test of the suite: Robolectric starts the app as Android
 * would, through the manifest (App, then the launcher activity), saves pictures of what is shown
 * to target/ and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the launch intent, so whichever activity the manifest
        // marks as launcher is the one started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, which gives the decor view the size the bitmap needs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs work posted to the main thread, such as fragment commits, before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "target/start.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            show(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void show(View root, String picture) throws Exception {
        // Both sides must be above zero, so show needs a view that has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        System.out.println("(picture: " + picture + ")");
    }

    private static void printTexts(View view) {
        // Hidden subtrees, INVISIBLE or GONE, are skipped whole, so only texts a user could see
        // are printed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
