/*
 * Shows a list of contacts in rows, marking each one as coming from the app or from the address
 * book. Rows from the app show a round picture loaded with Picasso, or a silhouette when no image
 * address is set. Other rows hide the picture and show initials instead. Rows alternate between a
 * light gray and a white background, and each holder takes its four views through ButterKnife when
 * it is created.
 */
package io.flier.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.div.StringHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.ContactHolder;

import java.util.List;

public class SelectContactAdapter extends RecyclerView.Adapter<SelectContactAdapter.SelectContactHolder> {
    private Context context;
    private List<ContactHolder> data;

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must signal the change
     * before the rows redraw.
     */
    public void setData(List<ContactHolder> data) {
        this.data = data;
    }

    public SelectContactAdapter(Context context, List<ContactHolder> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectContactHolder holder, int position) {
        ContactHolder item = data.get(position);
        holder.tvName.setText(item.getName());
        holder.tvSource.setText(item.isFlierContact() ? "Contact from flier" : "Contact from address book");

        if(item.isFlierContact()) {
            holder.circularImageView.setVisibility(View.VISIBLE);
            if(item.getImage() != null && item.getImage().length() > 0) {
                Picasso.with(context).load(item.getImage()).placeholder(R.drawable.ic_silhuette).into(holder.circularImageView);
            } else {
                // Cancels any load still pending for this recycled view, so that load cannot later
                // replace the silhouette.
                Picasso.with(context).cancelRequest(holder.circularImageView);
                holder.circularImageView.setImageResource(R.drawable.ic_silhuette);
            }
            holder.tvInitials.setVisibility(View.INVISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the picture's space in the layout.
            holder.circularImageView.setVisibility(View.INVISIBLE);
            holder.tvInitials.setVisibility(View.VISIBLE);
            // The initials come from StringHelper.createInitials, called with the contact name and
            // 2.
            holder.tvInitials.setText(StringHelper.createInitials(item.getName(),2));
        }

        //change color of background
        // Zebra Stripes
        if ( position % 2 == 0 ) {
            holder.container.setBackgroundColor(ContextCompat.getColor(
                    context,R.color.flier_very_light_gray_background));
        } else {
            holder.container.setBackgroundColor(Color.WHITE);
        }

    }

    @NonNull
    @Override
    public SelectContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_contact, parent, false);
        SelectContactHolder contactHolder = new SelectContactHolder(itemView);
        return contactHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, and onBindViewHolder is asked only for positions below this
        // count.
        return data != null ? data.size() : 0;
    }

    public static class SelectContactHolder extends RecyclerView.ViewHolder {
        public View container;

        @BindView(R.id.row_select_contact_picture)
        CircularImageView circularImageView;

        @BindView(R.id.row_select_contact_name)
        TextView tvName;

        @BindView(R.id.row_select_contact_source)
        TextView tvSource;

        @BindView(R.id.row_select_contact_initials)
        TextView tvInitials;

        public SelectContactHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
            // This runs after bind because bind is what sets circularImageView. A border width of
            // 0 leaves the picture without a visible border.
            circularImageView.setBorderWidth(0);
        }
    }
}
