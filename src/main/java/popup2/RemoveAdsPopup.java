/*
 * Builds a non-cancelable dialog, wires its buy and close buttons, starts a product query and
 * shows the dialog. The query answers asynchronously through the anonymous PurchaseHelper:
 * onSkuDetailsResponse fills purchaseDetails and the price label, and only after that can the buy
 * button launch a purchase. A completed purchase closes the dialog and opens a congratulation
 * popup; a cancel opens an alert while this dialog stays up. close() disconnects the helper before
 * dismissing.
 */
package popup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.dorlario.canasta.R;

import billing.PurchaseData;
import billing.PurchaseHelper;

import java.util.List;

import utility.GamePreferences;
import utility.PopupType;
import utility.SoundManager;

/**
 * Offers to remove the ads for good through Play Billing ("canastaremoveads"). A purchase sets the ads-removed flag
 * and shows a type-1 popup, which hides the home screen's remove-ads button. The constructor builds and shows it.
 */
public class RemoveAdsPopup {
    private final Activity activity;
    private final Dialog dialog;
    /**
     * Set in setupPurchase and cleared by close(), so null means the billing connection has been
     * released.
     */
    private PurchaseHelper purchaseHelper;
    /**
     * Stays null until the product query returns at least one product.
     */
    private PurchaseData purchaseDetails;
    /**
     * Shared by the buy and close buttons, so a tap on either blocks both for 500 ms.
     */
    private long lastClickTime = 0;

    public RemoveAdsPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_remove_ads);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;
        // Buttons are wired before the query starts, so a buy tap can arrive before
        // purchaseDetails is set; that case shows the SomethingWrong toast.
        setupButtons();
        setupPurchase();
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** The callback runs when the popup is dismissed, bought or closed. */
    public RemoveAdsPopup setDismissCallback(final AdCompletionListener dismissCallback) {
        // Replaces any earlier dismiss listener and runs on every dismissal, so it fires after a
        // purchase as well as after close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissCallback.onComplete();
            }
        });
        return this;
    }

    private void setupButtons() {
        dialog.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                // Connectivity is checked first, so an offline tap gets the connectivity toast
                // even when the details are loaded.
                if (!GamePreferences.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, activity.getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
                } else if (purchaseHelper == null || purchaseDetails == null) {
                    Toast.makeText(activity, activity.getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                } else {
                    purchaseHelper.launchPurchase(purchaseDetails);
                }
            }
        });
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                close();
            }
        });
    }

    private void close() {
        if (purchaseHelper != null) {
            // Nulling after disconnect makes a second close() skip the disconnect and sends later
            // buy taps to the toast branch.
            purchaseHelper.disconnect();
            purchaseHelper = null;
        }
        dialog.dismiss();
    }

    private void setupPurchase() {
        purchaseHelper = new PurchaseHelper() {
            @Override
            public void onSkuDetailsResponse(List<ProductDetails> skuDetailsList) {
                // An empty answer leaves purchaseDetails null and the price label unchanged.
                if (skuDetailsList.isEmpty()) {
                    return;
                }
                ProductDetails details = skuDetailsList.get(0);
                // Only the first product is used; its one-time offer supplies the formatted price
                // shown in txt_price.
                purchaseDetails = new PurchaseData("canastaremoveads", 0L, details.getOneTimePurchaseOfferDetails().getFormattedPrice(), 0, details);
                ((TextView) dialog.findViewById(R.id.txt_price)).setText(purchaseDetails.getPrice());
            }

            @Override
            public void onPurchasesUpdated(PurchaseData purchaseData, int quantity) {
                GamePreferences.setTutorialShown(true);
                // close() runs before the new popup is shown, releasing the billing connection and
                // dismissing this dialog.
                close();
                new PopupDialog(activity, PopupType.CONGRATS, "Ads removed. Enjoy Ad Free Gameplay.",
                        activity.getString(R.string._TextOK), "", 1).show2();
            }

            @Override
            public void onPurchasesCanceled() {
                new PopupDialog(activity, PopupType.ALERT, activity.getString(R.string._TextUnableToPurchase),
                        activity.getString(R.string._TextOK), "", 48).show2();
            }

            @Override
            public void onPurchasesAlreadyOwned() {
                // An already owned product is only logged; the dialog stays open.
                Log.d("__PurchaseHelper__", "onPurchasesAlreadyOwned(RemoveAds): ");
            }
        };
        purchaseHelper.queryProducts(activity, new String[]{"canastaremoveads"});
    }
}
