/*
 * On a successful result, adds the holder's path to the shared MediaUris; start and failure are
 * ignored.
 */
package appwall.listener;

import android.content.Context;

import app.dialog2.UriProvider;
import app.operation.OperationItemHolder;

import media.MediaUris;

public class TrackEventHandler implements EventHandler {
    @Override
    public void onStart(Context context, OperationItemHolder<? extends UriProvider> holder) {
    }

    @Override
    public void onResult(Context context, OperationItemHolder<? extends UriProvider> holder, boolean success) {
        if (success) {
            MediaUris.getInstance().add(holder.getPath());
        }
    }
}
