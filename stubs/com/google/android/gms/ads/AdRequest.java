/*
 * Stand-in (not the vendor SDK) for Google Mobile Ads: com.google.android.gms.ads.AdRequest (an empty request built by its Builder).
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
