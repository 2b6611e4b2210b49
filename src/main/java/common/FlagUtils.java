package common;

/**
 * Bit-flag helpers on int flag sets.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    /**
     * True when every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * flags with every given flag set, e.g. setFlag(2, 4, 1) gives 7.
     */
    public static int setFlag(int flags, int... toSet) {
        for (int flag : toSet) {
            flags |= flag;
        }
        return flags;
    }

    /**
     * flags with the bits of flag cleared.
     */
    public static int clearFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
