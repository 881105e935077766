/*
 * Restores the board from the JSON held by JsonResultTask and then arranges the player profile
 * panels for the player count. It posts CardPositionTask 10 ms later so cards are placed after the
 * panels change. The screen is reached through UiStepTask and then JsonResultTask.
 */
package com.dorlario.canasta;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import utility.AppUtils;

class LayoutPlayersTask implements Runnable {
    final UiStepTask parent;

    LayoutPlayersTask(UiStepTask step) {
        this.parent = step;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void run() {
        Log.d("__TAG_____", "run:>3");
        // The board state is restored before any panel or card layout.
        parent.parent.playing.boardHelper.restoreState(parent.parent.json);

        // With two players the left panel copies the top panel's layout params and X position. The
        // top and right panels are then removed from layout.
        if (AppUtils.playerCount == 2) {
            parent.parent.playing.findViewById(R.id.llUserProfileLeft).setLayoutParams(
                    parent.parent.playing.findViewById(R.id.llUserProfileTop).getLayoutParams()
            );
            parent.parent.playing.findViewById(R.id.llUserProfileLeft).setX(
                    parent.parent.playing.findViewById(R.id.llUserProfileTop).getX()
            );
            parent.parent.playing.findViewById(R.id.llUserProfileTop).setVisibility(View.GONE);
            parent.parent.playing.findViewById(R.id.llUserProfileRight).setVisibility(View.GONE);
        } else {
            // For any other count the match-stopped flag mirrors speed mode. In speed mode both
            // team score views turn invisible but keep their space, while the scorecard is removed
            // from layout.
            parent.parent.playing.isMatchStopped = AppUtils.speedMode;
            if (AppUtils.speedMode) {
                parent.parent.playing.findViewById(R.id.lin_RobotTeamFinalScore).setVisibility(View.INVISIBLE);
                parent.parent.playing.findViewById(R.id.lin_UserTeamFinalScore).setVisibility(View.INVISIBLE);
                parent.parent.playing.findViewById(R.id.llscorecard).setVisibility(View.GONE);
            }
            parent.parent.playing.findViewById(R.id.llUserProfileLeft).setVisibility(View.VISIBLE);
            parent.parent.playing.findViewById(R.id.llUserProfileTop).setVisibility(View.VISIBLE);
            parent.parent.playing.findViewById(R.id.llUserProfileRight).setVisibility(View.VISIBLE);
        }

        // The handler is static and may be null; in that case no card positioning is posted.
        if (Playing.handler != null) {
            Playing.handler.postDelayed(new CardPositionTask(this), 10L);
        }
    }
}
