/*
 * Handles a tap on one room tile in the home screen's room list. A tap is dropped if it comes
 * within 500 ms of the last recorded tap or if rooms are already open. Otherwise it swaps the main
 * home layout for the temporary rooms overlay and creates a new ImageView copy of the room's icon
 * at the tapped tile's window position. It then flies that copy to a fixed target over 400 ms.
 * BootAnimatorListener takes over when that animation starts, and the adapter's bindRoomClick runs
 * for the same position right after start is called.
 */
package com.dorlario.canasta;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import utility.AppUtils;
import utility.SoundManager;

class BootItemClickListener implements View.OnClickListener {
    final HomeScreen.RoomAdapter roomAdapter;
    final HomeScreen.RoomAdapter.RoomViewHolder viewHolder;
    /**
     * Index into roomAdapter.rooms; the animator and seek listeners read this room's bets and
     * background through it.
     */
    final int position;

    BootItemClickListener(HomeScreen.RoomAdapter adapter, HomeScreen.RoomAdapter.RoomViewHolder holder, int i) {
        this.roomAdapter = adapter;
        this.viewHolder = holder;
        this.position = i;
    }

    @Override
    public void onClick(final View view) {
        // lastClickTime is a field of the home screen, so every tile's listener reads and writes
        // the same stamp; a second tap on any tile 300 ms after the first returns here.
        if (SystemClock.elapsedRealtime() - this.roomAdapter.homeScreen.lastClickTime < 500) {
            return;
        }
        this.roomAdapter.homeScreen.lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this.roomAdapter.homeScreen).playSound(SoundManager.buttonClickSoundId);
        // roomsOpen is set true here and this listener never clears it, so later taps on any tile
        // do nothing until it is false again.
        if (!this.roomAdapter.homeScreen.roomsOpen) {
            this.roomAdapter.homeScreen.roomsOpen = true;
            HomeScreen screen = this.roomAdapter.homeScreen;
            if (screen.selectedRoomIcon != null) {
                screen.selectedRoomIcon.setVisibility(View.GONE);
            }
            this.roomAdapter.homeScreen.findViewById(R.id.frmTemprooms).setVisibility(View.VISIBLE);
            this.roomAdapter.homeScreen.findViewById(R.id.homemain).setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.viewHolder.button.getLayoutParams();
            final HomeScreen homeScreen = this.roomAdapter.homeScreen;
            // A new icon view is made on each opening and stored on the home screen, where
            // BootAnimatorListener sets its background again.
            homeScreen.flyingRoomIcon = new ImageView(homeScreen);
            layoutParams.gravity = -1;
            ((FrameLayout) this.roomAdapter.homeScreen.findViewById(R.id.frmTemprooms)).addView(this.roomAdapter.homeScreen.flyingRoomIcon, layoutParams);
            int[] location = new int[2];
            // location receives the tapped view's x and y in window coordinates, which become the
            // flying icon's starting X and Y.
            view.getLocationInWindow(location);
            this.roomAdapter.homeScreen.flyingRoomIcon.setX((float) location[0]);
            this.roomAdapter.homeScreen.flyingRoomIcon.setY((float) location[1]);
            this.roomAdapter.homeScreen.flyingRoomIcon.setBackgroundResource(this.roomAdapter.rooms.get(this.position).getBackgroundRes());
            // Targets are derived from screen size: with screenHeight 1080 and an icon width of
            // 200, roomsX = 270 - 100 = 170; with screenWidth 1920, roomsY = 640.
            int roomsX = (AppUtils.getInstance().screenHeight / 4) - layoutParams.width / 2;
            int roomsY = AppUtils.getInstance().screenWidth / 3;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this.roomAdapter.homeScreen.flyingRoomIcon, View.X, (float) roomsX),
                    ObjectAnimator.ofFloat(this.roomAdapter.homeScreen.flyingRoomIcon, View.Y, (float) roomsY)
            );
            animatorSet.setDuration(400L);
            animatorSet.addListener(new BootAnimatorListener(this, view));
            animatorSet.start();
            this.roomAdapter.bindRoomClick(this.position);
        }
    }

}
