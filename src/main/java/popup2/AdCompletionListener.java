package popup2;

/** Told once when a popup (or the ad it showed) has finished and closed. */
public interface AdCompletionListener {
    void onComplete();
}
