/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.initialization.InitializationStatus
 * (the callers use only the type).
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
