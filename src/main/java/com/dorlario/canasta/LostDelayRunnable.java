/*
 * After the pause it fades the overlay out and chains LostDismissListener, unless the host
 * activity is finishing, in which case the round is left as it stands.
 */
package com.dorlario.canasta;

class LostDelayRunnable implements Runnable {
    final LostDelayListener delayListener;

    LostDelayRunnable(LostDelayListener lostDelayListener) {
        this.delayListener = lostDelayListener;
    }

    @Override
    public void run() {
        if (!this.delayListener.bannerListener.board.activity.isFinishing()) {
            LostBannerListener lostBannerListener = this.delayListener.bannerListener;
            lostBannerListener.board.fadeView(lostBannerListener.frm_black, 1, 0, 800).addListener(new LostDismissListener(this));
        }
    }
}
