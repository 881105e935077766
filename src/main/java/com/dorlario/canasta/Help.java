/*
 * Shows the game's rules in four tabs, chosen through a radio group, inside a list whose rows are
 * either section headings or arrow-marked lines of text. setupHelpList builds the four string
 * sections and switches the HelpAdapter between them, and the adapter's mode tells getView which
 * row indexes are headings. applyLayout sizes every view from design units through scaleWidth and
 * wires the close button. The activity keeps itself full screen with the display cutout unused,
 * and it restarts the app from Splash when the stored process id no longer matches the running
 * one.
 */
package com.dorlario.canasta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import utility.AppUtils;
import utility.GamePreferences;
import utility.ItemCatalog;
import utility.RadioButtonOutline;
import utility.SoundManager;
import utility.TextViewOutline;

public class Help extends Activity {
    /**
     * Copied from the AppUtils singleton when the activity object is constructed, before onCreate;
     * nothing here refreshes them afterwards.
     */
    public int screenHeight, screenWidth;
    /**
     * Debounce stamp for the close button only, kept apart from any other screen's stamp.
     */
    private long lastClickTime = 0;
    /**
     * Assigned in applyLayout; HelpAdapter.updateItems plays its click sound through this field.
     */
    SoundManager soundManager;

    public Help() {
        this.screenHeight = AppUtils.getInstance().screenHeight;
        this.screenWidth = AppUtils.getInstance().screenWidth;
        this.lastClickTime = 0;
    }

    /**
     * Each section array starts with a heading string. Section 1 has a second heading at index 2
     * and section 2 has one at index 6; these positions must stay in step with the index checks in
     * HelpAdapter.getView, or headings render as arrow-marked text.
     */
    private void setupHelpList() {
        final String[][] helpItems = {
                new String[]{this.getResources().getString(R.string.help1), this.getResources().getString(R.string.Goal)},
                new String[]{this.getResources().getString(R.string.help2), this.getResources().getString(R.string.deal), this.getResources().getString(R.string.help3), this.getResources().getString(R.string.play)},
                new String[]{this.getResources().getString(R.string.help4), this.getResources().getString(R.string.initialmeldpoint1), this.getResources().getString(R.string.initialmeldpoint2), this.getResources().getString(R.string.initialmeldpoint3), this.getResources().getString(R.string.initialmeldpoint4), this.getResources().getString(R.string.initialmeldpoint5), this.getResources().getString(R.string.help5), this.getResources().getString(R.string.point1), this.getResources().getString(R.string.point2), this.getResources().getString(R.string.point3), this.getResources().getString(R.string.point4), this.getResources().getString(R.string.point5), this.getResources().getString(R.string.point6), this.getResources().getString(R.string.point7)},
                new String[]{this.getResources().getString(R.string.help6), this.getResources().getString(R.string.gameend1), this.getResources().getString(R.string.gameend2), this.getResources().getString(R.string.gameend3), this.getResources().getString(R.string.gameend4), this.getResources().getString(R.string.gameend5), this.getResources().getString(R.string.gameend6), this.getResources().getString(R.string.gameend7), this.getResources().getString(R.string.gameend8)},
        };
        final ListView listView = this.findViewById(R.id.listView);
        // The list opens on the first section; the adapter's mode starts at 0, which matches it.
        HelpAdapter ha = new HelpAdapter(this, helpItems[0]);
        listView.setAdapter(ha);
        ((RadioGroup) this.findViewById(R.id.rg_help)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Each branch swaps in one section with its matching mode, then gives the chosen
                // button a green outline and the other three a blue one. An id matching none of
                // the four leaves the list and outlines unchanged.
                if (checkedId == R.id.rb_help1) {
                    ((HelpAdapter) listView.getAdapter()).updateItems(helpItems[0], 0);
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help1)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterGreen));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help2)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help3)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help4)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                }else if (checkedId == R.id.rb_help2) {
                    ((HelpAdapter) listView.getAdapter()).updateItems(helpItems[1], 1);
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help2)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterGreen));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help1)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help3)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help4)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                } else if (checkedId == R.id.rb_help3) {
                    ((HelpAdapter) listView.getAdapter()).updateItems(helpItems[2], 2);
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help3)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterGreen));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help2)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help1)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help4)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                } else if (checkedId == R.id.rb_help4) {
                    ((HelpAdapter) listView.getAdapter()).updateItems(helpItems[3], 3);
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help4)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterGreen));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help2)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help3)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                    ((RadioButtonOutline) Help.this.findViewById(R.id.rb_help1)).setOutlineColor(Help.this.getResources().getColor(R.color.btnOuterBlue));
                }
            }
        });
    }

    /**
     * finish comes first, and the transition is set right after it: no enter animation, with
     * out_updownanim played as this screen leaves.
     */
    private void closeHelp() {
        finish();
        this.overridePendingTransition(0, R.anim.out_updownanim);
    }

    /**
     * Multiplies before dividing to keep integer precision. With screenWidth 1920 and an adjusted
     * height of 480, scaleWidth(391) = 1920 * 391 / 480 = 1564. An adjusted height of 0 throws
     * ArithmeticException.
     */
    private int scaleWidth(final int n) {
        return AppUtils.getInstance().screenWidth * n / AppUtils.getInstance().getAdjustedHeight();
    }

    /**
     * Each view gets its height from one design unit through scaleWidth and its width from a fixed
     * aspect ratio, so the layout keeps its proportions on every screen size. Must run after
     * setContentView, since every lookup here uses findViewById.
     */
    @SuppressLint({"WrongViewCast", "CutPasteId"})
    private void applyLayout() {
        this.soundManager = SoundManager.getInstance(this.getApplicationContext());
        int scaledHeight = this.scaleWidth(391);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.findViewById(R.id.frm_background).getLayoutParams();
        layoutParams.height = scaledHeight;
        // Keeps the 715:391 shape: a height of 1564 gives 1564 * 715 / 391 = 2860.
        layoutParams.width = scaledHeight * 715 / 391;
        int i = this.scaleWidth(391);
        final FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) this.findViewById(R.id.imgUserProfile).getLayoutParams();
        layoutParams2.height = i;
        layoutParams2.width = i * 641 / 391;
        final TextViewOutline textViewOutline = this.findViewById(R.id.textUserProfile);
        int h = this.scaleWidth(42);
        final FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) textViewOutline.getLayoutParams();
        layoutParams3.height = h;
        layoutParams3.width = h * 200 / 42;
        textViewOutline.setTypeface(AppUtils.typeface);
        // Unit 0 is pixels, so the text size tracks the same scale as the view sizes.
        textViewOutline.setTextSize(0, this.scaleWidth(25));
        h = this.scaleWidth(46);
        final FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) this.findViewById(R.id.btnClose).getLayoutParams();
        layoutParams4.height = h;
        layoutParams4.width = h * 54 / 46;
        // Both margins come from the scaled button height; with h = 184, topMargin = 180 and
        // rightMargin = -920 / 46 = -20, nudging the button past the right edge.
        layoutParams4.topMargin = h * 45 / 46;
        layoutParams4.rightMargin = h * -5 / 46;
        final FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) this.findViewById(R.id.linear_main).getLayoutParams();
        layoutParams5.topMargin = this.scaleWidth(55);
        layoutParams5.bottomMargin = this.scaleWidth(45);
        layoutParams5.leftMargin = this.scaleWidth(60);
        layoutParams5.rightMargin = this.scaleWidth(60);
        ((LinearLayout.LayoutParams) this.findViewById(R.id.rg_help).getLayoutParams()).width = this.scaleWidth(150);
        ((LinearLayout.LayoutParams) this.findViewById(R.id.rg_help).getLayoutParams()).topMargin = this.scaleWidth(15);
        final RadioButtonOutline radio_button_outline = this.findViewById(R.id.rb_help1);
        // The four radio buttons share one recipe: 142:40 size, equal scaleWidth(7) margins on all
        // sides, 18-unit text, and right and bottom padding.
        h = this.scaleWidth(40);
        final LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) radio_button_outline.getLayoutParams();
        layoutParams6.height = h;
        layoutParams6.width = h * 142 / 40;
        h = this.scaleWidth(7);
        layoutParams6.setMargins(h, h, h, h);
        radio_button_outline.setTextSize(0, this.scaleWidth(18));
        radio_button_outline.setTypeface(AppUtils.typeface);
        radio_button_outline.setPadding(0, 0, this.scaleWidth(10), this.scaleWidth(3));
        final RadioButtonOutline radio_button_outline2 = this.findViewById(R.id.rb_help2);
        h = this.scaleWidth(40);
        final LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) radio_button_outline2.getLayoutParams();
        layoutParams7.height = h;
        layoutParams7.width = h * 142 / 40;
        h = this.scaleWidth(7);
        layoutParams7.setMargins(h, h, h, h);
        radio_button_outline2.setTextSize(0, this.scaleWidth(18));
        radio_button_outline2.setTypeface(AppUtils.typeface);
        radio_button_outline2.setPadding(0, 0, this.scaleWidth(10), this.scaleWidth(3));
        final RadioButtonOutline radio_button_outline3 = this.findViewById(R.id.rb_help3);
        h = this.scaleWidth(40);
        final LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) radio_button_outline3.getLayoutParams();
        layoutParams8.height = h;
        layoutParams8.width = h * 142 / 40;
        h = this.scaleWidth(7);
        layoutParams8.setMargins(h, h, h, h);
        radio_button_outline3.setTextSize(0, this.scaleWidth(18));
        radio_button_outline3.setTypeface(AppUtils.typeface);
        radio_button_outline3.setPadding(0, 0, this.scaleWidth(10), this.scaleWidth(3));
        final RadioButtonOutline radio_button_outline4 = this.findViewById(R.id.rb_help4);
        h = this.scaleWidth(40);
        final LinearLayout.LayoutParams layoutParams9 = (LinearLayout.LayoutParams) radio_button_outline4.getLayoutParams();
        layoutParams9.height = h;
        layoutParams9.width = h * 142 / 40;
        h = this.scaleWidth(7);
        layoutParams9.setMargins(h, h, h, h);
        radio_button_outline4.setTextSize(0, this.scaleWidth(18));
        radio_button_outline4.setTypeface(AppUtils.typeface);
        radio_button_outline4.setPadding(0, 0, this.scaleWidth(10), this.scaleWidth(3));
        ((LinearLayout.LayoutParams) this.findViewById(R.id.listView).getLayoutParams()).rightMargin = this.scaleWidth(10);
        // Drops a tap within 500 ms of the previous one, then plays the click sound and closes.
        this.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (SystemClock.elapsedRealtime() - Help.this.lastClickTime < 500L) {
                    return;
                }
                Help.this.lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(Help.this).playSound(SoundManager.buttonClickSoundId);
                Help.this.closeHelp();
            }
        });
        ListView listView = this.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    /**
     * A stored id of 0 means none was recorded, so no restart happens. A different non-zero id
     * clears this task's activities and launches Splash; returning true tells the caller to stop
     * its own setup.
     */
    public boolean restartIfProcessChanged() {
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != android.os.Process.myPid()) {
            Log.d("__Help Activity__", "MyPIDisChanged: ---------------------->");
            this.finishAffinity();
            this.startActivity(new Intent(this.getApplicationContext(), Splash.class));
            return true;
        }
        return false;
    }

    /**
     * Applies the full-screen flags now and re-applies them whenever the system reports the
     * full-screen flag cleared, for example when the bars reappear after a swipe.
     */
    public void setupFullScreen() {
        if (Build.VERSION.SDK_INT >= 19) {

            final View decorView = getWindow().getDecorView();
            // immersive sticky mode with status and navigation bars hidden
            final int systemUi = 5894;
            decorView.setSystemUiVisibility(systemUi);
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Only a change that drops the full-screen bit triggers the reset, so
                            // setting the flags here does not loop back into this listener.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(systemUi);
                                if (Build.VERSION.SDK_INT >= 28) {
                                    getWindow().getAttributes().layoutInDisplayCutoutMode =
                                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                                }
                            }
                        }
                    });
        }
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
    }

    /**
     * Order matters: the style must be applied before super.onCreate, the restart check must run
     * before any layout, and setContentView must come before setupHelpList and applyLayout look up
     * their views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Only API 26 gets this extra style.
        if (Build.VERSION.SDK_INT == 26) {
            this.getTheme().applyStyle(R.style.Transparen11, true);
        }
        super.onCreate(savedInstanceState);
        if (this.restartIfProcessChanged()) {
            return;
        }
        this.setContentView(R.layout.layout_help);
        AppUtils.currentActivity = this;
        this.setupFullScreen();
        this.setupHelpList();
        this.applyLayout();
    }

    /**
     * On return to the screen, the shared static references are pointed at this activity again,
     * unless a restart has already been started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.restartIfProcessChanged()) {
            return;
        }
        ItemCatalog.activity = this;
        AppUtils.currentActivity = this;
    }

    /**
     * Regaining focus re-applies the immersive flags, since dialogs or other windows can leave
     * them cleared.
     */
    @Override
    public void onWindowFocusChanged(final boolean b) {
        super.onWindowFocusChanged(b);
        if (Build.VERSION.SDK_INT >= 19 && b) {
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
            if (Build.VERSION.SDK_INT >= 28) {
                this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    /**
     * Holds one section's strings and the mode that marks which rows are headings; rows are not
     * selectable.
     */
    public class HelpAdapter extends BaseAdapter {
        private final Context context;
        /**
         * 0 to 3, one per tab; updateItems sets it together with the items so the heading
         * positions match the section shown.
         */
        private int mode;
        private ArrayList<String> items;

        HelpAdapter(final Activity activity, final String[] array) {
            this.mode = 0;
            // The application context is kept only to inflate rows.
            this.context = activity.getApplicationContext();
            this.items = new ArrayList<>(Arrays.asList(array));
            Log.d("LIST", "ListAdapter: " + this.items.toString());
        }

        /**
         * Replaces the whole list with a fresh copy of the section, redraws it, and plays the
         * click sound, so every tab change is audible.
         */
        void updateItems(final String[] array, final int mode) {
            this.mode = mode;
            this.items = new ArrayList<>(Arrays.asList(array));
            notifyDataSetChanged();
            soundManager.playSound(SoundManager.buttonClickSoundId);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(final int n) {
            return this.items.get(n);
        }

        @Override
        public long getItemId(final int n) {
            // Every row reports id 0; row ids are not used here.
            return 0L;
        }

        /**
         * Inflates a new row on each call instead of reusing the recycled view, and resizes its
         * title, arrow and content every time. The arrow keeps a 20:23 shape, with a top margin of
         * 5/23 of its height.
         */
        @Override
        public View getView(final int n, final View view, final ViewGroup viewGroup) {
            final View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_help, null, false);
            TextView textView = inflate.findViewById(R.id.textViewTitle);
            textView.setTextSize(0, Help.this.scaleWidth(30));
            textView.setTypeface(AppUtils.typeface);
            textView.setGravity(17);
            textView.setTextColor(Help.this.getResources().getColor(R.color.GamePlayed));
            ImageView imageView = inflate.findViewById(R.id.img_arrow);
            int h = Help.this.scaleWidth(23);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = h * 20 / 23;
            layoutParams.topMargin = h * 5 / 23;
            TextView viewById = inflate.findViewById(R.id.textViewContent);
            viewById.setTextSize(0, Help.this.scaleWidth(15));
            viewById.setTypeface(AppUtils.typeface);
            viewById.setGravity(16);
            viewById.setTextColor(Help.this.getResources().getColor(R.color.white));
            // All three parts start hidden; each branch below reveals either the title alone or
            // the arrow with the content.
            textView.setVisibility(8);
            imageView.setVisibility(8);
            viewById.setVisibility(8);
            // Heading rows per mode: mode 0 and mode 3 use row 0, mode 1 uses rows 0 and 2, and
            // mode 2 uses rows 0 and 6. For example, in mode 2, row 6 shows help5 as a title and
            // rows 7 to 13 show the point strings with arrows. A mode outside 0 to 3 would leave
            // every row blank.
            if (this.mode == 0) {
                if (n == 0) {
                    textView.setVisibility(0);
                    textView.setText(this.items.get(n));
                } else {
                    viewById.setVisibility(0);
                    imageView.setVisibility(0);
                    viewById.setText(this.items.get(n));
                }
            } else if (this.mode == 1) {
                if (n == 0 || n == 2) {
                    textView.setVisibility(0);
                    textView.setText(this.items.get(n));
                } else {
                    viewById.setVisibility(0);
                    imageView.setVisibility(0);
                    viewById.setText(this.items.get(n));
                }
            } else if (this.mode == 2) {
                if (n == 0 || n == 6) {
                    textView.setVisibility(0);
                    textView.setText(this.items.get(n));
                } else {
                    viewById.setVisibility(0);
                    imageView.setVisibility(0);
                    viewById.setText(this.items.get(n));
                }
            } else if (this.mode == 3) {
                if (n == 0) {
                    textView.setVisibility(0);
                    textView.setText(this.items.get(n));
                } else {
                    viewById.setVisibility(0);
                    imageView.setVisibility(0);
                    viewById.setText(this.items.get(n));
                }
            }
            return inflate;
        }

        /**
         * Returning false for every position makes all rows non-clickable, so the list is display
         * only.
         */
        @Override
        public boolean isEnabled(final int n) {
            return false;
        }
    }

}
