/*
 * On a successful result, records the holder's item by its title and name in the shared MediaUris;
 * start and failure do nothing.
 */
package appwall.listener;

import android.content.Context;

import app.dialog2.NamedUriProvider;
import app.dialog2.UriProvider;
import app.operation.OperationItemHolder;

import media.MediaUris;

public class StateEventHandler implements EventHandler {
    @Override
    public void onStart(Context context, OperationItemHolder<? extends UriProvider> holder) {
    }

    @Override
    public void onResult(Context context, OperationItemHolder<? extends UriProvider> holder, boolean success) {
        if (success) {
            // The holder's item must be a NamedUriProvider, or the cast throws ClassCastException.
            NamedUriProvider provider = (NamedUriProvider) holder.getItem();
            MediaUris.getInstance().addNamed(provider.getTitle(), provider.getName());
        }
    }
}
