/*
 * A pair of callbacks for an operation on an OperationItemHolder: one when it starts, and one with
 * a success flag when it finishes.
 */
package appwall.listener;

import android.content.Context;

import app.dialog2.UriProvider;
import app.operation.OperationItemHolder;

public interface EventHandler {
    void onStart(Context context, OperationItemHolder<? extends UriProvider> holder);

    void onResult(Context context, OperationItemHolder<? extends UriProvider> holder, boolean result);
}
