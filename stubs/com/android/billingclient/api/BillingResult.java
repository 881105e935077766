/* Stand-in for Play Billing's BillingResult: the response code of a billing call (see BillingClient stand-in). */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
