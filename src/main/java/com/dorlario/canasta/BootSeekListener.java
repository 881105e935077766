/*
 * Reacts to the bet seek bar that BootAnimatorListener sets up for the opened room. Each progress
 * value selects the bet at that index, shows it in the bet label, and animates how many chip views
 * stand in the stack. Chips up to a cutoff slide to translationY 0, the rest slide to
 * scaleWidth(-400), and each start is 10 ms later than the previous chip's.
 */
package com.dorlario.canasta;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import utility.AppUtils;

class BootSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BootAnimatorListener animatorListener;

    BootSeekListener(BootAnimatorListener bootAnimatorListener) {
        this.animatorListener = bootAnimatorListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        int length;
        BootItemClickListener bootItemClickListener = this.animatorListener.itemListener;
        if (i == bootItemClickListener.roomAdapter.rooms.get(bootItemClickListener.position).getBets().length) {
            length = bootItemClickListener.roomAdapter.homeScreen.chipViews.length;
        } else {
            // Integer division runs before the multiply: with 20 chips, 5 bets and progress 2, 20
            // / 5 * 2 + 3 = 11, so chips 0 to 11 are shown. With fewer chips than bets the
            // quotient is 0, and only chips 0 to 3 show at any progress.
            length = (bootItemClickListener.roomAdapter.homeScreen.chipViews.length / bootItemClickListener.roomAdapter.rooms.get(bootItemClickListener.position).getBets().length * i) + 3;
        }

        ObjectAnimator animatorY;


        for (int i2 = 0; i2 < bootItemClickListener.roomAdapter.homeScreen.chipViews.length; i2++) {
            if (i2 <= length) {
                animatorY = ObjectAnimator.ofFloat(bootItemClickListener.roomAdapter.homeScreen.chipViews[i2], View.TRANSLATION_Y, 0f);
            } else {
                animatorY = ObjectAnimator.ofFloat(bootItemClickListener.roomAdapter.homeScreen.chipViews[i2], View.TRANSLATION_Y, bootItemClickListener.roomAdapter.homeScreen.scaleWidth(-400));
            }
            // Chip 10 starts 100 ms after chip 0, so the stack fills or empties in order.
            animatorY.setStartDelay(i2 * 10);
            animatorY.start();
        }


        // getBets() is indexed by progress directly, which relies on BootAnimatorListener setting
        // the bar's max to the bet count minus one.
        bootItemClickListener.roomAdapter.homeScreen.selectedBet = bootItemClickListener.roomAdapter.rooms.get(bootItemClickListener.position).getBets()[i];
        ((TextView) bootItemClickListener.roomAdapter.homeScreen.findViewById(R.id.tvbootvalue)).setText(AppUtils.formatCompact(false, bootItemClickListener.roomAdapter.homeScreen.selectedBet));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
