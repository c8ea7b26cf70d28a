// Stand-in for the billing library's Purchase (the library is not on Maven Central).
// Its fields are read from the purchase JSON; getPurchaseState returns "purchaseState" as written.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Parses one purchase's JSON once, in the constructor, and each getter returns the value read
 * there.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final String developerPayload;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        sku = json.optString("productId");
        purchaseState = json.optInt("purchaseState");
        acknowledged = json.optBoolean("acknowledged");
        purchaseToken = json.optString("purchaseToken");
        developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
