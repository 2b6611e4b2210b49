/*
 * Holds four layout resource identifiers as compile-time constants inlined into callers.
 */
package resid;

public final class LayoutIds {
    public static final int layoutA = 2131493118;

    public static final int layoutB = 2131493119;

    public static final int layoutC = 2131493120;

    public static final int layoutD = 2131493121;
}
