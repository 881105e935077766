/*
 * One int constant, inlined wherever code references it.
 */
package app.resources;

public final class SingleResourceId {
    public static final int id = 2131034112;
}
