/*
 * Lists the registrations of an event for check-in and lets the user tap rows to mark or unmark
 * them. setEventRegistrations sets the full list and preselects entries already verified as
 * attending. setSearchCriteria builds a filtered copy, which getItem and getItemCount use whenever
 * the criteria are not empty. Marks are kept in a map keyed by registrant id and read back through
 * getSelectedRegistrations. Pictures come from the matching connection in StoreConnections through
 * Picasso, and guests and unknown people get a silhouette.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.flier.flierapp.R;
import io.flier.layout.CircleTransform;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.stores.StoreConnections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInHolder> {
    private Context mContext;
    private List<Registration> eventRegistrations;
    /**
     * Holds the matches of the last search. It is refilled on each setSearchCriteria call and read
     * only while a search is active.
     */
    private List<Registration> searchedEventRegistrations = new ArrayList<Registration>();
    /**
     * Keyed by registrant id, so two registrations with the same id share one mark, and a later
     * put replaces the earlier one.
     */
    private Map<String, Registration> selectedEventRegistrations = new HashMap<>();
    private String searchCriteria = "";

    public CheckInAdapter(Context context, List<Registration> eventRegistrations) {
        mContext = context;
        setEventRegistrations(eventRegistrations);
    }

    private boolean isSearchActive() {
        return !searchCriteria.isEmpty();
    }

    public List<Registration> getSelectedRegistrations() {
        // Copies the map's values into a new list, so changes to that list do not touch the
        // selection. The order follows the HashMap and is not fixed.
        List<Registration> selected = new ArrayList<>();
        selected.addAll(selectedEventRegistrations.values());
        return selected;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
        if (eventRegistrations != null) {
            searchedEventRegistrations.clear();

            for (Registration registration : eventRegistrations) {
                // Matching is a case-insensitive substring test, so criteria "an" keeps both
                // "Anna" and "Dan". An empty string matches every name but also turns the search
                // off, so the full list is shown.
                if (registration.getRegistrantName().toLowerCase().contains(this.searchCriteria.toLowerCase())) {
                    searchedEventRegistrations.add(registration);
                }
            }

        }
        // Redraws all rows, since both the count and the order may change.
        notifyDataSetChanged();
    }

    public void setEventRegistrations(List<Registration> eventRegistrations) {
        // The list must not be null, because the loop below iterates it. The map is cleared first
        // so marks from an earlier list do not linger. This method does not notify the
        // RecyclerView.
        this.eventRegistrations = eventRegistrations;
        // By default, registrations already checked in are preselected
        selectedEventRegistrations.clear();
        for (Registration registration : this.eventRegistrations) {
            if(registration.getVerifiedStatus() == Registration.RegistrationStatus.ATTENDING)
                selectedEventRegistrations.put(registration.getRegistrantId(), registration);
        }
    }

    @Nullable
    private Registration getItem(int position) {
        // With an active search, positions index the filtered list; otherwise they index the full
        // list. Returns null when no list has an entry at the position, and onBindViewHolder then
        // skips the row.
        if (isSearchActive() && position < searchedEventRegistrations.size()) {
            return searchedEventRegistrations.get(position);
        }
        if(eventRegistrations != null && position< eventRegistrations.size()) {
            return eventRegistrations.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return isSearchActive() ? searchedEventRegistrations.size() : eventRegistrations == null ? 0 : eventRegistrations.size();
    }

    @Override
    public void onBindViewHolder(final CheckInHolder holder, int position) {
        final Registration item = getItem(position);
        if (item != null) {
            holder.tvName.setText(item.getRegistrantName());

            if (item.isGuest()) {
                holder.tvGuest.setVisibility(View.VISIBLE);

                holder.ivPersonImage.setImageResource(R.drawable.ic_silhuette_dark_small);
            } else {
                holder.tvGuest.setVisibility(View.GONE);

                Connection connection = StoreConnections.getInstance().getConnectionById(item.getRegistrantId());
                if (connection != null) {
                    String imageUrl = connection.getPictureUrl(mContext, 50);
                    if (!imageUrl.isEmpty()) {
                        Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.ic_silhuette_dark_small).transform(new CircleTransform()).into(holder.ivPersonImage);
                    } else {
                        holder.ivPersonImage.setImageResource(R.drawable.ic_silhuette_dark_small);
                    }
                } else {
                    // Cancelling stops a pending Picasso load for this recycled view from later
                    // replacing the silhouette.
                    Picasso.with(mContext).cancelRequest(holder.ivPersonImage);
                    holder.ivPersonImage.setImageResource(R.drawable.ic_silhuette_dark_small);
                }

            }

            if (selectedEventRegistrations.containsKey(item.getRegistrantId())) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.INVISIBLE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, because the row may have moved since it
                    // was bound. NO_POSITION means the holder has no current position, so the tap
                    // is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Registration registration = getItem(position);
                    if (registration != null) {
                        // Toggles the mark: a registration already in the map is removed,
                        // otherwise it is added.
                        if (selectedEventRegistrations.get(registration.getRegistrantId()) != null) {
                            selectedEventRegistrations.remove(registration.getRegistrantId());
                        } else {
                            selectedEventRegistrations.put(registration.getRegistrantId(), registration);
                        }
                    }
                    // Rebinds just this row so the selection icon shows the new state.
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public CheckInHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_checkin, parent, false);
        return new CheckInHolder(itemView);
    }

    public static class CheckInHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_checkin_tv_guest)
        TextView tvGuest;

        @BindView(R.id.row_checkin_tv_name)
        TextView tvName;

        @BindView(R.id.row_checkin_iv_img)
        ImageView ivPersonImage;

        @BindView(R.id.row_checkin_iv_selected)
        ImageView ivSelected;

        View container;

        CheckInHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }
}
