/*
 * Stand-in (not the vendor SDK) for ironSource: com.ironsource.mediationsdk.model.Placement
 * (the named placement a rewarded video paid out for).
 */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "Placement " + placementName;
    }
}
