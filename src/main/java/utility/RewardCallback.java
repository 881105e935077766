package utility;

/** Told once when a rewarded ad has paid out. */
public interface RewardCallback {
    void onReward();
}
