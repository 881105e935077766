/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.nativead.NativeAd
 * (the app only declares fields of this type; no native ad is ever loaded).
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
