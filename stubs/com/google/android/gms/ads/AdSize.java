/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.AdSize (a banner size in dp;
 * the app only reads the banner's height to leave room for it).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
