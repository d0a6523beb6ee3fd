/*
 * Lists shared organizations in a RecyclerView, each with a name and an image. The images come
 * from the locally stored groups: findImages matches each organization by id against them and
 * caches the matching image in a map. That map is rebuilt in the constructor and on every setData.
 * onBindViewHolder reads the map to choose between a remote thumbnail and a placeholder, and
 * stripes rows by position.
 */
package io.flier.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import io.flier.flierapp.R;
import io.flier.model.domains.Group;
import io.flier.model.domains.Image;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.local.LocalOperations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to show the shared organizations, with their images taken from the locally stored groups.
 */
public class OnBehalfAdapter extends RecyclerView.Adapter<OnBehalfAdapter.SharedGroupHolder> {

    private Context context;
    private List<SharedOrganization> groups;
    /**
     * Keyed by organization id. Only organizations whose matching local group has a non-null image
     * get an entry.
     */
    @NonNull
    private Map<String, Image> images = new HashMap<>();

    public OnBehalfAdapter(Context context, List<SharedOrganization> groups) {
        this.context = context;
        this.groups = groups;
        findImages();
    }

    /**
     * The image map is rebuilt before notifying, so rebound rows read images for the new list.
     */
    public void setData(List<SharedOrganization> groups) {

        this.groups = groups;
        findImages();
        notifyDataSetChanged();
    }

    private void findImages() {
        // Cleared first so images of organizations dropped from the previous list do not linger.
        images.clear();
        if (this.groups != null) {
            // The stored group list is loaded once per rebuild, not once per organization.
            List<Group> localgroups = LocalOperations.getListfromJSON(this.context, LocalOperations.DiskLocation.GROUPS, Group[].class);
            if (this.groups != null) {
                for (SharedOrganization sGr : this.groups) {
                    for (Group gr : localgroups) {
                        // The first local group with the same id and a non-null image wins, and
                        // break ends the inner scan for this organization.
                        if (sGr.getId().equals(gr.getId()) && gr.getImage() != null) {
                            images.put(sGr.getId(), gr.getImage());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Nullable
    public SharedOrganization getItem(int position) {
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }


    @Override
    public void onBindViewHolder(@NonNull SharedGroupHolder viewHolder, int position) {

        // Another check to see if we present an item or not.
        final SharedOrganization item = getItem(position);
        if (item != null) {
            // An entry whose fallback thumbnail URL is empty is treated like a missing image.
            if (null != images.get(item.getId()) && ! images.get(item.getId()).getThumbnailWithFallback(context, 150).isEmpty()) {
                Picasso.with(context)
                        .load(images.get(item.getId()).getThumbnailWithFallback(context, 150))
                        .placeholder(R.drawable.ic_pic_placeholder)
                        .into(viewHolder.ivImage);
            } else {
                // Cancelling any pending load for this recycled view keeps an earlier row's image
                // from arriving over the placeholder.
                Picasso.with(context).cancelRequest(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.ic_pic_placeholder);
            }

            viewHolder.tvGroupName.setText((item).getName());
        }

        // Even positions get light gray and odd ones white. Both branches set a colour, so
        // recycled rows never keep the previous stripe.
        if (position % 2 == 0) {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.flier_very_light_gray_background));
        } else {
            viewHolder.container.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    @NonNull
    public SharedGroupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_behalf_group, viewGroup, false);
        // Create the row holder that the recyclerview will use.
        SharedGroupHolder vh = new SharedGroupHolder(itemView);
        return vh;
    }

    public static class SharedGroupHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view, kept so onBindViewHolder can colour the row background.
         */
        public View container;

        @BindView(R.id.row_behalf_group_img) CircularImageView ivImage;
        @BindView(R.id.row_behalf_group_name) TextView tvGroupName;

        public SharedGroupHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView;
            ButterKnife.bind(this, itemView);
        }

    }
}
