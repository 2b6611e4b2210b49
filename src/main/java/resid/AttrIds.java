/*
 * Holds one attribute resource identifier as a compile-time integer constant.
 */
package resid;

public final class AttrIds {
    public static final int attrId = 2130772019;
}
