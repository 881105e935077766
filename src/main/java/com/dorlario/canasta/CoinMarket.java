/*
 * Shows three packs at a time, from either the coin or the diamond product set, and sells them
 * through a PurchaseHelper subclass made in setupPurchase. On creation the helper asks the store
 * for all six product ids; returned details are stored by id in products and the pack buttons are
 * redrawn with prices. A pack click looks up the product for the current tab and launches its
 * purchase. Once the store confirms and the purchase is consumed, the helper's callback adds coins
 * and diamonds to GamePreferences and refreshes the balance. The helper is disconnected on Close
 * and on destroy.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;

import billing.PurchaseData;
import billing.PurchaseHelper;

import java.util.HashMap;
import java.util.List;

import popup2.FreeDiamondPopup;
import popup2.PopupDialog;
import utility.AppUtils;
import utility.GamePreferences;
import utility.PopupType;
import utility.SoundManager;

/**
 * Coin and diamond store. The "IsCoinsStore" extra opens the coin packs (true) or the diamond packs (false), and
 * "showads" asks for an interstitial back on HomeScreen after closing. The packs are priced and bought through
 * PurchaseHelper. The free-diamond popup opened here flies its diamond to img_d and writes txt_d.
 */
public class CoinMarket extends Activity {
    /**
     * Index i of each product array pairs with index i of its amount array and of packButtons, so
     * all four keep three entries in the same order.
     */
    static final String[] COIN_PRODUCTS = {"canastacoinpack1", "canastacoinpack2", "canastacoinpack3"};
    static final long[] COIN_AMOUNTS = {100000L, 600000L, 1500000L};
    static final String[] DIAMOND_PRODUCTS = {"canastadiamondpack1", "canastadiamondpack2", "canastadiamondpack3"};
    static final int[] DIAMOND_AMOUNTS = {10, 60, 150};
    private final int[] packButtons = {R.id.btnPack1, R.id.btnPack2, R.id.btnPack3};

    /**
     * Current tab; showPacks sets it, and buyPack reads it to pick which product set a pack button
     * buys.
     */
    boolean isCoinsStore;
    boolean showAds;
    private long lastClickTime = 0;
    private PurchaseHelper purchaseHelper;
    /** Product data by product id, filled when the store returns the details. */
    private final HashMap<String, PurchaseData> products = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when checkSession has restarted the app, so no layout or billing is set up.
        if (checkSession()) return;
        setContentView(R.layout.activity_coin_market);
        isCoinsStore = getIntent().getBooleanExtra("IsCoinsStore", true);
        showAds = getIntent().getBooleanExtra("showads", false);
        setupViews();
        showPacks(isCoinsStore);
        setupPurchase();
    }

    /**
     * Returns true after finishing the task and starting Splash because the saved process id is
     * set and differs from this process; callers then stop their own work.
     */
    public boolean checkSession() {
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != Process.myPid()) {
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return true;
        }
        return false;
    }

    /**
     * Returns true for a click within 500 ms of the last accepted one; otherwise records the time,
     * plays the click sound and returns false.
     */
    private boolean isDoubleClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
        return false;
    }

    private void setupViews() {
        updateBalances();
        findViewById(R.id.btnTabCoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) showPacks(true);
            }
        });
        findViewById(R.id.btnTabDiamonds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) showPacks(false);
            }
        });
        for (int i = 0; i < packButtons.length; i++) {
            final int index = i;
            findViewById(packButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDoubleClick()) buyPack(index);
                }
            });
        }
        findViewById(R.id.btnFreeDiamond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()) new FreeDiamondPopup(CoinMarket.this);
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // Cleared to null after disconnecting, so the null check in onDestroy skips a
                // second disconnect.
                if (purchaseHelper != null) {
                    purchaseHelper.disconnect();
                    purchaseHelper = null;
                }
                // As from the special offer, an interstitial follows on HomeScreen when showads was set.
                HomeScreen.showInterstitialOnResume = showAds;
                finish();
                overridePendingTransition(0, R.anim.intoright);
            }
        });
    }

    void updateBalances() {
        ((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));
    }

    /** Shows the coin packs or the diamond packs, each with its price once the store has sent it. */
    void showPacks(boolean coins) {
        isCoinsStore = coins;
        findViewById(R.id.btnTabCoins).setSelected(coins);
        findViewById(R.id.btnTabDiamonds).setSelected(!coins);
        for (int i = 0; i < packButtons.length; i++) {
            // Coin labels go through formatCompact; diamond labels join the count, the diamond1
            // string and an added s.
            String label = coins ? AppUtils.formatCompact(false, COIN_AMOUNTS[i]) + getString(R.string.Txt_coins)
                    : DIAMOND_AMOUNTS[i] + getString(R.string.diamond1) + "s";
            // Before the store answers, products is empty and a button shows only its amount; the
            // price line appears when onSkuDetailsResponse calls showPacks again.
            PurchaseData data = products.get(coins ? COIN_PRODUCTS[i] : DIAMOND_PRODUCTS[i]);
            ((TextView) findViewById(packButtons[i])).setText(data == null ? label : label + "\n" + data.getPrice());
        }
    }

    private void setupPurchase() {
        purchaseHelper = new PurchaseHelper() {
            @Override
            public void onSkuDetailsResponse(List<ProductDetails> skuDetailsList) {
                // Details that arrive while the screen is finishing are dropped without storing or
                // redrawing.
                if (isFinishing()) {
                    return;
                }
                for (ProductDetails details : skuDetailsList) {
                    String id = details.getProductId();
                    String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    // Each returned id is matched against both product arrays; a coin pack stores
                    // 0 diamonds and a diamond pack 0 coins, so a grant later adds only one kind.
                    for (int i = 0; i < packButtons.length; i++) {
                        if (id.equals(COIN_PRODUCTS[i])) {
                            products.put(id, new PurchaseData(id, COIN_AMOUNTS[i], price, 0, details));
                        } else if (id.equals(DIAMOND_PRODUCTS[i])) {
                            products.put(id, new PurchaseData(id, 0L, price, DIAMOND_AMOUNTS[i], details));
                        }
                    }
                }
                showPacks(isCoinsStore);
            }

            @Override
            public void onPurchasesUpdated(PurchaseData purchaseData, int quantity) {
                // Amounts scale with the purchase quantity: the 60-diamond pack bought with
                // quantity 2 adds 120 diamonds.
                long coins = purchaseData.getCoins() * quantity;
                int diamonds = purchaseData.getDiamonds() * quantity;
                GamePreferences.setCoins(GamePreferences.getCoins() + coins);
                GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() + diamonds);
                updateBalances();
                // Each pack holds either coins or diamonds, so a positive coin total selects the
                // coin wording.
                showMessage(PopupType.CONGRATS, (coins > 0 ? AppUtils.formatCompact(false, coins) + " Coins" : diamonds + " Diamonds")
                        + " added in your account.");
            }

            @Override
            public void onPurchasesCanceled() {
                showMessage(PopupType.PURCHASEFAILED, getString(R.string._TextUnableToPurchase));
            }

            @Override
            public void onPurchasesAlreadyOwned() {
                // An already-owned result is only logged; nothing is granted or shown.
                Log.d("__PurchaseHelper__", "onPurchasesAlreadyOwned(CoinMarket): ");
            }
        };
        // All six ids go in one query, the three coin ids first and then the three diamond ids.
        String[] ids = new String[COIN_PRODUCTS.length + DIAMOND_PRODUCTS.length];
        System.arraycopy(COIN_PRODUCTS, 0, ids, 0, COIN_PRODUCTS.length);
        System.arraycopy(DIAMOND_PRODUCTS, 0, ids, COIN_PRODUCTS.length, DIAMOND_PRODUCTS.length);
        purchaseHelper.queryProducts(this, ids);
    }

    void buyPack(int index) {
        // Without a network neither a lookup nor a launch happens.
        if (!GamePreferences.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
            return;
        }
        PurchaseData data = products.get(isCoinsStore ? COIN_PRODUCTS[index] : DIAMOND_PRODUCTS[index]);
        // No data means the store has not returned this product, or Close has already cleared the
        // helper.
        if (purchaseHelper == null || data == null) {
            Toast.makeText(this, getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        } else {
            purchaseHelper.launchPurchase(data);
        }
    }

    private void showMessage(PopupType icon, String msg) {
        new PopupDialog(CoinMarket.this, icon, msg, getResources().getString(R.string._TextOK), "", 1).show2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session check and the balance redraw run on every resume, which picks up balance
        // changes made while another screen was on top.
        if (checkSession()) return;
        updateBalances();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection here unless Close has already done so.
        if (purchaseHelper != null) {
            purchaseHelper.disconnect();
            purchaseHelper = null;
        }
    }
}
