/* Stand-in for Play Billing's PurchasesUpdatedListener (see BillingClient stand-in); purchases is null on cancel. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
