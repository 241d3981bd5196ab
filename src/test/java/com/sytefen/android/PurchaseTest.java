/*
 * Drives the in-app purchase flow through the real screens under Robolectric. Each locked feature
 * opens a buy dialog whose fragment tag is its product id followed by ".dialog". Confirming that
 * dialog shows the store's answer as a toast. The first test sends every dialog through buy, which
 * expects exactly one new toast and nothing stored. The second test fills
 * BillingClient.OWNED_PURCHASES before startMain, so the app's start-up query finds those products
 * already owned.
 */
package com.sytefen.android;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dashboard.LengthFragment;
import app.prefs.AppPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sytefen.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buy dialogs, the store's answer, recorded and restored purchases. */
public class PurchaseTest extends AppTest {

    /**
     * Product ids; buy and the second test build each dialog tag from them as id + ".dialog".
     */
    private static final String NO_ADS = "com.sytefen.android.noads";
    private static final String CHARTS = "com.sytefen.android.charts";
    private static final String EXPENSES = "com.sytefen.android.expenses";

    // Drawer's "Remove ads", the length screen's charts and the locked expenses tile open buy dialogs; buying shows the store's answer.
    @Test
    public void buyDialogsAskTheStoreAndShowItsAnswer() throws Exception {
        logIn("Anna");
        MainActivity main = startMain();
        // Position 3 of the drawer's secondary list opens the no-ads dialog, which is hosted on
        // the activity's own fragment manager.
        main.navigationView.secondaryList.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        buy(main.getSupportFragmentManager(), NO_ADS);
        // A failed purchase leaves the user on section 0.
        assertEquals(0, main.currentSection);

        // Section 1 is the length screen; its padlock shows while the charts product is not owned.
        LengthFragment length = (LengthFragment) openSection(main, 1);
        assertEquals(View.VISIBLE, length.chartsPadlock.getVisibility());
        length.charts.performClick();
        idle();
        // The charts dialog is added by the length fragment, so it is looked up in that fragment's
        // child manager, not the activity's.
        buy(length.getChildFragmentManager(), CHARTS);

        // The locked expenses tile belongs to the fragment in content_frame, so its dialog sits in
        // that fragment's child manager.
        openSection(main, 0).getView().findViewById(R.id.overview_item_expenses_locked).performClick();
        idle();
        buy(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager(), EXPENSES);
        // Drawer item 6 asks for the same expenses product, but its dialog is hosted on the
        // activity's manager.
        main.onItemSelected(6);
        idle();
        buy(main.getSupportFragmentManager(), EXPENSES);
        assertEquals(0, main.currentSection);
        // Only successful purchases are recorded, so after these failures the stored list is still
        // empty.
        assertTrue(AppPreferences.getInstance(context).getPurchases().isEmpty());
    }

    // Purchases the store reports as owned are restored at start: charts and expenses unlock, the ad slot and
    // "Remove ads" go, once on a later start too.
    @Test
    public void ownedPurchasesAreRestoredAtStart() throws Exception {
        logIn("Anna");
        // Each owned entry has its own token and the PURCHASED state; they must be in the list
        // before startMain reads it.
        BillingClient.OWNED_PURCHASES.add(new Purchase(NO_ADS, "t1", Purchase.PurchaseState.PURCHASED));
        BillingClient.OWNED_PURCHASES.add(new Purchase(EXPENSES, "t2", Purchase.PurchaseState.PURCHASED));
        BillingClient.OWNED_PURCHASES.add(new Purchase(CHARTS, "t3", Purchase.PurchaseState.PURCHASED));
        MainActivity main = startMain();
        assertEquals(3, AppPreferences.getInstance(context).getPurchases().size());
        // Restoring a purchase acknowledges it with the store, as well as storing all three
        // locally.
        assertTrue(BillingClient.OWNED_PURCHASES.get(0).isAcknowledged());
        // With no-ads owned the secondary drawer has 3 rows, so the position-3 entry used in the
        // first test is gone.
        assertEquals(3, main.navigationView.secondaryAdapter.getItemCount());
        assertNull(main.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.overview_item_expenses).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.overview_item_expenses_locked).getVisibility());
        LengthFragment length = (LengthFragment) openSection(main, 1);
        assertEquals(View.GONE, length.chartsPadlock.getVisibility());
        length.charts.performClick();
        idle();
        // Once charts is owned, clicking it opens no buy dialog.
        assertNull(length.getChildFragmentManager().findFragmentByTag(CHARTS + ".dialog"));

        MainActivity again = startMain();
        assertEquals(3, again.navigationView.secondaryAdapter.getItemCount());
        assertNull(again.findViewById(R.id.adView));
    }

    /**
     * The dialog must already be shown and the looper idled, otherwise the tag lookup returns null
     * and the cast or click fails. The toast count is read before the click, so the check means
     * exactly one new toast. A null getDialog after the click shows the dialog was dismissed.
     */
    private static void buy(FragmentManager manager, String sku) {
        int toasts = ShadowToast.shownToastCount();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(sku + ".dialog");
        dialog.getDialog().findViewById(R.id.dialog_buy_ok).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Under Robolectric the billing service is unavailable, so every purchase attempt ends
        // with this failure text.
        assertEquals("Failure! Reason: Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog.getDialog());
    }
}
