package CyreNo;

/**
 * Every method is a no-op by default; subclasses override only the outcomes they need.
 */
public abstract class AdCallback {

    /* 
    * @AdFinished -> called after ad finished
    * true when ad is showed and false when ad if failed to show
    * */
    public void onAdFinished(boolean finished) {

    }


    /* 
    * @rewarded -> called when video is watched successfully
    * */
    public void onRewarded() {
    }

    /* 
    * @NotRewarded -> called when video is not successfully watched
    * */

    public void onNotRewarded() {
    }
}
