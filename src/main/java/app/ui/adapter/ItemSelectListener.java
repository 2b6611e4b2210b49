/*
 * Callback that receives the position of a selected item.
 */
package app.ui.adapter;

public interface ItemSelectListener {
    void onItemSelected(int position);
}
