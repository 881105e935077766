/*
 * Wraps one Play Billing client for a single screen, which subclasses it and supplies the four
 * callbacks. queryProducts must run first: it builds the client with a purchase listener,
 * connects, and once setup succeeds asks for the in-app product details, which reach
 * onSkuDetailsResponse. launchPurchase records the product in the launched map before opening the
 * store flow. When the purchase listener later reports that product, handlePurchase finds its
 * PurchaseData, consumes the purchase and passes it with its quantity to onPurchasesUpdated.
 * disconnect ends the connection when the screen is done with it.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Talks to Play Billing for one screen: connects, loads the details of the given products, launches a purchase and
 * hands a bought product back with its quantity once it is consumed. All callbacks come on the main thread.
 */
public abstract class PurchaseHelper {
    /**
     * Built by queryProducts and null until then, so launchPurchase needs queryProducts to have
     * run first, and disconnect checks for null.
     */
    private BillingClient billingClient;
    /**
     * The screen passed to queryProducts; launchBillingFlow opens the store flow over it.
     */
    private Activity activity;
    /** Products whose purchase was launched, by product id, so a bought product is handed back with its data. */
    private final HashMap<String, PurchaseData> launched = new HashMap<>();

    /**
     * Called with the details list only when the query answers OK; on any other code no callback
     * is made.
     */
    public abstract void onSkuDetailsResponse(List<ProductDetails> skuDetailsList);

    /**
     * Called only after a bought product has been consumed; quantity is the purchase's own count,
     * so a pack granting 100000 coins per unit and bought with quantity 3 is reported once with 3.
     */
    public abstract void onPurchasesUpdated(PurchaseData purchaseData, int quantity);

    /**
     * Receives every purchase result that is neither OK-with-purchases nor already-owned, which
     * covers a user cancel as well as any error code.
     */
    public abstract void onPurchasesCanceled();

    public abstract void onPurchasesAlreadyOwned();

    public void queryProducts(Activity activity, final String[] productIds) {
        this.activity = activity;
        // This listener receives every purchase update the store reports to this client, not only
        // those started by launchPurchase.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int code = billingResult.getResponseCode();
                // An OK code with a null purchase list falls through to onPurchasesCanceled, as
                // does every code other than ITEM_ALREADY_OWNED.
                if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    onPurchasesAlreadyOwned();
                } else {
                    onPurchasesCanceled();
                }
            }
        }).enablePendingPurchases().build();

        // The product query waits for setup; a failed setup is only logged, so
        // onSkuDetailsResponse never fires and the screen keeps no product data.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d("__PurchaseHelper__", "onBillingSetupFinished: " + billingResult.getResponseCode());
                    return;
                }
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Each id becomes one INAPP (one-time) product, and all of them go out in a single
                // query.
                for (String id : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    onSkuDetailsResponse(productDetailsList);
                                }
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the client is not reconnected here.
                Log.d("__PurchaseHelper__", "onBillingServiceDisconnected: ");
            }
        });
    }

    public void launchPurchase(PurchaseData purchaseData) {
        // Stored before the flow opens, keyed by product id, so the listener can map the purchase
        // back; launching the same id again replaces the entry.
        launched.put(purchaseData.getProductId(), purchaseData);
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(purchaseData.getProductDetails()).build());
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
    }

    /** A bought product is consumed (so it can be bought again) and granted once the store confirms it. */
    private void handlePurchase(final Purchase purchase) {
        // Only the first product id of the purchase is looked up; a product never launched through
        // this helper finds null.
        final PurchaseData purchaseData = launched.get(purchase.getProducts().get(0));
        // Pending purchases and purchases not launched here are neither consumed nor granted.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchaseData == null) {
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Granting waits for a successful consume, so a failed consume grants
                        // nothing here.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onPurchasesUpdated(purchaseData, purchase.getQuantity());
                        }
                    }
                });
    }

    /**
     * Does nothing when queryProducts never built the client.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
