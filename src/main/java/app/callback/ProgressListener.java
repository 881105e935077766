package app.callback;

/**
 * Listener passed to a {@link utility.ProgressPieView}.
 */
public interface ProgressListener {
    /**
     * Called when the progress value changes.
     *
     * @param percent Current progress value
     */
    void onProgress(int percent);
}
