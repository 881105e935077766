/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.LoadAdError (a failure to load).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
