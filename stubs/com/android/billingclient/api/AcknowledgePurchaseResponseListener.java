// Stand-in for the billing library's AcknowledgePurchaseResponseListener (the library is not on Maven Central).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
