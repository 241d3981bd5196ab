/*
 * Checks the first start: the greeting title shows with the privacy policy dialog over it.
 * Accepting stores the flag, closes the dialog and keeps the activity running; declining finishes
 * the activity and stores nothing.
 */
package com.sytefen.android;

import android.app.Dialog;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.sytefen.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, and the privacy policy that stands before every screen. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsGreetingAndPolicyAcceptingStoresIt() {
        MainActivity activity = startMain();

        TextView title = activity.findViewById(R.id.overview_title);
        assertEquals(context.getString(R.string.nav_welcome), title.getText().toString());
        // The policy dialog is the latest dialog because it opens at start, before any other
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_dialog_accept).performClick();
        idle();
        assertTrue(AppPreferences.getInstance(context).isPrivacyPolicyAccepted());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void decliningThePolicyClosesTheApp() {
        MainActivity activity = startMain();

        // Declining needs no further step: the activity is finishing after a single idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_decline).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getInstance(context).isPrivacyPolicyAccepted());
    }
}
