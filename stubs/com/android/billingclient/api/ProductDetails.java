/* Stand-in for Play Billing's ProductDetails: a one-time product with its price (see BillingClient stand-in). */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, long priceMicros) {
        this.productId = productId;
        this.productType = productType;
        // Always formats US dollars from the micros, e.g. 4_990_000 gives $4.99, whatever the
        // device locale.
        this.offer = new OneTimePurchaseOfferDetails(NumberFormat.getCurrencyInstance(Locale.US).format(priceMicros / 1_000_000.0));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
