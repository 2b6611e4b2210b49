package flags;

/**
 * Flags of long-running app tasks that other work waits for. No task of this version raises
 * one, so every flag reads as clear.
 */
public final class TaskFlags {

    private static int flags;

    private TaskFlags() {
    }

    public static boolean isSet(int flag) {
        return (flags & flag) != 0;
    }
}
