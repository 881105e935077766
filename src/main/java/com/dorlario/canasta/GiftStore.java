/*
 * Shows a grid of catalog items that the player can buy with in-game coins or sell back at 90% of
 * the price, keeping each item's owned count in GamePreferences. onCreate builds one GiftItem per
 * ItemCatalog entry and hands them to GiftAdapter, which fills each cell by position from the
 * parallel ItemCatalog arrays. A grid tap opens showGiftDialog, whose buttons change coins and
 * counts and then write the new values straight into the tapped cell. Every click handler shares
 * one 500 ms debounce timestamp, and all pixel sizes come from scale() so the layout keeps its
 * proportions on any screen.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.notification.NotificationToaster;
import popup2.AdCompletionListener;
import popup2.CoinsConverterDialog;
import popup2.PopupDialog;

import java.util.ArrayList;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.PopupType;
import utility.SoundManager;
import utility.TextViewOutline;

public class GiftStore extends Activity {
    /**
     * Debounce timestamp shared by every click handler here and in the dialogs. A click within 500
     * ms of the last accepted one is dropped: with one accepted at 1000 ms, a click at 1300 is
     * ignored and one at 1600 is accepted. The grid tap also sets this value, so a dialog button
     * pressed within 500 ms of the dialog opening is ignored as well.
     */
    private long lastClickTime = 0;
    GridView gridView;
    /**
     * Turns a design size into pixels by multiplying by screenWidth and then dividing by the
     * adjusted height, so integer division truncates only once. With a width of 1920 and an
     * adjusted height of 1080, scale(26) = 49920 / 1080 = 46.
     */
    private int scale(int sizeInPx) {
        return (AppUtils.getInstance().screenWidth * sizeInPx) / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Must run after setContentView because it looks up views in the activity layout. The layout
     * params are changed in place without requesting a layout, and they take effect because this
     * runs from onCreate, before the first layout pass.
     */
    private void setupTitleBar() {
        ((TextViewOutline) findViewById(R.id.textGiftStore)).setTextSize(0, scale(26));
        ((TextViewOutline) findViewById(R.id.textGiftStore)).setTypeface(AppUtils.typeface);

        // Close button size
        int closeBtnSize = scale(49);
        ConstraintLayout.LayoutParams closeParams = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        closeParams.width = closeBtnSize;
        closeParams.height = closeBtnSize;

        // Info button size
        int infoBtnSize = scale(52);
        ConstraintLayout.LayoutParams infoParams = (ConstraintLayout.LayoutParams) findViewById(R.id.btnInfo).getLayoutParams();
        infoParams.height = infoBtnSize;
        // Keeps the info button at a 49:52 width-to-height ratio, so a height of 52 px gives a
        // width of 49 px.
        infoParams.width = infoBtnSize * 49 / 52;

        // Luxury Logo Margin
        ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) findViewById(R.id.img_popup_luxury).getLayoutParams();
        logoParams.setMargins(
                scale(15),
                scale(10),
                scale(15),
                scale(15)
        );
    }

    /**
     * Pairs a catalog price with a drawable id. The adapter reads only the image id from it and
     * takes all texts straight from ItemCatalog by position.
     */
    private class GiftItem {
        long price;
        int imageId;

        public GiftItem(long price, int imageId) {
            this.price = price;
            this.imageId = imageId;
        }

        public int getImageId() {
            return imageId;
        }
    }

    /**
     * Backs the grid with the list built in onCreate. Each position is also used as an index into
     * the ItemCatalog arrays, so the list order must match the catalog order. getItemId simply
     * returns the position.
     */
    private class GiftAdapter extends BaseAdapter {
        ArrayList<GiftItem> items;

        GiftAdapter(ArrayList<GiftItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sizes and typeface are set only when a new cell is inflated. Price, name, "you own" label,
         * count and image are set for every position, so a recycled cell shows its new item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder;

            if (convertView == null) {
                // Passing the parent with attachToRoot false gives the root layout params of the
                // parent's type, while leaving it to the GridView to add the view.
                convertView = getLayoutInflater().inflate(R.layout.item_gift_profile, parent, false);
                holder = new GiftViewHolder();
                holder.frmItem = convertView.findViewById(R.id.frm_item);
                holder.frmMain = convertView.findViewById(R.id.frm_main);
                holder.frmCoinDetail = convertView.findViewById(R.id.frm_coin_detail);
                holder.tvGiftName = convertView.findViewById(R.id.tv_gift_name);
                holder.ivGift = convertView.findViewById(R.id.iv_gift);
                holder.imgChip = convertView.findViewById(R.id.img_chip);
                holder.tvYouOwn = convertView.findViewById(R.id.tv_you_own);
                holder.tvItemCount = convertView.findViewById(R.id.tv_item_count);
                holder.tvLuxuryCoin = convertView.findViewById(R.id.tv_luxury_coin);

                // Apply scaling
                FrameLayout.LayoutParams frmItemParams = (FrameLayout.LayoutParams) holder.frmItem.getLayoutParams();
                // The cell frame keeps a 130:158 width-to-height ratio. If scale(158) is 280, the
                // width is 280 * 130 / 158 = 230.
                frmItemParams.height = scale(158);
                frmItemParams.width = frmItemParams.height * 130 / 158;

                FrameLayout.LayoutParams frmMainParams = (FrameLayout.LayoutParams) holder.frmMain.getLayoutParams();
                frmMainParams.height = scale(158);
                frmMainParams.width = frmMainParams.height * 130 / 158;

                LinearLayout.LayoutParams tvGiftNameParams = (LinearLayout.LayoutParams) holder.tvGiftName.getLayoutParams();
                tvGiftNameParams.height = scale(22);
                tvGiftNameParams.width = tvGiftNameParams.height * 120 / 22;
                // The top margin is 7/22 of the name height, so it grows with the height instead
                // of being scaled on its own.
                tvGiftNameParams.topMargin = tvGiftNameParams.height * 7 / 22;
                holder.tvGiftName.setTextSize(0, scale(14));
                holder.tvGiftName.setTypeface(AppUtils.typeface);

                LinearLayout.LayoutParams ivGiftParams = (LinearLayout.LayoutParams) holder.ivGift.getLayoutParams();
                ivGiftParams.width = scale(70);
                holder.ivGift.setPadding(scale(7), scale(7), scale(7), scale(7));

                LinearLayout.LayoutParams tvYouOwnParams = (LinearLayout.LayoutParams) holder.tvYouOwn.getLayoutParams();
                tvYouOwnParams.height = scale(14);
                holder.tvYouOwn.setTextSize(0, scale(12));
                holder.tvYouOwn.setTypeface(AppUtils.typeface);

                LinearLayout.LayoutParams tvItemCountParams = (LinearLayout.LayoutParams) holder.tvItemCount.getLayoutParams();
                tvItemCountParams.height = scale(18);
                holder.tvItemCount.setTextSize(0, scale(15));
                holder.tvItemCount.setTypeface(AppUtils.typeface);

                LinearLayout.LayoutParams frmCoinDetailParams = (LinearLayout.LayoutParams) holder.frmCoinDetail.getLayoutParams();
                frmCoinDetailParams.height = scale(30);
                frmCoinDetailParams.width = frmCoinDetailParams.height * 120 / 30;
                // The top and bottom margins of the coin row are 2/30 and 8/30 of its height. For
                // a 30 px row that is 2 px and 8 px.
                frmCoinDetailParams.topMargin = frmCoinDetailParams.height * 2 / 30;
                frmCoinDetailParams.bottomMargin = frmCoinDetailParams.height * 8 / 30;

                LinearLayout.LayoutParams imgChipParams = (LinearLayout.LayoutParams) holder.imgChip.getLayoutParams();
                imgChipParams.height = scale(20);
                imgChipParams.width = scale(20);
                imgChipParams.rightMargin = imgChipParams.height * 3 / 20;

                holder.tvLuxuryCoin.setPadding(0, 0, 0, scale(2));
                holder.tvLuxuryCoin.setTextSize(0, scale(16));
                holder.tvLuxuryCoin.setTypeface(AppUtils.typeface);
                // Storing the holder in the tag lets recycled cells skip both the view lookups and
                // the sizing above.
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            // Price, owned count and title are read from ItemCatalog at this position, and the
            // count is looked up in preferences under itemImageNames[position]. getCount comes
            // from the list built over itemPrices, so these arrays must be at least that long.
            holder.tvLuxuryCoin.setText("" + AppUtils.formatCompact(false, utility.ItemCatalog.itemPrices[position]));
            holder.tvYouOwn.setText(getResources().getString(R.string.ls_youown));
            holder.tvItemCount.setText("" + GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[position]));
            holder.tvGiftName.setText("" + utility.ItemCatalog.itemTitles[position]);

            holder.ivGift.setImageResource(items.get(position).getImageId());
            return convertView;
        }
    }

    /**
     * Holds the looked-up child views of one grid cell so that getView can rebind them without
     * searching again.
     */
    private static class GiftViewHolder {
        FrameLayout frmItem;
        LinearLayout frmMain;
        LinearLayout frmCoinDetail;
        TextView tvGiftName;
        ImageView ivGift;
        ImageView imgChip;
        TextView tvYouOwn;
        TextView tvItemCount;
        TextViewOutline tvLuxuryCoin;
    }

    /**
     * view is the grid cell that was tapped. The SELL and BUY handlers set its name, label and
     * count directly, so the grid shows the change without rebinding the adapter.
     * isAlreadyAvailable is true when the stored count is above zero; it switches the dialog
     * between a buy-or-sell choice and a plain purchase confirmation.
     */
    private void showGiftDialog(final View view, final int pos, boolean isAlreadyAvailable) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alertpopup);
        dialog.setCancelable(true);
        // The animation style is set through the window attributes before show, so it applies to
        // the dialog's enter and exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        // Main Frame
        ConstraintLayout.LayoutParams frmMainParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.frm_main).getLayoutParams();
        frmMainParams.height = scale(232);
        // The dialog frame keeps a 380:232 width-to-height ratio taken from the scaled height.
        frmMainParams.width = frmMainParams.height * 380 / 232;

        // Inner Background
        ConstraintLayout.LayoutParams ivInnerBgParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.iv_inner_bg).getLayoutParams();
        ivInnerBgParams.topMargin = scale(35);
        ivInnerBgParams.bottomMargin = scale(25);
        ivInnerBgParams.leftMargin = scale(20);
        ivInnerBgParams.rightMargin = scale(20);

        // Bottom Buttons Layout
        ConstraintLayout.LayoutParams llBottomButtonParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.llbottombutton).getLayoutParams();
        int llMargin = scale(25);
        llBottomButtonParams.rightMargin = llMargin;
        llBottomButtonParams.leftMargin = llMargin;
        llBottomButtonParams.bottomMargin = llMargin;

        // Content Frame
        ConstraintLayout.LayoutParams frmContentParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.frmContent).getLayoutParams();
        frmContentParams.topMargin = scale(15);
        frmContentParams.bottomMargin = scale(8);
        frmContentParams.leftMargin = scale(30);
        frmContentParams.rightMargin = scale(30);

        // Close Button
        ConstraintLayout.LayoutParams btnCloseParams = (ConstraintLayout.LayoutParams) dialog.findViewById(R.id.btnClose).getLayoutParams();
        btnCloseParams.height = scale(31);
        btnCloseParams.width = btnCloseParams.height * 36 / 31;

        TextView textitle = dialog.findViewById(R.id.ivTitle);
        textitle.setTypeface(AppUtils.typeface);
        textitle.setTextSize(0, scale(16));

        // The title text uses the PURCHASE entry's id for items the player does not own and the
        // BUYORSELL entry's id for owned items.
        if (!isAlreadyAvailable) {
            textitle.setText(PopupType.PURCHASE.getImageId());
        } else {
            textitle.setText(PopupType.BUYORSELL.getImageId());
        }

        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setTextSize(0, scale(15));
        tvMessage.setTypeface(AppUtils.typeface);

        if (isAlreadyAvailable) {
            tvMessage.setText(" Would you like to sell " + utility.ItemCatalog.itemTitles[pos] + " or buy new one?");

            // For owned items, a note about the selling charge is added to the content frame. The
            // constraint value 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so the note is
            // pinned to the bottom and centered horizontally.
            TextView textView = new TextView(this);
            ConstraintLayout.LayoutParams textViewInfoParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            textViewInfoParams.bottomToBottom = 0;
            textViewInfoParams.endToEnd = 0;
            textViewInfoParams.startToStart = 0;
            ConstraintLayout constraintLayout = dialog.findViewById(R.id.frmContent);
            constraintLayout.addView(textView, textViewInfoParams);
            textView.setText("*10% charge will be apply for selling any item.");
            textView.setTypeface(AppUtils.typeface);
            textView.setAllCaps(true);
            textView.setTextColor(getResources().getColor(R.color.Yellow_light));
            textView.setTextSize(0, scale(11));
        } else {
            tvMessage.setText(" Are you sure you want to purchase a " + utility.ItemCatalog.itemTitles[pos] + "?");
        }

        // Left Button
        TextView btnLeft = dialog.findViewById(R.id.btnLeft);
        int btnLeftHeight = scale(42);
        ConstraintLayout.LayoutParams btnLeftParams = (ConstraintLayout.LayoutParams) btnLeft.getLayoutParams();
        btnLeftParams.height = btnLeftHeight;
        btnLeftParams.width = btnLeftParams.height * 116 / 42;
        btnLeft.setTextSize(0, scale(17));
        btnLeft.setPadding(0, 0, 0, scale(3));
        btnLeft.setTypeface(AppUtils.typeface);

        // If the item is not owned, the left button reads NO and the close button is hidden,
        // leaving NO, BUY or back-press cancel as the ways out. If it is owned, the left button
        // becomes a red SELL button.
        if (!isAlreadyAvailable) {
            btnLeft.setText("NO");
            dialog.findViewById(R.id.btnClose).setVisibility(View.GONE);
        } else {
            btnLeft.setText("SELL");
            btnLeft.setBackgroundResource(R.drawable.click_btn_red_squre);
        }

        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(GiftStore.this).playSound(SoundManager.buttonClickSoundId);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(GiftStore.this).playSound(SoundManager.buttonClickSoundId);
                // Selling pays out 90% of the price, truncated to a long; a price of 1000 returns
                // 900 coins. The count is then reduced by one and the tapped cell is refreshed. In
                // NO mode the button does nothing except dismiss the dialog.
                if (isAlreadyAvailable) {
                    long reduceFee = (long) (utility.ItemCatalog.itemPrices[pos] * .9f);
                    GamePreferences.setCoins(GamePreferences.getCoins() + reduceFee);
                    GamePreferences.setIntByKey(utility.ItemCatalog.itemImageNames[pos], GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[pos]) - 1);
                    ((TextView) view.findViewById(R.id.tv_gift_name)).setText("" + utility.ItemCatalog.itemTitles[pos]);
                    ((TextView) view.findViewById(R.id.tv_you_own)).setText("YOU OWN");
                    ((TextView) view.findViewById(R.id.tv_item_count)).setText("" + GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[pos]));
                    new PopupDialog(GiftStore.this, PopupType.CONGRATS, "Congratulations! " + AppUtils.formatCompact(true, reduceFee) + " Coins added in your account", getResources().getString(R.string._TextOK), "", 1).show2();
                }
                dialog.dismiss();
            }
        });

        // Right Button
        TextView btnRight = dialog.findViewById(R.id.btnRight);
        int btnRightHeight = scale(42);
        ConstraintLayout.LayoutParams btnRightParams = (ConstraintLayout.LayoutParams) btnRight.getLayoutParams();
        btnRightParams.height = btnRightHeight;
        btnRightParams.width = btnRightParams.height * 116 / 42;
        btnRight.setTextSize(0, scale(17));
        btnRight.setTypeface(AppUtils.typeface);
        btnRight.setText("BUY");

        dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(GiftStore.this).playSound(SoundManager.buttonClickSoundId);
                // Buying is allowed when the coins are equal to or above the price. With 1500
                // coins and a price of 1000, the count goes up by one, the congratulation popup is
                // shown, the coins drop to 500 and the collection check runs. The count is written
                // before the coins are deducted.
                if (utility.ItemCatalog.itemPrices[pos] <= GamePreferences.getCoins()) {
                    GamePreferences.setIntByKey(utility.ItemCatalog.itemImageNames[pos], GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[pos]) + 1);
                    ((TextView) view.findViewById(R.id.tv_gift_name)).setText("" + utility.ItemCatalog.itemTitles[pos]);
                    ((TextView) view.findViewById(R.id.tv_you_own)).setText("YOU OWN");
                    ((TextView) view.findViewById(R.id.tv_item_count)).setText("" + GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[pos]));
                    new PopupDialog(GiftStore.this, PopupType.CONGRATS, "Congratulations! You have just purchased a " + utility.ItemCatalog.itemTitles[pos], getResources().getString(R.string._TextOK), "", 1).show2();
                    GamePreferences.setCoins(GamePreferences.getCoins() - utility.ItemCatalog.itemPrices[pos]);
                    showNewItemAlert(utility.ItemCatalog.itemImageNames[pos]);
                } else {
                    // When coins are short, countStepsToTarget is computed from the price. A
                    // positive result builds a CoinsConverterDialog with that count, whose close
                    // listener opens CoinMarket in coin-store mode. A result of zero or less opens
                    // CoinMarket directly.
                    int playOnlineGames = ItemCatalog.countStepsToTarget(utility.ItemCatalog.itemPrices[pos]);
                    if (playOnlineGames > 0) {
                        new CoinsConverterDialog(GiftStore.this).setDiamondCount(playOnlineGames).setCloseListener(new AdCompletionListener() {
                            @Override
                            public void onComplete() {
                                // The close listener uses the same debounce, so it does nothing if
                                // it fires within 500 ms of the BUY click that led to it.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();

                                startActivity(new Intent(GiftStore.this, CoinMarket.class).putExtra("IsCoinsStore", true));
                                overridePendingTransition(R.anim.outfromleft, 0);
                            }
                        });
                    } else {
                        startActivity(new Intent(GiftStore.this, CoinMarket.class).putExtra("IsCoinsStore", true));
                        overridePendingTransition(R.anim.outfromleft, 0);
                    }
                }
                // Every BUY outcome ends here: success, the converter dialog or the jump to
                // CoinMarket.
                dialog.dismiss();
            }
        });

        // Does not show the dialog while the activity is finishing. The window is made
        // non-focusable while it is shown, so the new window does not take focus and bring back
        // the system bars. The activity's system UI flags are copied onto the dialog, and only
        // then is focus allowed again.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            overridePendingTransition(R.anim.in_updownanim, 0);
        }
    }

    /**
     * Called after a successful purchase with the item's image name. A notification is built only
     * when addToCollection returns true: a one-line list made of an "a-" prefix plus a string
     * resource, passed to the NotificationToaster constructor with null as its second argument.
     */
    private void showNewItemAlert(String luxury)
    {
        ArrayList<String> notificationLine = new ArrayList<>();

        if (utility.GamePreferences.addToCollection(luxury))
        {
            String str = "a-" + this.getResources().getString(R.string.ac_txt_15);
            notificationLine.add(str);
            NotificationToaster notificationToaster = new NotificationToaster(this,null,notificationLine);
        }
    }

    /**
     * Treats a stored process id of 0 as no recorded session. Any other stored id that differs
     * from the current process id closes every activity in this task and starts Splash. A return
     * value of true tells the caller to stop its own setup.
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
     * Builds the info note dialog. It sizes its frames, twelve text views and the OK button with
     * scale(), and shows it with the same focus handling as the gift dialog.
     */
    void showNoteDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_note);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UpDownInterpolatorAnimation;

        // Main Frame
        int frmMainHeight = scale(390);
        ((FrameLayout.LayoutParams) dialog.findViewById(R.id.frmMain).getLayoutParams()).height = frmMainHeight;

        // Note Frame
        int frNoteHeight = scale(348);
        FrameLayout.LayoutParams frmNoteParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_note).getLayoutParams();
        frmNoteParams.height = frNoteHeight;
        // The note frame keeps a 570:348 width-to-height ratio derived from its scaled height.
        frmNoteParams.width = frNoteHeight * 570 / 348;

        // Image Note
        TextView imgNote = dialog.findViewById(R.id.imgNote);
        int imgNoteHeight = scale(38);
        FrameLayout.LayoutParams imgNoteParams = (FrameLayout.LayoutParams) imgNote.getLayoutParams();
        imgNoteParams.height = imgNoteHeight;
        imgNoteParams.width = imgNoteHeight * 51 / 38;
        imgNote.setTypeface(AppUtils.typeface);
        imgNote.setTextSize(0, scale(20));

        // Linear Layout Main
        LinearLayout linearMain = dialog.findViewById(R.id.linearMain);
        int linearMainHeight = scale(255);
        FrameLayout.LayoutParams linearMainParams = (FrameLayout.LayoutParams) linearMain.getLayoutParams();
        linearMainParams.height = linearMainHeight;
        linearMainParams.width = linearMainHeight * 515 / 255;
        // The top margin of the inner layout is 5/255 of its height, and its padding is scaled on
        // its own.
        linearMainParams.topMargin = linearMainHeight * 5 / 255;
        int linearMainPadding = scale(10);
        linearMain.setPadding(linearMainPadding, linearMainPadding, linearMainPadding, linearMainPadding);

        // Message
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        LinearLayout.LayoutParams tvMessageParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
        tvMessageParams.bottomMargin = scale(5);
        tvMessage.setTextSize(0, scale(18));
        tvMessage.setTypeface(AppUtils.typeface);

        // Note text views
        TextView[] textViews = new TextView[]{
                dialog.findViewById(R.id.gs1), dialog.findViewById(R.id.gs2), dialog.findViewById(R.id.gs3),
                dialog.findViewById(R.id.gs4), dialog.findViewById(R.id.gs5), dialog.findViewById(R.id.gs6),
                dialog.findViewById(R.id.bullets1), dialog.findViewById(R.id.bullets2), dialog.findViewById(R.id.bullets3),
                dialog.findViewById(R.id.bullets4), dialog.findViewById(R.id.bullets5), dialog.findViewById(R.id.bullets6)
        };

        for (TextView textView : textViews) {
            textView.setTextSize(0, scale(15));
            textView.setTypeface(AppUtils.typeface);
            textView.setPadding(0, scale(2), 0, scale(2));
        }

        // OK Button
        TextView btnOk = dialog.findViewById(R.id.btnOk);
        int btnOkHeight = scale(56);
        FrameLayout.LayoutParams btnOkParams = (FrameLayout.LayoutParams) btnOk.getLayoutParams();
        btnOkParams.height = btnOkHeight;
        btnOkParams.width = btnOkHeight * 138 / 56;
        btnOk.setTextSize(0, scale(20));
        btnOk.setTypeface(AppUtils.typeface);
        btnOk.setPadding(0, 0, 0, scale(3));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                // Closes the note. No cancel listener is set here, so this has the same effect as
                // dismissing it.
                dialog.cancel();
            }
        });

        if (!isFinishing() && !dialog.isShowing()) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Applies immersive flags to the decor view and installs a listener that applies them again
     * whenever the FULLSCREEN bit is cleared, which happens when the system bars reappear.
     * onWindowFocusChanged reapplies the same value.
     */
    public void setupFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(5894);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        }
                    }
                }
            });
        }
        // Sets the display cutout mode to NEVER on Android P and later, so content is not laid out
        // into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra theme style is applied only on API 26, and before super.onCreate, so it is in
        // place before the window is set up.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Transparen11, true);
        }
        super.onCreate(savedInstanceState);
        // The session check runs before setContentView. If it restarts the app, onCreate returns
        // at once and this activity never gets its layout.
        if (checkSession()) return;

        setContentView(R.layout.activity_gift_store);

        // The collection is refreshed before the grid is filled and before any purchase can call
        // addToCollection.
        GamePreferences.refreshCollection();

        gridView = findViewById(R.id.grid_gift);

        ArrayList<GiftItem> giftItems = new ArrayList<>();
        // The loop is bounded by itemPrices.length and reads itemIcons at the same index, so the
        // two arrays are treated as parallel.
        for (int i = 0; i < utility.ItemCatalog.itemPrices.length; i++) {
            giftItems.add(new GiftItem(utility.ItemCatalog.itemPrices[i], utility.ItemCatalog.itemIcons[i]));
        }

        GiftAdapter giftAdapter = new GiftAdapter(giftItems);
        gridView.setAdapter(giftAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(GiftStore.this).playSound(SoundManager.buttonClickSoundId);
                // The dialog mode depends on the stored count for this item's image name: a count
                // above zero means owned.
                showGiftDialog(view, pos, GamePreferences.getIntByKey(utility.ItemCatalog.itemImageNames[pos]) > 0);
            }
        });

        // Both calls need the inflated layout, so they come after setContentView and after the
        // grid is set up.
        setupTitleBar();
        setupFullScreen();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);

                // Sets a static flag on HomeScreen before finishing, then slides this screen out
                // to the right.
                HomeScreen.showInterstitialOnResume = true;
                finish();
                overridePendingTransition(0, R.anim.intoright);
            }
        });

        findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                // Opens the info note dialog after the shared debounce and the click sound.
                overridePendingTransition(R.anim.in_updownanim, 0);
                showNoteDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session check is repeated every time the activity returns to the foreground.
        // Background music resumes only if the check passes.
        if (checkSession()) {
            return;
        }
        SoundManager.getInstance(this).resumeBackgroundMusic();
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Reapplies the immersive flags and cutout mode each time the window gains focus, for
        // example after a dialog closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && z) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }
}
