/*
 * Credits a win when the collect button is tapped. After the shared 500 ms debounce it plays a
 * click, records the old balance, adds coinsWon, turns the controls back on and fades the overlay
 * out, handing off to CollectDoneListener.
 */
package com.dorlario.canasta;

import android.os.SystemClock;
import android.view.View;

import utility.GamePreferences;
import utility.SoundManager;

class CollectClickListener implements View.OnClickListener {
    final ShowCollectListener showListener;

    CollectClickListener(ShowCollectListener showCollectListener) {
        this.showListener = showCollectListener;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - this.showListener.board.lastClickTime < 500) {
            return;
        }
        this.showListener.board.lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this.showListener.board.activity).playSound(SoundManager.buttonClickSoundId);
        // Saving the balance before the credit lets animateCoins count up from the pre-win amount.
        this.showListener.board.previousCoins = GamePreferences.getCoins();
        GamePreferences.setCoins(GamePreferences.getCoins() + this.showListener.coinsWon);
        this.showListener.board.setButtonsEnable(true);
        this.showListener.board.fadeView(this.showListener.frm_black, 1, 0, 800).addListener(new CollectDoneListener(this));
    }
}
