package app.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for drag-to-reorder lists without swiping. Moves go to the adapter when
 * it is an ItemMoveListener, and its rows are moved with them; the dragged holder hears its start
 * and end when it is a DragStateListener. Rows drag up and down on a long press unless changed by
 * the setters.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Decides per adapter position whether a row may be dragged, or be dropped over.
     */
    public interface DragListener {
        boolean canDrag(int position);
    }

    private final DragListener dragListener;
    private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    private boolean longPressDragEnabled = true;
    private boolean dragEnabled = true;

    /**
     * With a null listener every row may be dragged.
     */
    public DragCallback(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * The directions a row may be dragged in, as ItemTouchHelper direction flags.
     */
    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    /**
     * When off, a drag starts only from ItemTouchHelper.startDrag, e.g. from a drag handle.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /**
     * When off, no row can be dragged at all.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!dragEnabled) {
            return 0;
        }
        if (dragListener != null && !dragListener.canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemMoveListener) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // A row that may not be dragged keeps its place as a drop target too.
            if (dragListener != null && !dragListener.canDrag(to)) {
                return false;
            }
            ((ItemMoveListener) adapter).onItemMove(from, to);
            // The rows trade places on screen too, so the next step of the drag starts from there.
            adapter.notifyItemMoved(from, to);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onItemClear();
        }
    }
}
