/* Stand-in for Play Billing's Purchase: a bought product, its quantity and token (see BillingClient stand-in). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final int quantity;
    private final String purchaseToken;

    Purchase(String productId, int quantity, String purchaseToken) {
        this.productId = productId;
        this.quantity = quantity;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * This stub always returns PURCHASED; on Play Billing a purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
