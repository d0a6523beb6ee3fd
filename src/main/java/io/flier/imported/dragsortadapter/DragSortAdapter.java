package io.flier.imported.dragsortadapter;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView adapter whose rows can be dragged to a new place. A ViewHolder calls startDrag()
 * (for example on a long press); while the drag moves over other rows, move() reorders the data
 * and the rows follow; onDrop() is called once when the drag ends. Items need stable ids.
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH>
{
    private final RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;
    // Last touch on the list, so the shadow is held where the finger is.
    private final Point lastTouch = new Point();

    public DragSortAdapter(@NonNull RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
            {
                lastTouch.set((int) e.getX(), (int) e.getY());
                return false;
            }
        });
        recyclerView.setOnDragListener(new View.OnDragListener()
        {
            @Override
            public boolean onDrag(View v, DragEvent event)
            {
                if (event.getLocalState() != DragSortAdapter.this)
                {
                    return false;
                }
                switch (event.getAction())
                {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        dragTo(event.getX(), event.getY());
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (draggingId != RecyclerView.NO_ID)
                        {
                            onDrop();
                        }
                        break;
                    default:
                }
                return true;
            }
        });
    }

    /**
     * Id of the item being dragged, or RecyclerView.NO_ID when no drag is going on.
     */
    public long getDraggingId()
    {
        return draggingId;
    }

    public abstract int getPositionForId(long id);

    /**
     * Moves the item at fromPosition to toPosition in the data; returns true if it moved.
     */
    public abstract boolean move(int fromPosition, int toPosition);

    /**
     * The drag has ended: the dragged row is shown again. Subclasses that override this call
     * super.onDrop().
     */
    public void onDrop()
    {
        draggingId = RecyclerView.NO_ID;
        notifyDataSetChanged();
    }

    private void startDrag(@NonNull ViewHolder holder)
    {
        View itemView = holder.itemView;
        // Kept inside the row: a shadow touch point outside the shadow is refused by the platform.
        Point touchPoint = new Point(Math.max(0, Math.min(itemView.getWidth(), lastTouch.x - itemView.getLeft())),
                Math.max(0, Math.min(itemView.getHeight(), lastTouch.y - itemView.getTop())));
        View.DragShadowBuilder shadow = holder.getShadowBuilder(itemView, touchPoint);
        if (itemView.startDrag(null, shadow, this, 0))
        {
            draggingId = holder.getItemId();
            notifyItemChanged(holder.getAdapterPosition());
        }
    }

    /**
     * Moves the dragged item to the row under (x, y) and scrolls when the drag nears the top or
     * bottom edge.
     */
    private void dragTo(float x, float y)
    {
        int edge = recyclerView.getHeight() / 8;
        if (y < edge)
        {
            recyclerView.scrollBy(0, -edge / 4);
        }
        else if (y > recyclerView.getHeight() - edge)
        {
            recyclerView.scrollBy(0, edge / 4);
        }
        View under = recyclerView.findChildViewUnder(x, y);
        if (under == null)
        {
            return;
        }
        int to = recyclerView.getChildAdapterPosition(under);
        int from = getPositionForId(draggingId);
        if (to != RecyclerView.NO_POSITION && to != from && move(from, to))
        {
            notifyItemMoved(from, to);
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, @NonNull View itemView)
        {
            super(itemView);
            this.adapter = adapter;
        }

        public final void startDrag()
        {
            adapter.startDrag(this);
        }

        /**
         * The shadow that follows the finger; by default the row as it looks.
         */
        @NonNull
        public View.DragShadowBuilder getShadowBuilder(View itemView, @NonNull Point touchPoint)
        {
            return new View.DragShadowBuilder(itemView);
        }
    }
}
