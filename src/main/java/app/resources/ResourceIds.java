/*
 * Four int constants, each inlined wherever code references it.
 */
package app.resources;

public final class ResourceIds {
    public static final int firstId = 2131886085;
    public static final int secondId = 2131886600;
    public static final int thirdId = 2131886612;
    public static final int fourthId = 2131886613;
}
