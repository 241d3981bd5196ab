/*
 * Keeps activities in portrait and, until the privacy policy is accepted, shows the policy dialog
 * each time an activity is created. If the user declines, the activity, or on newer systems its
 * whole task stack, is closed. Subclasses can also call setupStatusBar to give a placeholder view
 * the height of the system status bar.
 */
package app.activity;

import android.content.pm.ActivityInfo;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;
import app.ui.dialog.PrivacyPolicyDialog;
import app.util.FormatUtils;

import com.sytefen.android.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The check runs on every onCreate of every subclass, including recreation after rotation
        // or process restart.
        if (!AppPreferences.getInstance(this).isPrivacyPolicyAccepted()) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, this::finishIfNotGranted);
            dialog.show();
        }
    }

    private void finishIfNotGranted(boolean granted) {
        if (!granted) {
            // finishAffinity needs API 16 and also closes the activities below this one with the
            // same affinity. Older systems can only finish this activity.
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
    }

    public void setupStatusBar(View root) {
        if (FormatUtils.isLollipopOrLater()) {
            View statusBar = root.findViewById(R.id.status_bar_bg);
            // Layouts without a status_bar_bg view are left untouched.
            if (statusBar == null) {
                return;
            }
            statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            // The placeholder takes exactly the status bar height, so content laid out below it
            // starts under the bar.
            params.height = FormatUtils.getStatusBarHeight(getApplicationContext());
            statusBar.setLayoutParams(params);
        }
    }

}
