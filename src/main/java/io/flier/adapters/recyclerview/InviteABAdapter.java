/*
 * Lists contacts for inviting, with each row showing a selection icon, the name and an email or
 * phone number. Tapping a row flips the selected flag on the contact object itself, so the choice
 * lives in the data and not in the adapter. setData and addContact keep the list sorted with
 * manually added contacts first. setSearchCriteria builds a filtered copy, which getItem and
 * getItemCount use while the criteria are not empty.
 */
package io.flier.adapters.recyclerview;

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
import io.flier.model.domains.InviteABContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteABAdapter extends RecyclerView.Adapter<InviteABAdapter.InviteABHolder> {
    private List<InviteABContact> data;

    /**
     * Holds references to the same contact objects as data, so a selection made while searching
     * also shows in the full list.
     */
    private List<InviteABContact> searchedContacts = new ArrayList<InviteABContact>();
    private String searchCriteria = "";

    public InviteABAdapter(List<InviteABContact> data) {
        this.data = data;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
        if(data != null) {
            searchedContacts.clear();

            for(InviteABContact inviteABContact : data) {
                // Matches names by case-insensitive substring, so criteria "jo" keeps both "John"
                // and "Marjorie". Empty criteria match every name but turn the search off.
                if(inviteABContact.getName().toLowerCase().contains(this.searchCriteria.toLowerCase())) {
                    searchedContacts.add(inviteABContact);
                }
            }

        }
        notifyDataSetChanged();
    }

    private boolean isSearchActive() {
        return !searchCriteria.isEmpty();
    }

    public void setData(List<InviteABContact> data) {
        this.data = data;
        sort();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, which sorting and addContact change in place.
     */
    public List<InviteABContact> getData() {
        return data;
    }

    public void addContact(InviteABContact holder) {
        // Does nothing while data is null, because there is no list to add to.
        if (data != null) {
            data.add(holder);
            sort();
            notifyDataSetChanged();
        }
    }

    private void sort() {
        if (data != null) {
            // Manually added contacts sort before all others and compare equal among themselves,
            // so the stable Collections.sort keeps their order. The rest sort by name, ignoring
            // case. For example, manual X, Bob, alice becomes X, alice, Bob.
            Collections.sort(data, new Comparator<InviteABContact>() {
                @Override
                public int compare(@NonNull InviteABContact lhs, @NonNull InviteABContact rhs) {

                    if (lhs.isManuallyAdded()) {
                        if (rhs.isManuallyAdded()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else if (rhs.isManuallyAdded()) {
                        return 1;
                    } else {
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return isSearchActive() ? searchedContacts.size() : data != null ? data.size() : 0;
    }


    public InviteABContact getItem(int position) {
        // When search is off, this reads data directly. getItemCount returns 0 for a null list, so
        // binding never asks in that case.
        return isSearchActive() ? searchedContacts.get(position) : data.get(position);
    }


    @Override
    public void onBindViewHolder(final InviteABHolder holder, int position) {
        InviteABContact contact = getItem(position);


        if (contact.isSelected()) {
            holder.roundedImageView.setImageResource(R.drawable.ic_selected_contact);
        } else {
            holder.roundedImageView.setImageResource(R.drawable.ic_not_selected_contact);
        }

        holder.tvName.setText(contact.isManuallyAdded() ? "[Manually Added] " + contact.getName() : contact.getName());

        // The email is shown when it is present and non-empty; otherwise the row falls back to the
        // phone number.
        if(contact.getEmail() != null && contact.getEmail().length() > 0) {
            holder.tvInfo.setText(contact.getEmail());
        } else {
            holder.tvInfo.setText(contact.getPhone());
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the holder has no current position. Otherwise it reads the
                // contact at the click-time position and rebinds that row so the icon updates.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                InviteABContact contact = getItem(holder.getAdapterPosition());
                contact.setSelected(!contact.isSelected());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public InviteABHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invite_by_ab, parent, false);
        return new InviteABHolder(itemView);
    }

    static class InviteABHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_invite_by_ab_tv_name)
        TextView tvName;

        @BindView(R.id.row_invite_by_ab_tv_info)
        TextView tvInfo;

        @BindView(R.id.row_invite_by_ab_iv_selected)
        ImageView roundedImageView;

        public View container;

        public InviteABHolder(View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }
}
