package storage;

import java.io.File;

import app.operation.OperationRunner;

/**
 * Deletes a file straight through the file system, where the app may write it.
 */
public class PermissionChecker {

    /**
     * Deletes the file at path. True when it is gone afterwards; false when it stays or the runner
     * was cancelled while it waited.
     */
    public static boolean processFile(String path, OperationRunner runner) {
        if (OperationRunner.waitUntilStopped(runner)) {
            return false;
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }
}
