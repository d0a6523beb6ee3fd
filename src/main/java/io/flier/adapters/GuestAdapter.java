/*
 * Lists attendees as rows showing name, company and email. setAttendees stores the given list
 * itself, or a new empty list for null, so after construction attendees is not null. getItem and
 * getItemCount still allow for null, returning null and zero. Neither the constructor nor
 * setAttendees notifies the RecyclerView.
 */
package io.flier.adapters;

import android.content.Context;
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

import io.flier.flierapp.R;
import io.flier.model.domains.Attendee;

import java.util.ArrayList;
import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.GuestHolder> {
    @Nullable
    private List<Attendee> attendees;
    private Context context;

    public GuestAdapter(Context con, List<Attendee> data){
        context = con;
        setAttendees(data);
    }
    /**
     * The list is kept by reference, so later changes the caller makes to it show up here once the
     * RecyclerView rebinds.
     */
    public void setAttendees(@Nullable List<Attendee> data){
        if(data != null) attendees = data;
        else attendees = new ArrayList<>();
    }

    @Nullable
    public Attendee getItem(int position){
        return (attendees != null) ? attendees.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull GuestHolder holder, int position) {

        final Attendee attendee = getItem(position);
        // Rows are filled only for a non-null attendee, so a null entry leaves the recycled row's
        // old text.
        if(attendee != null){
            holder.tvName.setText(attendee.getName());
            holder.tvCompany.setText(attendee.getWorksFor());
            holder.tvEmail.setText(attendee.getEmail());
            // The background is reset on every bind to the selectable clear drawable.
            holder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.selectable_background_clear));
        }

    }

    @Override
    @NonNull
    public GuestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_guest, parent, false);
        final GuestHolder vh = new GuestHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return (attendees != null) ? attendees.size() : 0;
    }


    public static class GuestHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.row_guest_name)
        TextView tvName;
        @BindView(R.id.row_guest_company)
        TextView tvCompany;
        @BindView(R.id.row_guest_email)
        TextView tvEmail;
        /**
         * The row's root view, used for its background.
         */
        public View container;
        public GuestHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }
}
