/*
 * Starts the room-opening transition for one tapped room. When the flying icon's animation begins,
 * it hides the tapped tile's container and stores that container on the home screen, then resets
 * the bet seek bar, the bet label and the chip stack to the room's first bet. It reads all state
 * through the BootItemClickListener that created it, and it hands itself to a BootSeekListener
 * that reads the same chain back later.
 */
package com.dorlario.canasta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import utility.AppUtils;

class BootAnimatorListener extends AnimatorListenerAdapter {
    final BootItemClickListener itemListener;
    final View view;

    BootAnimatorListener(BootItemClickListener bootItemClickListener, View view) {
        this.itemListener = bootItemClickListener;
        this.view = view;
    }

    /**
     * Runs when the AnimatorSet started in BootItemClickListener begins. The seek listener is
     * attached only at the end, after max, progress, selectedBet and the label are reset, so the
     * first drag on the bar already sees this room's bets.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        ((ViewGroup) view.getParent()).setVisibility(View.INVISIBLE);
        itemListener.roomAdapter.homeScreen.roomIconFrame = ((FrameLayout) view.getParent());
        itemListener.roomAdapter.homeScreen.flyingRoomIcon.setBackgroundResource(itemListener.roomAdapter.rooms.get(itemListener.position).getBackgroundRes());
        // The max is count - 1 so progress indexes getBets() directly. An empty array would
        // fail at index 0 below.
        int length = itemListener.roomAdapter.rooms.get(itemListener.position).getBets().length - 1;
        ((SeekBar) itemListener.roomAdapter.homeScreen.findViewById(R.id.bootseek)).setMax(length);
        ((SeekBar) itemListener.roomAdapter.homeScreen.findViewById(R.id.bootseek)).setProgress(0);
        // The label and selectedBet start at index 0, matching progress 0 set just above.
        itemListener.roomAdapter.homeScreen.selectedBet = itemListener.roomAdapter.rooms.get(itemListener.position).getBets()[0];
        ((TextView) itemListener.roomAdapter.homeScreen.findViewById(R.id.tvbootvalue)).setText(AppUtils.formatCompact(false, itemListener.roomAdapter.homeScreen.selectedBet));
        for (int i = 0; i < itemListener.roomAdapter.homeScreen.chipViews.length; i++) {

            // Chips 0 to 2 sit at Y 0 as the stack for the first bet; every later chip is moved to
            // a negative Y of scaleWidth(-400), out of the stack.
            if (i <= 2) {
                itemListener.roomAdapter.homeScreen.chipViews[i].setY(0f);
            } else {
                itemListener.roomAdapter.homeScreen.chipViews[i].setY(itemListener.roomAdapter.homeScreen.scaleWidth(-400));
            }
        }


        ((SeekBar) itemListener.roomAdapter.homeScreen.findViewById(R.id.bootseek)).setOnSeekBarChangeListener(new BootSeekListener(this));
    }

}
