package app.drag;

/**
 * Implemented by a view holder that shows when it is being dragged.
 */
public interface DragStateListener {

    /**
     * A drag of this row started.
     */
    void onItemSelected();

    /**
     * The drag of this row ended and the row settled.
     */
    void onItemClear();
}
