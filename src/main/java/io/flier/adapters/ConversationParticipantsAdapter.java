/*
 * Lists the participants of one conversation, each with a name and a round picture taken from the
 * matching stored connection. The current user is read from local storage in the constructor and
 * compared by id. That lets their row say "Yourself", and tapping it shows a toast instead of
 * opening a profile. Tapping any other participant with a known connection opens the single
 * connection screen for that connection.
 */
package io.flier.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.activities.SingleConnectionHolder;
import io.flier.flierapp.R;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Participant;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreConnections;

import java.util.ArrayList;
import java.util.List;

public class ConversationParticipantsAdapter extends RecyclerView.Adapter<ConversationParticipantsAdapter.ConversationParticipantHolder> {

    @NonNull
    private List<Participant> participants = new ArrayList<>();
    private Conversation conversation;
    private User user;
    private Context context;

    public static class ConversationParticipantHolder extends RecyclerView.ViewHolder {
        public View container;
        @BindView(R.id.row_parti_image) CircularImageView ivImage;
        @BindView(R.id.row_parti_text) TextView tvText;
        public ConversationParticipantHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this,view);
            container = view;
        }
    }
    public ConversationParticipantsAdapter(Context con, @NonNull Conversation conv) {
        this.context = con;
        this.conversation = conv;
        // Participants are copied once here, and getItemCount counts this copy.
        participants.addAll(conv.getParticipants());
        user = LocalOperations.getUserFromJSON(context);
    }

    /**
     * Returns null for positions past the end instead of throwing; onBindViewHolder then leaves
     * the row unbound.
     */
    @Nullable
    public Participant getItem(int position) {
        if (position < participants.size()) {
            return participants.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationParticipantHolder viewHolder, int position) {
        final Participant item = getItem(position);
        if (item != null) {
            viewHolder.tvText.setText(item.getName());
            viewHolder.ivImage.setBorderWidth(0);
            // The participant id is used as a connection id, so the picture comes from the
            // connections store; a connection with no picture URL gets the silhouette.
            Connection conn = StoreConnections.getInstance().getConnectionById(item.getId());
            if(conn != null) {
                String url = conn.getPictureUrl(context, 50);
                if(url != null && url.length() > 0) {
                    Picasso.with(context).load(url).placeholder(R.drawable.ic_silhuette).into(viewHolder.ivImage);
                } else {
                    viewHolder.ivImage.setImageResource(R.drawable.ic_silhuette);
                }
                if (item.getId().equals(user.getId())) {
                    viewHolder.tvText.setText("Yourself");
                }
            } else {
                // Cancels any Picasso load still pending for this recycled image view; otherwise
                // an earlier row's picture could land here after the silhouette is set.
                Picasso.with(context).cancelRequest(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.ic_silhuette);
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is looked up again at tap time, and nothing opens if it is no
                    // longer in the store.
                    if (!item.getId().equals(user.getId())) {
                        Connection conn = StoreConnections.getInstance().getConnectionById(item.getId());
                        if(conn != null) {
                            Intent conIntent = new Intent(context, SingleConnectionHolder.class);
                            Bundle bun = new Bundle();
                            bun.putParcelable("io.flier.selected.con", conn);
                            // The opened screen receives the connection and the first of its
                            // shared organizations as parcelable extras.
                            bun.putParcelable("io.flier.group.picked", (Parcelable) conn.getSharedOrganizations().get(0));
                            conIntent.putExtras(bun);
                            context.startActivity(conIntent);
                        }
                    } else {
                        Toast.makeText(context, "This is youself", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Inflated without attaching to the parent, since RecyclerView adds the row itself.
     */
    @NonNull
    @Override
    public ConversationParticipantHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_participant, viewGroup, false);
        ConversationParticipantHolder conPartiHolder = new ConversationParticipantHolder(itemView);
        return conPartiHolder;
    }

}
