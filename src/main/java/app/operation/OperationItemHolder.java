/*
 * Contract between OperationRunner and each item operation: process returns one of the three codes
 * below, and getPath names the item's file.
 */
package app.operation;

import android.content.Context;

import app.dialog2.UriProvider;

public interface OperationItemHolder<T extends UriProvider> {
    int SUCCESS = 0;
    int FAILED = 1;
    int NO_PERMISSION = 2;

    public T getItem();
    public int process(Context context, boolean hasPermission, OperationRunner runner);
    public String getPath();
}
