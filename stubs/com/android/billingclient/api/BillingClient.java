// Stand-in for the billing library's BillingClient (the library is not on Maven Central).
// It answers unpaid: the flow buys nothing, and it holds only purchases that a test adds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final List<Purchase> heldPurchases = new ArrayList<Purchase>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test hook: the purchase is held and answered by queryPurchases. */
    public static void addPurchaseForTest(Purchase purchase) {
        heldPurchases.add(purchase);
    }

    /** Test hook: forgets every held purchase. */
    public static void clearPurchasesForTest() {
        heldPurchases.clear();
    }

    /**
     * Reports setup success at once on the caller's thread; the billing library binds to the store
     * service and reports its outcome later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(0));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers at once with details for every requested SKU, even unknown ones; the billing library
     * asks the store and lists only products it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skus) list.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(new BillingResult(0), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // 3 is BILLING_UNAVAILABLE: nothing is bought.
        BillingResult result = new BillingResult(3);
        if (listener != null) listener.onPurchasesUpdated(result, null);
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>(heldPurchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : heldPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(0));
    }
}
