/*
 * Callback contract for reacting to a tapped list item, its view and position.
 */
package app.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
