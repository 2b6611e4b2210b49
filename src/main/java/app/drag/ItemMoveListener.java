package app.drag;

/**
 * Implemented by an adapter whose rows can be reordered by dragging. DragCallback reports each
 * step of a drag here; the adapter moves the item, and DragCallback then notifies the row's move.
 */
public interface ItemMoveListener {

    /**
     * The dragged row at fromPosition passed over the row at toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);
}
