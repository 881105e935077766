/*
 * Full-screen activity that sells one in-app product and grants coins and diamonds when it is
 * bought. onCreate reads the caller's showads and Home extras, may show an interstitial, sizes the
 * views, and starts a product query whose reply stores the purchase data and shows the price.
 * Tapping the price or the purchase image launches the purchase once that data exists, and the
 * billing callbacks then credit the player. The close button or onDestroy disconnects the billing
 * helper, and the back key is ignored, so the close button is the only path here that finishes the
 * activity.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;

import popup2.PopupDialog;

import app.notification.NotificationToaster;

import billing.PurchaseData;
import billing.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import utility.AppUtils;
import utility.GamePreferences;
import utility.PopupType;
import utility.SoundManager;

public class SpecialOffer extends Activity {
    /**
     * Copied from the Home extra, 0 when absent; it is read only by the close handler.
     */
    int fromScreen;
    /**
     * Null until the product query returns a non-empty list, which keeps purchaseOffer from
     * launching a purchase before a price is known.
     */
    private PurchaseData purchaseDetails;
    /**
     * Nulled after a successful disconnect, so a later close or onDestroy skips it.
     */
    private PurchaseHelper purchaseHelper;
    boolean initialized = false;
    boolean showAds;

    /**
     * Shared by the close and purchase handlers, so a tap on either within 500 ms of the last
     * accepted tap on either is ignored.
     */
    private long lastClickTime = 0;

    private void layoutViews() {
        // ================================= Close Button =================================
        int h = scaleToScreen(63);
        View child = findViewById(R.id.btnClose);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = (h * 60) / 63;
        layoutParams.topMargin = (h * 20) / 63;
        layoutParams.rightMargin = (h * -10) / 63;

        // ================================= Image =================================
        h = scaleToScreen(358);
        child = findViewById(R.id.frm_special_img);
        layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        layoutParams.height = h;
        // Keeps the image's 463:358 aspect ratio whatever the scaled height.
        layoutParams.width = (h * 463) / 358;

        // ================================= Amount =================================

        TextView textView = findViewById(R.id.txt_amount);
        h = scaleToScreen(36);
        layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = (h * 91) / 36;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToScreen(15));
        textView.setTypeface(AppUtils.typeface);

        textView.setPadding(0, 0, 0, scaleToScreen(3));

        // ================================= Purchase =================================

        h = scaleToScreen(130);
        child = findViewById(R.id.purchase);
        layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = (h * 240) / 130;
        layoutParams.topMargin = (h * 10) / 130;

        // The price label and the purchase image both launch the same purchase.
        findViewById(R.id.txt_amount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOffer();
            }
        });
        findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOffer();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                // The helper is disconnected here, before finish, and nulled so onDestroy skips
                // it.
                try {
                    if (purchaseHelper != null) {
                        purchaseHelper.disconnect();
                        purchaseHelper = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A fromScreen of 1 (the "Home" extra) asks HomeScreen to recheck offers. Other
                // callers get showInterstitialOnResume, which is set only when showads was true.
                if (fromScreen == 1) {
                    HomeScreen.checkLowCoins = true;
                } else {
                    HomeScreen.showInterstitialOnResume = false;

                    if (initialized && showAds) {
                        HomeScreen.showInterstitialOnResume = true;
                    }
                }

                finish();
                // No enter animation is used; the closing screen leaves with the out_updownanim
                // exit animation.
                overridePendingTransition(0, R.anim.out_updownanim);

            }
        });
    }

    private void showMessage(PopupType icon, String msg) {
        // Shows a one-button dialog with the OK label, used for the purchase result and the cancel
        // alert.
        new PopupDialog(SpecialOffer.this, icon, msg, getResources().getString(R.string._TextOK), "", 1).show2();
    }

    /**
     * Converts a design size using the screen width over the adjusted height, multiplying first so
     * the integer division loses less. For example, a width of 1920 and an adjusted height of 720
     * turn 36 into 96.
     */
    private int scaleToScreen(int dp) {
        return (AppUtils.getInstance().screenWidth * dp) / (AppUtils.getInstance().getAdjustedHeight());
    }


    /**
     * Builds the billing helper with its callbacks and asks for the details of the single product;
     * the reply comes later through onSkuDetailsResponse.
     */
    private void setupPurchase() {
        purchaseHelper = null;


        purchaseHelper = new PurchaseHelper() {
            @Override
            public void onSkuDetailsResponse(List<ProductDetails> skuDetailsList) {
                // Results can arrive after the screen has started closing, and the views are then
                // left untouched; an empty list leaves the offer unpriced.
                if (isFinishing() || skuDetailsList.isEmpty()) {
                    return;
                }

                Log.d("__PurchaseHelper__", "onSkuDetailsResponse(Popup_Purchase_share): -------->  ");
                // Uses the last entry of the list.
                ProductDetails skuDetails = skuDetailsList.get(skuDetailsList.size() - 1);
                String productBasePlanId = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                purchaseDetails = new PurchaseData("canastaspecialoffer", 2500000L, productBasePlanId, 0, skuDetails);
                TextView textView = findViewById(R.id.txt_amount);
                textView.setText(String.valueOf(purchaseDetails.getPrice()));
            }

            @Override
            public void onPurchasesUpdated(PurchaseData purchaseData, int quantity) {
                Log.d("__PurchaseHelper__", "onPurchasesUpdated(RemoveAds): ");
                // Grants scale with quantity: getCoins() × quantity is added through
                // setCoins, plus 25 diamonds per unit, so a quantity of 2 adds 50
                // diamonds.
                GamePreferences.setTutorialShown(true);
                GamePreferences.setCoins(GamePreferences.getCoins() + (purchaseData.getCoins() * quantity));// user coins
                GamePreferences.setDiamondCount(GamePreferences.getDiamondCount() + (25 * quantity));// user Diamonds

                ArrayList<String> list = new ArrayList<String>();
                showMessage(PopupType.CONGRATS, AppUtils.formatCompact(false, purchaseData.getCoins() * quantity)
                        + " Coins and " + AppUtils.formatCompact(false, 25 * quantity) + " Diamonds added in your account. Enjoy Ad Free Gameplay.");
                // When updating the diamond progress returns true, a notification toaster is built
                // with one entry: "a-" followed by the ac_txt_19 string.
                if (GamePreferences.updateDiamondProgress(GamePreferences.getDiamondProgress() + 1)) {
                    NotificationToaster t = new NotificationToaster(SpecialOffer.this, null, new ArrayList<String>() {
                        {
                            add("a-" + getResources().getString(R.string.ac_txt_19));
                        }
                    });
                }
            }

            @Override
            public void onPurchasesCanceled() {
                Log.d("__PurchaseHelper__", "onPurchasesCanceled(RemoveAds): ");
                // A cancel shows the unable-to-purchase alert, while an already-owned result below
                // only logs.
                showMessage(PopupType.ALERT, getResources().getString(R.string._TextUnableToPurchase));
            }

            @Override
            public void onPurchasesAlreadyOwned() {
                Log.d("__PurchaseHelper__", "onPurchasesAlreadyOwned(RemoveAds): ");
            }
        };
        purchaseHelper.queryProducts(this, new String[]{"canastaspecialoffer"});
    }

    void purchaseOffer() {
        // Ignores the tap if any accepted tap came less than 500 ms ago, then plays the click
        // sound; taps rejected by the network check still update lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
        if (!GamePreferences.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
            return;
        }

        // Until the product query has filled purchaseDetails, or after the helper is disconnected,
        // the tap only shows a generic error toast.
        if (purchaseHelper == null || purchaseDetails == null || purchaseDetails.getProductDetails() == null)
            Toast.makeText(this, getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        else if (purchaseHelper != null) {
            purchaseHelper.launchPurchase(purchaseDetails);

        }

    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and, on API 28 and up, keeps
     * content out of display cutouts. It is called from onCreate and again from onResume so the
     * flags are restored when the activity returns.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // When the bars reappear the fullscreen bit is clear, so the listener reapplies the
            // same flags and cutout mode.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // The system bars are visible.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                        if (Build.VERSION.SDK_INT >= 28) {
                            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }

            });
        }
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate and setContentView so the inflated
        // layout picks it up; only API 26 and API 19 to 20 get an extra style.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Transparen11, true);
        } else if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            getTheme().applyStyle(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer);
        // Both extras fall back to defaults when absent: showads to false and Home to 0.
        showAds = getIntent().getBooleanExtra("showads", false);
        fromScreen = getIntent().getIntExtra("Home", 0);
        // Read below and later by the close handler together with showAds.
        initialized = true;
        HomeScreen.showInterstitialOnResume = false;
        if (initialized && showAds) {
            HomeScreen.showInterstitialOnResume = true;
        }
        // An interstitial is shown on opening only when the caller passed showads as true.
        if (HomeScreen.showInterstitialOnResume) {
            GamePreferences.getInstance().appOpenHelper.showInterstitial(null);
        }
        Log.d("__Special Offer__", "onCreate: ----->" + fromScreen);
        // Layout sizing needs the content view set above, and the purchase setup comes last so the
        // price label exists when the reply lands.
        hideSystemUi();
        layoutViews();
        setupPurchase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that don't go through the close button; the null check skips a helper
        // already disconnected there.
        try {
            if (purchaseHelper != null) {
                purchaseHelper.disconnect();
                purchaseHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Overrides the back key with no action and no super call, so the default finish doesn't run.
     */
    @Override
    public void onBackPressed() {

    }
}
