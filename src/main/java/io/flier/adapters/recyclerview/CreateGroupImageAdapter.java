package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.flier.flierapp.R;

/**
 * Grid for choosing a group image. Row 0 is the "pick from album" tile; row n (n > 0) shows the
 * preset drawable ic_group_img_(n-1). The presets are found by name: ic_group_img_0,
 * ic_group_img_1, ... up to the first missing one. A tapped row is marked as selected and
 * reported to the Callback.
 */
public class CreateGroupImageAdapter extends RecyclerView.Adapter<CreateGroupImageAdapter.ImageHolder> {

    public interface Callback {
        void rowClicked(int position);
    }

    private static final int COLUMNS = 4;

    private Context context;
    private Callback callback;
    private int[] presets;
    private int selectedRow = -1;

    public CreateGroupImageAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;

        int count = 0;
        while (drawableId(count) != 0) {
            count++;
        }
        presets = new int[count];
        for (int i = 0; i < count; i++) {
            presets[i] = drawableId(i);
        }
    }

    private int drawableId(int index) {
        return context.getResources().getIdentifier("ic_group_img_" + index, "drawable", context.getPackageName());
    }

    /**
     * -1 when nothing is selected.
     */
    public int getSelectedRow() {
        return selectedRow;
    }

    public void reset() {
        selectedRow = -1;
        notifyDataSetChanged();
    }

    /**
     * Cells are square, a quarter of the grid's width.
     */
    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = parent.getMeasuredWidth() / COLUMNS;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(pad, pad, pad, pad);
        final ImageHolder holder = new ImageHolder(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    selectedRow = position;
                    notifyDataSetChanged();
                    callback.rowClicked(position);
                }
            }
        });
        return holder;
    }

    /**
     * The selected cell gets a green frame.
     */
    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        holder.imageView.setImageResource(position == 0 ? R.drawable.ic_image_s : presets[position - 1]);
        holder.imageView.setBackgroundColor(position == selectedRow
                ? ContextCompat.getColor(context, R.color.flier_btn_green)
                : ContextCompat.getColor(context, R.color.clearcolor));
    }

    @Override
    public int getItemCount() {
        return presets.length + 1;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
