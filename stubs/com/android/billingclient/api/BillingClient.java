/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served by Maven Central).
 * It plays an unpaid device: it connects, hands out the products below with their prices, and every purchase flow
 * ends as cancelled by the user, so nothing is granted. Only a test may call setGrantsForTest(true); a purchase flow
 * then ends with the product purchased once, and the app's own granting path runs. Results come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** The in-app products of this app as the store lists them: product id, price in micros of US dollars. */
    private static final Map<String, Long> STORE_PRICES = new HashMap<>();
    static {
        STORE_PRICES.put("canastaspecialoffer", 4_990_000L);
        STORE_PRICES.put("canastaremoveads", 2_990_000L);
        STORE_PRICES.put("canastacoinpack1", 990_000L);
        STORE_PRICES.put("canastacoinpack2", 4_990_000L);
        STORE_PRICES.put("canastacoinpack3", 9_990_000L);
        STORE_PRICES.put("canastadiamondpack1", 990_000L);
        STORE_PRICES.put("canastadiamondpack2", 4_990_000L);
        STORE_PRICES.put("canastadiamondpack3", 9_990_000L);
    }

    private static boolean grantsForTest;
    private static int purchaseCount;

    /** For tests only: true makes each purchase flow end with the product bought; false (the default) cancels it. */
    public static void setGrantsForTest(boolean grants) {
        grantsForTest = grants;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            Long micros = STORE_PRICES.get(product.getProductId());
            if (micros != null) {
                found.add(new ProductDetails(product.getProductId(), product.getProductType(), micros));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        final boolean granted = grantsForTest;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                if (granted) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(new Purchase(details.getProductId(), 1, "token-" + (++purchaseCount)));
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }
}
