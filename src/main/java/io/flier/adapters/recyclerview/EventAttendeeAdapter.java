/*
 * Shows the attendees of one event for a chosen reply status, reading the rows straight from a
 * StoreEventRegistrations. The status picks the coming, declined or no-reply list, and setStatus
 * switches it and redraws all rows. Each row shows the registrant's first name and a Guest or
 * Checked in label. Its picture is found through the registrant's connection or, for the user held
 * by StoreUser, through that user's profile image. Taps go to the optional Callback with the
 * registration and its position.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.flier.div.NameHelper;
import io.flier.flierapp.R;
import io.flier.layout.CircleTransform;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreEventRegistrations;
import io.flier.model.stores.StoreUser;

public class EventAttendeeAdapter extends RecyclerView.Adapter<EventAttendeeAdapter.AttendeeHolder> {

    private Context context;
    private StoreEventRegistrations store;
    @Nullable
    private Callback mCallback;

    /**
     * Starts on ATTENDING, so the coming list is shown until setStatus is called.
     */
    private Registration.RegistrationStatus status = Registration.RegistrationStatus.ATTENDING;

    public EventAttendeeAdapter(Context context, StoreEventRegistrations store, Callback callback) {
        this.context = context;
        this.store = store;
        this.mCallback = callback;
    }

    public void setStatus(Registration.RegistrationStatus status) {
        this.status = status;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Any status other than ATTENDING and NOT_ATTENDING, including null, counts the no-reply
        // list.
        return status == Registration.RegistrationStatus.ATTENDING ? store.getComing().size()
                : status == Registration.RegistrationStatus.NOT_ATTENDING ? store.getDeclined().size() : store.getNoReply().size();
    }

    public Registration getItem(int position) {
        // Must pick the same list as getItemCount does for the same status. Each element is cast
        // to Registration, and a position past the end of the list throws.
        return status == Registration.RegistrationStatus.ATTENDING ? (Registration) store.getComing().get(position)
                : status == Registration.RegistrationStatus.NOT_ATTENDING ? (Registration) store.getDeclined().get(position) : (Registration) store.getNoReply().get(position);
    }

    @Override
    public void onBindViewHolder(final AttendeeHolder holder, int position) {
        Registration item = getItem(position);

        // Resets the image first, because a recycled row may still show, or still be loading,
        // another attendee's picture. The branches below replace it only when they find a
        // non-empty picture address.
        Picasso.with(context).cancelRequest(holder.imageView);
        holder.imageView.setImageResource(R.drawable.ic_silhuette_dark_small);

        holder.tvName.setText(NameHelper.getFirstname(item.getRegistrantName()));

        if (item.isGuest()) {
            holder.tvGuest.setTextColor(ContextCompat.getColor(context, R.color.flier_lightest_gray));
            holder.tvGuest.setText("Guest");
            holder.tvGuest.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, and the check at the end of this method may still
            // show it.
            holder.tvGuest.setVisibility(View.INVISIBLE);


            Connection connection = StoreConnections.getInstance().getConnectionById(item.getRegistrantId());
            if(connection != null) {
                String image = connection.getPictureUrl(context,50);
                if(!image.isEmpty()) {
                    Picasso.with(context).load(image).placeholder(R.drawable.ic_silhuette_dark_small).transform(new CircleTransform())
                            .into(holder.imageView);
                }
            } else {

                User user = StoreUser.getInstance().getUser();
                // With no connection, a picture is shown only when the registrant is the user from
                // StoreUser and that user has a profile image.
                if (user != null && user.getId().equals(item.getRegistrantId())
                        && user.getFlier() != null && user.getFlier().getImage() != null) {
                    String imgUrl = user.getFlier().getImage().getThumbnailWithFallback(context, 50);
                    if (!imgUrl.isEmpty()) {
                        Picasso.with(context).load(imgUrl).placeholder(R.drawable.ic_silhuette_dark_small).transform(new CircleTransform())
                                .into(holder.imageView);
                    }
                }
            }

        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The callback is optional, and the tap is dropped when the holder has no current
                // position.
                if (mCallback != null && pos != RecyclerView.NO_POSITION) {
                    mCallback.rowClicked(getItem(pos), pos);
                }
            }
        });

        // Runs last, so the green Checked in label replaces the Guest label. A guest who is
        // verified as attending shows Checked in.
        if (item.getVerifiedStatus() == Registration.RegistrationStatus.ATTENDING) {
            holder.tvGuest.setTextColor(ContextCompat.getColor(context, R.color.flier_green));
            holder.tvGuest.setText("Checked in");
            holder.tvGuest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AttendeeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees, parent, false);
        return new AttendeeHolder(itemView);
    }

    public interface Callback {
        void rowClicked(Registration registration, int position);
    }

    public static class AttendeeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_attendee_name)
        TextView tvName;

        @BindView(R.id.row_attendee_guest)
        TextView tvGuest;

        @BindView(R.id.row_attendee_image)
        ImageView imageView;

        View container;

        public AttendeeHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }
}
