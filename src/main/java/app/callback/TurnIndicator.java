package app.callback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import utility.ProgressPieView;

/**
 * Helper controller class to manage a ProgressPieView with Lottie turn animation.
 */
public class TurnIndicator {

    // Radial progress pie view
    ProgressPieView pieView;
    // User index
    int userIndex;
    // Image view kept alongside the pie view
    ImageView imageView;
    // Context
    Context context;
    // Lottie animation view for turn indication
    LottieAnimationView animationView;

    // Progress listener callback
    ProgressListener listener;

    /**
     * Constructor stores the views and passes the listener and user index to the pie view.
     *
     * @param context        Context
     * @param pieView        Custom view that draws progress
     * @param userIndex      Index of the current user
     * @param imageView      Image view kept by the indicator
     * @param listener       Callback for progress updates
     * @param animationView  LottieAnimationView used for turn indicator
     */
    public TurnIndicator(Context context,
                         ProgressPieView pieView, int userIndex,
                         ImageView imageView, ProgressListener listener,
                         LottieAnimationView animationView) {

        this.pieView = pieView;
        this.userIndex = userIndex;
        this.imageView = imageView;
        this.context = context;
        this.listener = listener;
        this.animationView = animationView;

        // The pie view gets the same listener and index stored here, so progress callbacks come
        // straight from the pie view; this class never calls the listener itself.
        this.pieView.setListener(listener);
        this.pieView.setUserIndex(userIndex);
    }

    // Show turn animation, repeating endlessly
    private void showAnimation() {
        // These calls touch views, so start() and stop() must run on the main thread.
        animationView.setVisibility(View.VISIBLE);

        animationView.setAnimation("turn_anim.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // RESTART loops from the first frame each cycle rather than playing back in reverse.
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.playAnimation();//start the animation
    }

    // Hide and stop animation
    private void hideAnimation() {
        animationView.cancelAnimation();
        // GONE removes the view from layout, so neighbouring views may shift while no turn is
        // shown.
        animationView.setVisibility(View.GONE);
    }

    // Start the pie view and show the turn animation
    public void start() {
        pieView.start();
        showAnimation();
    }

    // Stop the pie view and hide the turn animation
    public void stop() {
        pieView.stop();
        hideAnimation();
    }

    /**
     * Progress and finished state are read from the pie view; the indicator keeps no copy.
     */
    public int getProgress() {
        return pieView.getProgress();
    }

    public boolean isFinished() {
        return pieView.isFinished();
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }
}
