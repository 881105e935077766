/*
 * Posted 1200 ms after a robot's last meld is undone in pending state 11; it hands the turn's seat
 * back to the activity's robot-animation-end handling.
 */
package com.dorlario.canasta;

class Playing_Multiplayer$RobotTurnRunnable$Later implements Runnable {
    final Playing_Multiplayer$RobotTurnRunnable turn;

    Playing_Multiplayer$RobotTurnRunnable$Later(Playing_Multiplayer$RobotTurnRunnable turn) {
        this.turn = turn;
    }

    @Override
    public void run() {
        turn.multiplayer.onRobotAnimationEnd(turn.seat);
    }
}
