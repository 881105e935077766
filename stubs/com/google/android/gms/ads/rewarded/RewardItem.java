/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardItem
 * (what a rewarded ad pays: an amount of a type).
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
