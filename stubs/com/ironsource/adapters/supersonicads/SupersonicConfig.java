/*
 * Stand-in (not the vendor SDK) for ironSource: com.ironsource.adapters.supersonicads.SupersonicConfig
 * (one shared config object; the app only turns on client-side reward callbacks, which is how the
 * stand-in always reports rewards).
 */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
