/*
 * Wraps the Play Billing client for purchases of the "inapp" type. The constructor connects at
 * once; when setup reports a zero response code, it queries owned purchases. Purchases from that
 * query and from the purchase listener both pass through handlePurchases, which starts
 * acknowledgement where needed and reports every SKU to the listener in one call.
 * launchInAppPurchase first fetches the SKU details and then starts the purchase screen with the
 * first result. disconnect swaps in a do-nothing listener before ending the connection.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingManager {
    
    /**
     * Callbacks for the owner of the manager: purchased SKUs, and short messages meant for the
     * user.
     */
    public interface BillingListener {
        void onSkusPurchased(String... skus);
        void showMessage(String text);
    }
    
    /**
     * The field is not final so disconnect can replace it. Callbacks read it when they run, not
     * when they were registered.
     */
    public BillingListener listener;
    public final BillingClient billingClient;
    private final AtomicInteger reconnectMilliseconds = new AtomicInteger(0);

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.onSkusPurchased((String[]) msg.obj);
        }
    };
    
    public BillingManager(Context ctx, BillingListener listener) {
        this.listener = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(ctx);
        // Results of a launched purchase flow arrive here and are handled in onPurchasesUpdated.
        builder.setListener((i, list) -> onPurchasesUpdated(i, list));
        builder.enablePendingPurchases();
        billingClient = builder.build();
        
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a zero from getResponseCode() leads to queryPurchases. Any other result goes to logError.
                if (billingResult.getResponseCode() == 0) {
                    queryPurchases();
                } else {
                    logError("onBillingSetupFinished", billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Connection lost: connect again with the same listener
                billingClient.startConnection(this);
            }
        });
    }

    public final void queryPurchases() {
        // Runs asynchronously; the owned purchases arrive later in onPurchasesQueried.
        billingClient.queryPurchasesAsync(
                "inapp",
                (billingResult, purchasesList) -> onPurchasesQueried(billingResult, purchasesList)
        );
    }

    private void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
        // A non-zero code is passed to logError. A null or empty list is dropped, so the listener
        // hears nothing when nothing is owned.
        if (billingResult.getResponseCode() != 0)
            logError("loadAndUpdatePurchasesResult", billingResult);
        else if (purchases != null && !purchases.isEmpty()) {
            handleQueriedPurchases(purchases);
        }
    }

    public final void handleQueriedPurchases(List<Purchase> purchases) {
        handlePurchases(purchases);
    }

    /**
     * Runs only when isAcknowledged() returns false, and the outcome goes to onAcknowledged.
     */
    public final void acknowledgeIfNeeded(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            purchase.getPurchaseState();
            AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
            // The purchase token alone identifies which purchase is acknowledged.
            paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();
            billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    result -> onAcknowledged(result));
        }
    }

    private void onAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() != 0)
            logError("acknowledgePurchase", billingResult);
    }

    public void launchInAppPurchase(Activity activity, String sku) {
        launchBillingFlow(activity, sku, "inapp");
    }

    public final void launchBillingFlow(Activity activity, String sku, String type) {
        // A one-element SKU list is queried with the given type; launchInAppPurchase passes
        // "inapp".
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        //Query SkuDetails
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList);
        paramsBuilder.setType(type);

        billingClient.querySkuDetailsAsync(paramsBuilder.build(), (billingResult, skuDetailsList) -> onSkuDetailsResult(activity, billingResult, skuDetailsList));
    }

    private void onSkuDetailsResult(Activity activity, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // There are three outcomes. A non-zero code shows the debug message, an empty detail list
        // shows a fixed message, and otherwise the purchase screen is launched.
        if (billingResult.getResponseCode() != 0) {
            logError("QuerySkuDetailsAsync", billingResult);
            listener.showMessage("Failure! Reason: " + billingResult.getDebugMessage());
        } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            listener.showMessage("Purchase list is empty");
        } else {
            //Launch the billing flow
            BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
            // Only one SKU was asked for, so only the first detail entry is used.
            flowBuilder.setSkuDetails(skuDetailsList.get(0));
            BillingFlowParams billingParams = flowBuilder.build();
            BillingResult b = billingClient.launchBillingFlow(activity, billingParams);
            // A non-zero launch result is only reported to the listener. After a successful
            // launch, the purchase outcome arrives later through onPurchasesUpdated.
            if (b.getResponseCode() != 0) {
                listener.showMessage("Failure show billing flow :C");
            }
        }
    }

    /**
     * A non-zero code from getResponseCode() is logged. A zero with no purchases only writes to the debug log.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                handlePurchases(purchases);
            } else Log.d("TAG", "purchasesUpdatedListener: Can't update purchases because is empty");
        } else {
            logError("purchasesUpdatedListener", billingResult);
        }
    }

    public void disconnect() {
        // A no-op listener, rather than null, lets callbacks that arrive after disconnect call it
        // without a null check.
        listener = new BillingListener() {
            @Override public void onSkusPurchased(String... skus) {}
            @Override public void showMessage(String text) {}
        };
        billingClient.endConnection();
    }

    /**
     * For example, purchases with SKUs [a] and [b, c] give a single onSkusPurchased(a, b, c) call.
     * Acknowledgement is started for each purchase but not awaited, so the listener can run before
     * it completes.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            acknowledgeIfNeeded(purchase);
            skuList.addAll(purchase.getSkus());
        }
        // No callback is made when the purchases carried no SKUs.
        if (!skuList.isEmpty()) {
            listener.onSkusPurchased(skuList.toArray(new String[]{}));
        }
    }

    public final void logError(String label, BillingResult billingResult) {

    }
}
