/*
 * Stand-in (not the vendor SDK) for ironSource: com.ironsource.mediationsdk.logger.IronSourceError
 * (code and message of a failure).
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "IronSourceError " + code + ": " + message;
    }
}
