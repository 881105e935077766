package utility;

/** Ad placement names. */
public class AdConstants {

    /** ironSource rewarded-video placement shown by AdsManager. */
    public static String rewardedPlacement = "DefaultRewardedVideo";
}
