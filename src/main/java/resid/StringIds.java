/*
 * Holds one string resource identifier as a compile-time integer constant.
 */
package resid;

public final class StringIds {
    public static final int stringId = 2131755757;
}
