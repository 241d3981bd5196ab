package app.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.sync.a_2;
import app.sync.e_2;
import app.sync.g;
import app.sync.h;
import app.sync.i;
import app.sync.m;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles one-time in-app purchases and reports results through BillingListener.
 */
public class BillingManager {
    
    public interface BillingListener {
        void onSkusPurchased(String... skus);
        void showMessage(String text);
    }
    
    public BillingListener listener;
    public final e_2 billingClient;
    private final AtomicInteger reconnectMilliseconds = new AtomicInteger(0);

    /**
     * Hands the String[] in msg.obj to the listener on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.onSkusPurchased((String[]) msg.obj);
        }
    };
    
    public BillingManager(Context ctx, BillingListener listener) {
        this.listener = listener;
        e_2.a_2 builder = e_2.d(ctx);
        builder.c((i, list) -> onPurchasesUpdated(i, list));
        builder.b();
        billingClient = builder.a();
        
        billingClient.g(new g() {
            @Override
            public void a(i billingResult) {
                // Only a zero from b() leads to queryPurchases. Any other result goes to logError.
                if (billingResult.b() == 0) {
                    queryPurchases();
                } else {
                    logError("onBillingSetupFinished", billingResult);
                }
            }

            @Override
            public void b() {
                // Connection lost: connect again with the same listener
                billingClient.g(this);
            }
        });
    }

    public final void queryPurchases() {
        billingClient.e(
                "inapp",
                (billingResult, purchasesList) -> onPurchasesQueried(billingResult, purchasesList)
        );
    }

    private void onPurchasesQueried(i billingResult, List<Purchase> purchases) {
        if (billingResult.b() != 0)
            logError("loadAndUpdatePurchasesResult", billingResult);
        else if (purchases != null && !purchases.isEmpty()) {
            handleQueriedPurchases();
        }
    }

    public final void handleQueriedPurchases() {}

    /**
     * Runs only when e() returns false, and the outcome goes to onAcknowledged.
     */
    public final void acknowledgeIfNeeded(Purchase purchase) {
        if (!purchase.e()) {
            purchase.b();
            a_2.a_3 paramsBuilder = a_2.b();
            paramsBuilder.b(purchase.c());
            a_2 acknowledgePurchaseParams = paramsBuilder.a();
            billingClient.a(
                    acknowledgePurchaseParams,
                    result -> onAcknowledged(result));
        }
    }

    private void onAcknowledged(i billingResult) {
        if (billingResult.b() != 0)
            logError("acknowledgePurchase", billingResult);
    }

    public void launchInAppPurchase(Activity activity, String sku) {
        launchBillingFlow(activity, sku, "inapp");
    }

    /**
     * The details of the single sku are queried first. The flow itself starts only from
     * onSkuDetailsResult.
     */
    public final void launchBillingFlow(Activity activity, String sku, String type) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        //Query SkuDetails
        m.a_2 paramsBuilder = m.c();
        paramsBuilder.b(skuList);
        paramsBuilder.c(type);

        billingClient.f(paramsBuilder.a(), (billingResult, skuDetailsList) -> onSkuDetailsResult(activity, billingResult, skuDetailsList));
    }

    private void onSkuDetailsResult(Activity activity, i billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.b() != 0) {
            logError("QuerySkuDetailsAsync", billingResult);
            // Failures are both logged and shown to the user, and an empty result gets its own
            // message.
            listener.showMessage("Failure! Reason: " + billingResult.a());
        } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            listener.showMessage("Purchase list is empty");
        } else {
            //Launch the billing flow
            h.a_2 flowBuilder = h.a();
            // Only the first details are used, since the query names one sku.
            flowBuilder.b(skuDetailsList.get(0));
            h billingParams = flowBuilder.a();
            i b = billingClient.c(activity, billingParams);
            if (b.b() != 0) {
                listener.showMessage("Failure show billing flow :C");
            }
        }
    }

    /**
     * A non-zero code from b() is logged. A zero with no purchases only writes to the debug log.
     */
    private void onPurchasesUpdated(i billingResult, List<Purchase> purchases) {
        if (billingResult.b() == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                handlePurchases(purchases);
            } else Log.d("TAG", "purchasesUpdatedListener: Can't update purchases because is empty");
        } else {
            logError("purchasesUpdatedListener", billingResult);
        }
    }

    /**
     * A do-nothing listener is swapped in so callbacks still arriving after disconnecting, the
     * handler's included, never reach the old listener.
     */
    public void disconnect() {
        listener = new BillingListener() {
            @Override public void onSkusPurchased(String... skus) {}
            @Override public void showMessage(String text) {}
        };
        billingClient.b();
    }

    /**
     * Every purchase goes to acknowledgeIfNeeded. The listener is called only when skuList has
     * entries.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            acknowledgeIfNeeded(purchase);
        }
        if (!skuList.isEmpty()) {
            listener.onSkusPurchased(skuList.toArray(new String[]{}));
        }
    }

    public final void logError(String label, i billingResult) {

    }
}
