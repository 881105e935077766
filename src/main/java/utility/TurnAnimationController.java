/*
 * Moves the turn indicator between players. playTurnAnimation stops and hides the Lottie views of
 * the four player profiles on the Playing screen, then shows the view given at construction and
 * loops turn_anim.json on it. stopAllAnimations pauses and hides those same four views without
 * starting anything. Both methods read the profile fields of the Playing object on every call, so
 * they act on whatever views the profiles hold at that moment.
 */
package utility;

import android.animation.ValueAnimator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.dorlario.canasta.Playing;

public class TurnAnimationController {
    private final LottieAnimationView animationView;
    private final Playing playingScreen;
    public TurnAnimationController(Playing activity, LottieAnimationView animationView) {
        this.animationView = animationView;
        this.playingScreen = activity;
    }

    private LottieAnimationView getAnimationView() {
        return animationView;
    }

    /**
     * Profiles whose animation view is null are skipped, so a seat without one does not throw.
     */
    public void stopAllAnimations() {
        if (playingScreen.bottomPlayerProfile.getAnimationView() != null) {
            playingScreen.bottomPlayerProfile.getAnimationView().pauseAnimation();
            playingScreen.bottomPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.leftPlayerProfile.getAnimationView() != null) {
            playingScreen.leftPlayerProfile.getAnimationView().pauseAnimation();
            playingScreen.leftPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.rightPlayerProfile.getAnimationView() != null) {
            playingScreen.rightPlayerProfile.getAnimationView().pauseAnimation();
            playingScreen.rightPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.topPlayerProfile.getAnimationView() != null) {
            playingScreen.topPlayerProfile.getAnimationView().pauseAnimation();
            playingScreen.topPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
    }

    public void playTurnAnimation() {
        // All four views are cleared first, so that afterwards only the view given at construction
        // shows among them. If that view is one of the four, it is hidden here and then shown
        // again below.
        if (playingScreen.bottomPlayerProfile.getAnimationView() != null) {
            playingScreen.bottomPlayerProfile.getAnimationView().cancelAnimation();
            playingScreen.bottomPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.leftPlayerProfile.getAnimationView() != null) {
            playingScreen.leftPlayerProfile.getAnimationView().cancelAnimation();
            playingScreen.leftPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.rightPlayerProfile.getAnimationView() != null) {
            playingScreen.rightPlayerProfile.getAnimationView().cancelAnimation();
            playingScreen.rightPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }
        if (playingScreen.topPlayerProfile.getAnimationView() != null) {
            playingScreen.topPlayerProfile.getAnimationView().cancelAnimation();
            playingScreen.topPlayerProfile.getAnimationView().setVisibility(View.GONE);
        }

        // Show animation view
        animationView.setVisibility(View.VISIBLE);
        // The asset is set again on every call and the animation starts from the top. The loop
        // keeps running until it is cancelled or paused.
        animationView.setAnimation("turn_anim.json");
        animationView.setRepeatCount(ValueAnimator.INFINITE); // Loop forever
        animationView.setRepeatMode(ValueAnimator.RESTART); // Restart
        animationView.playAnimation();
    }
}
