/*
 * Backs a swipeable list that shows group fliers first and connections after them in one
 * RecyclerView. setData copies both lists and rebinds every row. Positions below the group flier
 * count map straight into the flier list, and later positions map into the connection list through
 * getItem. onBindViewHolder fills a recycled row for either kind. Taps, favourite changes and
 * shares go back through the Callback, and a row's loader spinner stays visible until that row is
 * bound again.
 */
package io.flier.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.activities.ShareHistory;
import io.flier.div.StringHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.stores.StoreUnreadPostsCount;
import io.flier.model.stores.StoreUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection rows can be swiped open to reveal a favourite action; group flier rows have swiping
 * turned off.
 */
public class ConnectionAdapter extends RecyclerSwipeAdapter<ConnectionAdapter.ViewHolderConnection> {
    @NonNull
    private List<Connection> connections       = new ArrayList<>();
    @NonNull
    private List<Flier>      mGroupsFliers     = new ArrayList<>();
    private Context          context;
    private Callback         mCallback;

    /**
     * Holds every view of one row plus a loading flag. The same holder is reused for both row
     * kinds, so binding must reset anything the other kind changed.
     */
    public static class ViewHolderConnection extends RecyclerView.ViewHolder {
        View
                              holder;
        SwipeLayout
                              swipeLayout;
        CircularImageView
                              ivImage;
        TextView
                              tvInitials;
        LinearLayout
                              backLayout;
        TextView
                              tvTitle;
        TextView
                              tvDescription;
        ImageView
                              bAction1;
        ImageView
                              ivStar;
        ImageView
                              ivFlier;
        View
                              vSeperator;
        ProgressBar
                              pgbLoader;
        ImageView
                              ivAdmin;
        Button
                              btnNewLeads;
        /**
         * Set when a favourite or connection tap starts work and shows the spinner; the next bind
         * of this holder clears it and hides the spinner.
         */
        boolean isLoading = false;

        public ViewHolderConnection(@NonNull View itemView) {
            super(itemView);
            holder = itemView;
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.row_connection_swipelayout);
            ivImage = (CircularImageView) itemView.findViewById(R.id.row_connection_iv_con);
            tvInitials = (TextView) itemView.findViewById(R.id.row_connection_initials);
            backLayout = (LinearLayout) itemView.findViewById(R.id.row_connection_back_actions);
            tvTitle = (TextView) itemView.findViewById(R.id.row_connection_tv_name);
            tvDescription = (TextView) itemView.findViewById(R.id.row_connection_tv_title_worksfor);
            bAction1 = (ImageView) itemView.findViewById(R.id.example_row_b_action_1);
            ivStar = (ImageView) itemView.findViewById(R.id.row_connection_iv_star);
            ivFlier = (ImageView) itemView.findViewById(R.id.row_connection_iv_flier);
            vSeperator = itemView.findViewById(R.id.row_connection_v_seperator);
            pgbLoader = (ProgressBar) itemView.findViewById(R.id.row_connection_loader);
            ivAdmin = (ImageView) itemView.findViewById(R.id.row_connection_iv_admin);
            btnNewLeads = (Button) itemView.findViewById(R.id.row_connection_btn_new_leads);
        }
    }
    /**
     * Receives all row actions. connectionWasClicked returns true when the row should show its
     * spinner, and showAdminAndIsAdmin decides whether a connection row gets the admin badge.
     */
    public interface Callback {
        public void btnFavoriteClicked(Connection con);
        public void btnFlierClicked(Connection con);
        public void shareGroupFlier(Flier groupFlier);
        public boolean connectionWasClicked(Connection con);
        public void groupFlierWasClicked(Flier flier);
        public boolean showAdminAndIsAdmin(Connection con);
    }

    public ConnectionAdapter(Context con, List<Connection> connections, List<Flier> groupFliers, Callback callback) {
        context = con;
        mCallback = callback;
        // Goes through setData so that a null list is treated as empty.
        setData(connections, groupFliers);
    }

    /**
     * Replaces both lists wholesale and rebinds every row; null for either argument leaves that
     * part empty.
     */
    public void setData(List<Connection> incCons, List<Flier> groupsFliers) {
        if (connections == null) {
            connections = new ArrayList<>();
        }
        if (mGroupsFliers == null) {
            mGroupsFliers = new ArrayList<>();
        }
        connections.clear();
        mGroupsFliers.clear();
        if (incCons != null) connections.addAll(incCons);
        if (groupsFliers != null) mGroupsFliers.addAll(groupsFliers);
        notifyDataSetChanged();
    }

    /**
     * Group fliers plus connections, e.g. 2 fliers and 3 connections give 5 rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (connections != null) {
            count += connections.size();
        }
        if (mGroupsFliers != null) {
            count += mGroupsFliers.size();
        }
        return count;
    }

    private int getGroupFlierCount() {
        return mGroupsFliers == null ? 0 : mGroupsFliers.size();
    }

    /**
     * Ids are positions, so an item's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Meant for connection positions only: the flier count is subtracted, so with 2 fliers
     * position 3 maps to connection index 1. Callers check isGroupFlier first.
     */
    public Connection getItem(int position) {
        int offset = (getGroupFlierCount() > 0) ? getGroupFlierCount() : 0;
        return connections.get(position - offset);
    }

    /**
     * True for positions 0 to flier count minus one, the block of flier rows at the head of the
     * list.
     */
    private Boolean isGroupFlier(int position) {
        return (position < getGroupFlierCount());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderConnection viewHolder, int position) {
        String jobTitle, worksFor, imgUrl;
        jobTitle = "";
        worksFor = "";
        imgUrl = "";
        // Hidden first because a recycled holder may still show the button from an earlier flier
        // row; only the admin case below turns it back on.
        viewHolder.btnNewLeads.setVisibility(View.GONE);
        // Flier row: no swipe, no star or admin badge, flier icon always shown, and the subtitle
        // is the owning group's name.
        if (isGroupFlier(position)) {
            Flier flier = mGroupsFliers.get(position);
            viewHolder.tvTitle.setText(flier.getName());
            worksFor = flier.getOwnedBy().getName();
            imgUrl = (flier.getImage() != null) ? flier.getImage().getThumbnailWithFallback(context, 50) : "";
            viewHolder.ivStar.setVisibility(View.INVISIBLE);
            viewHolder.ivFlier.setVisibility(View.VISIBLE);
            // Only the last flier row shows the separator, which divides the flier block from the
            // first connection; with 3 fliers only position 2 has it.
            if ((getGroupFlierCount() - 1) == (position)) {
                viewHolder.vSeperator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vSeperator.setVisibility(View.INVISIBLE);
            }
            viewHolder.swipeLayout.setSwipeEnabled(false);
            viewHolder.ivAdmin.setVisibility(View.INVISIBLE);
            // The leads button appears only when the flier has unread posts and the current user
            // is an admin of the owning group. The label carries the count, e.g. 4 unread gives
            // "NEW LEADS (4)".
            Integer notSeenLeads = StoreUnreadPostsCount.getInstance().getUnreadCountForFlier(flier);
            if (notSeenLeads > 0) {
                User user = StoreUser.getInstance().getUser();
                if (user != null && user.isAdminGroup(flier.getOwnedBy().getId())) {
                    viewHolder.btnNewLeads.setVisibility(View.VISIBLE);
                    viewHolder.btnNewLeads.setText("NEW LEADS (" + notSeenLeads + ")");
                    viewHolder.btnNewLeads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at tap time, not captured at bind, so the flier
                            // currently in that row is used even after the list shifts; -1 means
                            // the row has left the adapter.
                            int pos = viewHolder.getAdapterPosition();
                            if (pos > -1 && isGroupFlier(pos)) {
                                Flier flier = mGroupsFliers.get(pos);
                                Intent intent = new Intent(context, ShareHistory.class);
                                intent.putExtra("io.flier.share.history.parsing.flier", flier);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        } else {
            // Connection row: the back layout is attached to the left edge and swiping is switched
            // on again, since a reused holder may have been a flier row with swiping off.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.backLayout);
            viewHolder.swipeLayout.setSwipeEnabled(true);
            Connection item = getItem(position);

            // Up to two initials; they are shown only when there is no picture URL (see below).
            viewHolder.tvInitials.setText(StringHelper.createInitials(item.getName(), 2));
            jobTitle = item.getJobTitleFromFlier();
            worksFor = item.getWorksForFromFlier();
            viewHolder.vSeperator.setVisibility(View.INVISIBLE);
            viewHolder.tvTitle.setText(item.getName());
            imgUrl = item.getPictureUrl(context, 50);
            if (item.isFavorite()) {
                viewHolder.ivStar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivStar.setVisibility(View.GONE);
            }
            if (item.hasFlier()) {
                viewHolder.ivFlier.setVisibility(View.VISIBLE);
            } else {
            viewHolder.ivFlier.setVisibility(View.GONE);
            }

            // Closes the swipe, reports the favourite change and shows the spinner until this row
            // is bound again.
            viewHolder.bAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.getAdapterPosition() >= 0) {
                        viewHolder.swipeLayout.close(true);
                        mCallback.btnFavoriteClicked(getItem(viewHolder.getAdapterPosition()));
                        viewHolder.pgbLoader.setVisibility(View.VISIBLE);
                        viewHolder.isLoading = true;
                    }
                }
            });

            viewHolder.ivAdmin.setVisibility(mCallback.showAdminAndIsAdmin(item) ? View.VISIBLE : View.INVISIBLE);
        }

        // Any bind clears a pending spinner, so new data arriving through setData ends the loading
        // state for each row that gets rebound.
        if (viewHolder.isLoading && viewHolder.itemView != null) {
            viewHolder.isLoading = false;
            viewHolder.pgbLoader.setVisibility(View.GONE);
        }

        // With a URL, Picasso loads it over a placeholder chosen by row kind and the initials are
        // hidden. Without one, flier rows fall back to the group placeholder and connection rows
        // show their initials instead of the image.
        if (imgUrl != null && imgUrl.length() > 0) {
            if (isGroupFlier(position)) {
                Picasso.with(context)
                        .load(imgUrl)
                        .placeholder(R.drawable.ic_group_placeholder_small_inverted)
                        .into(viewHolder.ivImage);
            } else {
                Picasso.with(context).load(imgUrl).placeholder(R.drawable.ic_silhuette).into(viewHolder.ivImage);
            }
            viewHolder.tvInitials.setVisibility(View.INVISIBLE);
            viewHolder.ivImage.setVisibility(View.VISIBLE);
        } else {
            if (isGroupFlier(position)) {
                viewHolder.ivImage.setImageResource(R.drawable.ic_group_placeholder_small_inverted);
                viewHolder.tvInitials.setVisibility(View.INVISIBLE);
                viewHolder.ivImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvInitials.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.ivImage.setBorderColor(ContextCompat.getColor(context, R.color.flier_background));
        viewHolder.ivImage.setBorderWidth(0);

        // The subtitle is "title at employer" when both are present, otherwise whichever one
        // exists, each trimmed. For example, " Designer " and "North Team" give "Designer at North
        // Team". Flier rows never set a job title, so they show the owner name alone.
        String positionString = "";
        if (jobTitle != null && jobTitle.length() > 0) {
            positionString += jobTitle.trim();
            if (worksFor != null && worksFor.length() > 0) {
                positionString += " at " + worksFor.trim();
            }
        } else if (worksFor != null && worksFor.length() > 0) {
            positionString = worksFor.trim();
        }


        // With no subtitle the title is centred vertically; otherwise it is aligned to the top of
        // the image so the subtitle fits below. addRule with 0 removes the opposite rule a
        // previous bind may have left.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.tvTitle.getLayoutParams();
        if (positionString.length() == 0) {
            lp.addRule(RelativeLayout.ALIGN_TOP, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.row_connection_iv_con);
        }

        viewHolder.tvDescription.setText(positionString);
        // On a flier row the flier icon asks to share that group flier; on a connection row it
        // reports the connection's flier. The position is looked up at tap time.
        viewHolder.ivFlier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (viewHolder.getAdapterPosition() >= 0) {
                    if (isGroupFlier(viewHolder.getAdapterPosition())) {
                        if (mCallback != null) {
                            mCallback.shareGroupFlier(mGroupsFliers.get(viewHolder.getAdapterPosition()));
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.btnFlierClicked(getItem(viewHolder.getAdapterPosition()));
                        }
                    }
                }
            }
        });

        // A tap on the row surface opens the item; for a connection, the spinner appears only if
        // connectionWasClicked returns true.
        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() >= 0) {
                    if (isGroupFlier(viewHolder.getAdapterPosition())) {
                        if (mCallback != null) {
                            mCallback.groupFlierWasClicked(mGroupsFliers.get(viewHolder.getAdapterPosition()));
                        }
                    } else {
                        if (mCallback != null) {
                            Connection innerItem = getItem(viewHolder.getAdapterPosition());
                            if (mCallback.connectionWasClicked(innerItem)) {
                                viewHolder.pgbLoader.setVisibility(View.VISIBLE);
                                viewHolder.isLoading = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflated without attaching to the parent, since RecyclerView adds the row itself.
     */
    @NonNull
    @Override
    public ViewHolderConnection onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_connection, viewGroup, false);
        return new ViewHolderConnection(itemView);
    }

    /**
     * Every row uses the same layout, so the swipe layout id is the same for all positions.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.row_connection_swipelayout;
    }
}
