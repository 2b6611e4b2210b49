/*
 * Holds two view resource identifiers as compile-time integer constants.
 */
package resid;

public final class ViewIds {
    public static final int viewIdA = 2131231019;

    public static final int viewIdB = 2131231023;
}
