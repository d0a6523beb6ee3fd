/*
 * Shows the user's groups as grid tiles, followed by one tile for each pending join request the
 * user has sent. Positions below groups.size() bind a group, and later positions bind request i -
 * groups.size(). setUsersThatWishToJoinGroups counts incoming requests per organization id, and
 * binding shows that count as a badge on the group with that id. Each setter replaces its data and
 * calls notifyDataSetChanged, and image loads go through Picasso.
 */
package io.flier.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.flier.flierapp.R;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.JoinGroupRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {
    /**
     * The adapter's own list: setData empties it and copies the given items in, so the caller's
     * list object is not kept.
     */
    private List<Group> groups = new ArrayList<>();
    private List<JoinGroupRequest> myPendingJoinGroupRequests = new ArrayList<>();
    private Context context;
    /**
     * Organization id mapped to the number of incoming join requests, rebuilt by
     * setUsersThatWishToJoinGroups.
     */
    private HashMap<String,Integer> adminUsersWantingToJoinGroups = new HashMap<>();

    public GroupAdapter(Context context, List<Group> groups){
        this.context = context;
        setData(groups);
    }

    /**
     * groups must not be null, since addAll throws on a null collection.
     */
    public void setData(List<Group> groups){
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Same replace-and-notify pattern as setData, applied to the user's own pending requests.
     */
    public void setMyPendingJoinGroupRequests(List<JoinGroupRequest> myPendingJoinGroupRequests){
        this.myPendingJoinGroupRequests.clear();
        this.myPendingJoinGroupRequests.addAll(myPendingJoinGroupRequests);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached, so the grid applies its own layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_group, viewGroup, false);
        GroupHolder vh = new GroupHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Groups come first, then pending requests. With 5 groups and 2 requests there are 7
        // tiles, and positions 5 and 6 show requests 0 and 1.
        return groups.size() + myPendingJoinGroupRequests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder viewHolder, int i) {
        if(i < groups.size()) {
            Group item = groups.get(i);

            viewHolder.tvGroupName.setText(item.getName());

            // A child group shows its parent's image, found by id in the same list. If the parent
            // is not in the list, the placeholder is shown.
            if (item.isChild()) {
                viewHolder.childImageIndicator.setVisibility(View.VISIBLE);
                viewHolder.rlChildContainer.setVisibility(View.VISIBLE);
                viewHolder.tvParentName.setText(item.getParentName());
                viewHolder.tvChildName.setText(item.getName());
                // Any pending Picasso load for the recycled view is cancelled before the
                // placeholder is set, so a late image cannot replace it. The parent's image is
                // then looked up by id in the same list.
                Picasso.with(context).cancelRequest(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.ic_group_placeholder);
                for (Group parent : groups) {
                    if (parent.getId().equals(item.getParentId())) {
                        // An empty thumbnail URL keeps the placeholder instead of starting a load.
                        if (parent.getImage() != null && !parent.getImage().getThumbnailWithFallback(context, 90).isEmpty()) {
                            Picasso.with(context).load(parent.getImage().getThumbnailWithFallback(context, 90)).placeholder(R.drawable.ic_group_placeholder).into(viewHolder.ivImage);
                        } else {
                            viewHolder.ivImage.setImageResource(R.drawable.ic_group_placeholder);
                        }
                        break;
                    }
                }
            } else {
                // Top-level groups hide the child overlay; INVISIBLE keeps its space in the
                // layout.
                viewHolder.childImageIndicator.setVisibility(View.INVISIBLE);
                viewHolder.rlChildContainer.setVisibility(View.INVISIBLE);
                if (item.getImage() != null && !item.getImage().getThumbnailWithFallback(context, 90).isEmpty()) {
                    Picasso.with(context).load(item.getImage().getThumbnailWithFallback(context, 90)).placeholder(R.drawable.ic_group_placeholder).into(viewHolder.ivImage);
                } else {
                    // Cancelled here too, so an earlier load for this recycled view cannot
                    // overwrite the placeholder.
                    Picasso.with(context).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageResource(R.drawable.ic_group_placeholder);
                }
            }

            // The badge shows only a positive count; for example, three requests for this group's
            // id show "3". No entry or a zero count hides it.
            if(adminUsersWantingToJoinGroups.get(item.getId()) != null){
                Integer amount = adminUsersWantingToJoinGroups.get(item.getId());
                if(amount > 0){
                    viewHolder.tvBadge.setVisibility(View.VISIBLE);
                    viewHolder.tvBadge.setText(""+ amount);
                }
                else{
                    viewHolder.tvBadge.setVisibility(View.INVISIBLE);
                }
            }
            else{
                viewHolder.tvBadge.setVisibility(View.INVISIBLE);
            }
        }
        else{
            if((i - groups.size()) < myPendingJoinGroupRequests.size()){
                JoinGroupRequest jr = myPendingJoinGroupRequests.get(i - groups.size());
                // A pending-request tile shows the pending icon and the organization's name, with
                // no badge or child overlay. Cancelling first stops a late group image from
                // replacing the icon.
                Picasso.with(context).cancelRequest(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.ic_group_pending);
                viewHolder.tvBadge.setVisibility(View.INVISIBLE);
                viewHolder.tvGroupName.setText(jr.getOrganization().getName());
                viewHolder.childImageIndicator.setVisibility(View.INVISIBLE);
                viewHolder.rlChildContainer.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void setUsersThatWishToJoinGroups(List<JoinGroupRequest> incoming) {
        // Counts are rebuilt from scratch on each call. Example: requests for organizations A, A
        // and B give A=2 and B=1. incoming must not be null.
        adminUsersWantingToJoinGroups.clear();
        for(JoinGroupRequest jr : incoming){
            Integer amount = adminUsersWantingToJoinGroups.get(jr.getOrganization().getId());
            if(amount != null){
                adminUsersWantingToJoinGroups.put(jr.getOrganization().getId(), amount+1);
            }
            else{
                adminUsersWantingToJoinGroups.put(jr.getOrganization().getId(), 1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one tile's views, filled by ButterKnife.bind from the annotated ids.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.grid_item_group_img)
        RoundedImageView ivImage;
        @BindView(R.id.grid_item_group_label)
        TextView tvGroupName;
        @BindView(R.id.grid_item_group_badge)
        TextView tvBadge;
        @BindView(R.id.grid_item_group_child_container)
        RelativeLayout rlChildContainer;
        @BindView(R.id.grid_item_group_parent_label)
        TextView tvParentName;
        @BindView(R.id.grid_item_group_child_label)
        TextView tvChildName;
        @BindView(R.id.grid_item_group_child_img)
        RoundedImageView childImageIndicator;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

}
