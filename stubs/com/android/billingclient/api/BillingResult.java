// Stand-in for Google Play Billing (4.x API); see README.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    /**
     * Carries no debug message, unlike the library's BillingResult.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
