/*
 * Deferred step that deals cards for the stored seat with the stored animate flag and no further
 * wait; DrawCardEnd posts it once its draw is recorded.
 */
package com.dorlario.canasta;

class Playing_Multiplayer$DrawCardEnd$Delayed implements Runnable {
    final Playing_Multiplayer$DrawCardEnd end;

    Playing_Multiplayer$DrawCardEnd$Delayed(Playing_Multiplayer$DrawCardEnd end) {
        this.end = end;
    }

    @Override
    public void run() {
        end.multiplayer.cardAnimator.dealCards(end.seat, end.animate, 0L);
    }
}
