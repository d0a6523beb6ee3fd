/*
 * Shows a list of content items, each as an icon and label chosen by content type, that the user
 * reorders by long-pressing and dragging. The drag base class calls move as the dragged row passes
 * other rows, which reorders the data list in place. onDrop then hands the whole reordered list to
 * the ItemDrag listener. Stable ids let the base class follow the dragged item across moves, and
 * plain taps report the tapped item.
 */
package io.flier.adapters;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.flierapp.R;
import io.flier.imported.dragsortadapter.DragSortAdapter;
import io.flier.imported.dragsortadapter.NoForegroundShadowBuilder;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.SharedFile;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends DragSortAdapter<ContentAdapter.ContentHolderView> {

    /**
     * Held by reference, not copied, so moves also reorder the list the caller passed in.
     */
    private ArrayList<ContentHolder> data;
    private ItemDrag notify;

    /**
     * A long press starts the drag; onCreateViewHolder registers the holder as the row's
     * long-click listener.
     */
    static class ContentHolderView extends DragSortAdapter.ViewHolder implements View.OnLongClickListener {
        @BindView(R.id.item_content_tv_name) TextView tvName;
        @BindView(R.id.item_content_iv_icon) ImageView ivIcon;
        public View container;

        public ContentHolderView(DragSortAdapter adapter, @NonNull View itemView) {
            super(adapter, itemView);
            ButterKnife.bind(this, itemView);
            container = itemView;
        }

        @Override
        public boolean onLongClick(View v) {
            startDrag();
            return true;
        }

        @NonNull
        @Override
        public View.DragShadowBuilder getShadowBuilder(View v, @NonNull Point touchPoint) {
            return new NoForegroundShadowBuilder(v, touchPoint);
        }
    }

    public interface ItemDrag {
        public void itemWasDropped(List<ContentHolder> newList);
        public void itemWasClicked(ContentHolder content);
    }

    public ContentAdapter(@NonNull RecyclerView recyclerView, ArrayList<ContentHolder> data, ItemDrag notify) {
        super(recyclerView);
        this.data = data;
        this.notify = notify;
    }

    public void setData(ArrayList<ContentHolder> newdata) {
        this.data = newdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContentHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_content, parent, false);
        final ContentHolderView holder = new ContentHolderView(this, view);
        // Set once per holder; it reads the adapter position at tap time and ignores taps on rows
        // that are no longer in the adapter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    notify.itemWasClicked(data.get(holder.getAdapterPosition()));
                }
            }
        });
        view.setOnLongClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ContentHolderView holder, int position) {
        ContentHolder holder1 = data.get(position);
        // Icon and label come from the content type, and shared files are split further by file
        // type. Every path ends the same way: the row being dragged is hidden, leaving an empty
        // slot while the drag shadow moves, and all other rows are made visible again.
        switch (holder1.getContent().getType()) {
            case YOUTUBE: {
                holder.ivIcon.setImageResource(R.drawable.ic_youtube_s);
                holder.tvName.setText("Youtube video");
                break;
            }
            case DETAILS: {
                holder.ivIcon.setImageResource(R.drawable.ic_details_s);
                holder.tvName.setText("Contact details");
                break;
            }
            case SHAREDFILE: {
                switch (((SharedFile) holder1.getContent()).getFile().getFileType()) {
                    case DOCUMENT: {
                        holder.ivIcon.setImageResource(R.drawable.ic_document_s);
                        holder.tvName.setText("Document");
                        holder.container.setVisibility((getDraggingId() == holder.getItemId())
                                ? View.INVISIBLE : View.VISIBLE);
                        holder.container.postInvalidate();
                        return;
                    }
                    case IMAGE: {
                        holder.ivIcon.setImageResource(R.drawable.ic_image_s);
                        holder.tvName.setText("Image");
                        holder.container.setVisibility((getDraggingId() == holder.getItemId())
                                ? View.INVISIBLE : View.VISIBLE);
                        holder.container.postInvalidate();
                        return;
                    }
                    default: {
                    }
                }
                holder.container.setVisibility((getDraggingId() == holder.getItemId())
                        ? View.INVISIBLE : View.VISIBLE);
                holder.container.postInvalidate();
                return;
            }
            default: {}
        }
        holder.container.setVisibility((getDraggingId() == holder.getItemId())
                ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();

    }

    /**
     * Ids belong to items, not positions, so the drag keeps tracking an item after it moves.
     */
    @Override
    public long getItemId(int position) {
        return data.get(position).getStableId();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Linear scan for the item carrying this stable id.
     */
    @Override
    public int getPositionForId(long id) {
        int i;
        for (i = 0; i < data.size(); i++) {
            if (data.get(i).getStableId() == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The listener gets the list after all moves, before the base class finishes the drop.
     */
    @Override
    public void onDrop() {
        notify.itemWasDropped(data);
        super.onDrop();
    }

    /**
     * Removes first and then inserts, so the target index applies to the shortened list; e.g.
     * [A,B,C,D] with move(0,2) gives [B,C,A,D].
     */
    @Override
    public boolean move(int fromPosition, int toPosition) {
        data.add(toPosition,data.remove(fromPosition));
        return true;
    }
}
