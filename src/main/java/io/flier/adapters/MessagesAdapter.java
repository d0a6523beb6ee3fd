/*
 * Renders the messages of a conversation in a RecyclerView as chat bubbles, with a load-more
 * button at the top while the message list reports more pages. The adapter registers itself as
 * that list's pagination callback. A button click calls getNext, and the result comes back through
 * didLoadNext, which re-sorts by creation date and rebinds everything. While the button row is
 * present, every message is shifted down one position, and getItemCount, removeItem and
 * onBindViewHolder all apply that offset. Taps on avatars and bodies go to the optional
 * MessageActions callback.
 */
package io.flier.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.flier.div.Connected;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.PaginationCallback;
import io.flier.layout.Pulse;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Message;
import io.flier.model.domains.Participant;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.stores.StoreConnections;

import java.util.Collections;
import java.util.Map;

/**
 * Adapter to render messages for a list of messages of a Conversation. Based on a RecyclerView.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> implements
        PaginationCallback {

    private User user;
    private Conversation conversation;
    private Context context;
    /**
     * Looked up with each message's sender value to find the display name and avatar. It is
     * rebuilt whenever the conversation changes.
     */
    private Map<String, Participant> participants;
    private MessageActions mCallback;
    /**
     * Highest position animated so far. setAnimation only animates rows beyond it, so rows
     * revealed when scrolling back up do not animate again.
     */
    private int lastPosition = 0;

    public MessagesAdapter(@NonNull Context context, @NonNull Conversation conversation, User
            user, MessageActions callback) {
        this.context = context;
        this.conversation = conversation;
        this.participants = conversation.getParticipantsAsMap();
        this.user = user;
        // Makes this adapter the receiver of didLoadNext and unableToLoad for this message list.
        this.conversation.getMessages().setCallback(this);
        this.mCallback = callback;
    }

    /**
     * Swaps the conversation. The participant map and the pagination callback are taken from the
     * new conversation.
     */
    public void setConversation(Conversation conv) {
        this.conversation = conv;
        this.participants = conv.getParticipantsAsMap();
        // Re-registering is needed because the earlier registration was made on the previous
        // conversation's list.
        this.conversation.getMessages().setCallback(this);
    }

    /**
     * Example: 20 loaded messages with more pages available give 21 rows, with row 0 as the
     * button. With no further page they give 20.
     */
    @Override
    public int getItemCount() {
        // It will always show one more item if has next as it will be a load more button.
        return conversation.getMessages().hasNext() ? conversation != null ? conversation
                .getMessages().size() + 1 : 1 : conversation != null ?
                conversation.getMessages().size() : 0;
    }

    @Nullable
    public Message getItem(int position) {
        // Takes a message index, not an adapter position; callers subtract the button row
        // themselves. Any index past the end returns null.
        return conversation != null && position < conversation.getMessages().size() ?
                conversation.getMessages().get(position) : null;
    }

    public void addItem(Message newMessage) {
        conversation.getMessages().add(newMessage);
        // Notified after the add, so getItemCount minus one is the row of the new last message
        // whether or not the button row precedes it.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeItem(Message removingMessage) {
        // indexOf finds the first message equal to the given one. When none matches, nothing is
        // removed or notified.
        int index = conversation.getMessages().getData().indexOf(removingMessage);
        if (index >= 0) {
            conversation.getMessages().remove(index);
            // The adapter position is the message index plus one when the load-more row sits at
            // position 0.
            notifyItemRemoved(conversation.getMessages().hasNext() ? index + 1 : index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageHolder viewHolder, int position) {

        // Stop pulsating the load more button
        viewHolder.pulseLoader.stopAnimating();
        // Clean any date label in previous load more buttons.
        viewHolder.tvDate.setVisibility(View.GONE);
        // Row 0 is the button only while more pages exist; otherwise row 0 is the first message.
        if (position == 0 && conversation.getMessages().hasNext()) {

            // The load more button
            viewHolder.cIvPicture.setVisibility(View.INVISIBLE);
            viewHolder.msgContainer.setVisibility(View.GONE);
            viewHolder.btnLoadMore.setVisibility(View.VISIBLE);
            // Without a connection only a toast appears and the button stays. Otherwise the button
            // hides and the pulse runs until didLoadNext or unableToLoad rebinds the rows, whose
            // binding stops the pulse first thing.
            viewHolder.btnLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Connected.isNetworkConnected(context)) {
                        viewHolder.btnLoadMore.setVisibility(View.INVISIBLE);
                        viewHolder.pulseLoader.startAnimating();
                        conversation.getMessages().getNext(context);
                    } else {
                        Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            viewHolder.cIvPicture.setVisibility(View.VISIBLE);
            // Remove the top one if we have the load more button
            final Message item = getItem(conversation.getMessages().hasNext() ? position - 1 :
                    position);

            // Remember the 'me' is the same as in user (logged in).
            // check if it has been sent by 'this' user. (Normal).
            boolean isMe = item != null && item.getSender() != null && item.getSender()
                    .equals(user.getId());
            // Stays empty when the sender is not a known participant, which leaves the name label
            // blank and the silhouette avatar in place.
            String name = "";
            // Cancelling any pending avatar load on this recycled view before resetting to the
            // silhouette keeps a previous row's picture from landing on this message.
            Picasso.with(context).cancelRequest(viewHolder.cIvPicture);
            viewHolder.cIvPicture.setImageResource(R.drawable.ic_silhuette);
            if (participants.containsKey(item.getSender())) {
                final Participant sender = participants.get(item.getSender());
                name = sender.getName();
                // We don't want to display the avatar for messages sent by this user.
                if (!isMe) {
                    // A stored non-empty URL is loaded directly. Later binds also take this path
                    // once the fallback below has stored a non-empty URL on the participant.
                    if (sender.getImageUrl() != null && sender.getImageUrl().length() > 0) {
                        Picasso.with(context)
                                .load(sender.getImageUrl())
                                .placeholder(R.drawable.ic_silhuette)
                                .into(viewHolder.cIvPicture);
                    } else {
                        // Maybe we have a chance to get the image from our connections
                        Connection con = StoreConnections.getInstance().getConnectionById(sender.getId());
                        if (con != null) {
                            // Update sender image as well, to save this for later
                            String url = con.getPictureUrl(context, 50);
                            // Stored on the participant even when empty, so the connections lookup
                            // repeats on later binds only until a non-empty URL is found.
                            sender.setImageUrl(url);
                            if (url != null && url.length() > 0) {
                                Picasso.with(context).load(url).placeholder(R.drawable.ic_silhuette).into(viewHolder.cIvPicture);
                            } else {
                                viewHolder.cIvPicture.setImageResource(R.drawable.ic_silhuette);
                            }
                        }
                    }
                }
            }

            // Needed to be able to click the links.
            viewHolder.msgBody.setMovementMethod(LinkMovementMethod.getInstance());
            // The listener captures this bind's message, so a recycled holder reports the message
            // it currently shows.
            viewHolder.cIvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) mCallback.avatarWasClickedForMessage(item);
                }
            });
            // Only the first space-separated word is shown, so "Team Blue" becomes "Team". An
            // empty name splits into one empty part and stays empty.
            viewHolder.senderName.setText(name.split(" ").length > 0 ? name.split(" ")[0] : name);
            // Made visible here, then blanked just below for the user's own messages or any
            // conversation with exactly two participants.
            viewHolder.senderName.setVisibility(View.VISIBLE);

            // Make name blank for the current user.
            if (isMe || conversation.getParticipants().size() == 2)
                viewHolder.senderName.setText("");

            // A missing meta or empty creation time falls back to the current time. Otherwise the
            // string is parsed with Long.valueOf and treated as milliseconds, like
            // System.currentTimeMillis.
            Long currentMsgDate = item.getMeta() != null && item.getMeta()
                    .getCreatedAt().length() > 0 ?
                    Long.valueOf(item.getMeta().getCreatedAt()) : System.currentTimeMillis();
            // Date calculations to set the date label only if the difference with previous message
            // is longer than one hour (3600000) and only for the previous load if there is one.
            if (position > 0) {
                // The load more row shifts the messages by one position.
                Message previousMsg = getItem(conversation.getMessages().hasNext() ?
                        Math.max(position - 2, 0) : position - 1);
                // With the button present, position 1 maps through Math.max to index 0, the
                // current message itself, so the identity check skips the same-sender test there.
                // Consecutive messages from one sender hide the name label, so only the first of a
                // run shows it.
                if (previousMsg != item && previousMsg.getSender().equals(item.getSender())) {
                    viewHolder.senderName.setText("");
                    viewHolder.senderName.setVisibility(View.GONE);
                }

                Long previousMsgDate = previousMsg.getMeta() != null && previousMsg.getMeta()
                        .getCreatedAt().length() > 0 ?
                        Long.valueOf(previousMsg.getMeta().getCreatedAt()) : System.currentTimeMillis();
                // One hour in milliseconds. Example: with the previous message at 1,000,000 and
                // the current one at 4,700,000, 4,600,000 < 4,700,000, so the label shows; at
                // 4,500,000 it would not.
                Long timeDifference = 60*60*1000L;
                // Check if dates are different.
                if ((previousMsgDate + timeDifference < currentMsgDate) ||
                        (position == 1 && conversation.getMessages().hasNext())) {
                    // Shown when the message is more than an hour after the previous one, or when
                    // it is the first message under the button row.
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    String date = DateUtils.getRelativeTimeSpanString(currentMsgDate,
                            System.currentTimeMillis(), 16384L).toString();
                    viewHolder.tvDate.setText(date);
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                }
            } else if (position == 0) {
                // Reached only when row 0 holds a message, meaning there is no button row. The
                // first message always shows its date, at week resolution.
                viewHolder.tvDate.setVisibility(View.VISIBLE);
                String date = DateUtils.getRelativeTimeSpanString(currentMsgDate,
                        System.currentTimeMillis(),  DateUtils.WEEK_IN_MILLIS).toString();
                viewHolder.tvDate.setText(date);
            }

            // Long bodies are cut, and "amp;" is stripped from the text.
            if (item.getBody().length() > 9000) {
                // A body longer than 9000 characters keeps only its first 8999. Stripping "amp;"
                // turns an escaped "&amp;" back into "&".
                viewHolder.msgBody.setText(item.getBody().substring(0, 8999).replace("amp;", ""));
            } else {
                viewHolder.msgBody.setText(item.getBody().replace("amp;", ""));
            }

            // Linkify to define individual links according to the content.
            Linkify.addLinks(viewHolder.msgBody, Linkify.ALL);
            viewHolder.msgBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) mCallback.messageWasClicked(item);
                }
            });
            // Resets the visibility that the button branch may have left on a recycled holder.
            viewHolder.btnLoadMore.setVisibility(View.GONE);
            viewHolder.msgContainer.setVisibility(View.VISIBLE);

            //add the alignment to each message and animation, some messages left, some right.
            setAlignment(viewHolder, isMe);
            // The whole row view is animated, and the animation resource is chosen by whether the
            // message is the user's own.
            setAnimation(viewHolder.container, position, isMe);

            // Runs after setAlignment, so failed and pending messages get the sending background
            // over the side-based one. SENT messages are set to in_message_bg, and any other state
            // keeps the background from setAlignment.
            if (item.getState() == Message.MessageState.ERROR) {
                viewHolder.ivError.setVisibility(View.VISIBLE);
                viewHolder.bubbleBackground.setBackgroundResource(R.drawable.sending_message_bg);
                viewHolder.pgbLoader.setVisibility(View.GONE);

            } else if (item.getState() == Message.MessageState.IS_SENDING) {
                viewHolder.pgbLoader.setVisibility(View.VISIBLE);
                viewHolder.bubbleBackground.setBackgroundResource(R.drawable.sending_message_bg);
                viewHolder.ivError.setVisibility(View.GONE);
            } else {
                viewHolder.ivError.setVisibility(View.GONE);
                viewHolder.pgbLoader.setVisibility(View.GONE);

                if (item.getState() == Message.MessageState.SENT) {
                    viewHolder.bubbleBackground.setBackgroundResource(R.drawable.in_message_bg);
                }
            }

        }
    }

    /**
     * Add animation when new messages are added.
     */
    @SuppressWarnings("ResourceType")
    private void setAnimation(@NonNull View viewToAnimate, int position, boolean IsMe)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, IsMe ? R.anim.push_left_in : R.anim.push_right_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    @NonNull
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // Every row uses one layout. The button and message parts are toggled on each bind instead
        // of using view types.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_message, viewGroup, false);
        MessageHolder msgHolder = new MessageHolder(itemView);
        return msgHolder;
    }

    /**
     * For own messages, the bubble is placed right, the avatar shrinks to zero size and the
     * container has no left margin. Others get an avatar sized by intToDp(35) on the left and an
     * equal left margin so the bubble clears it. Each first addRule call removes the opposite
     * alignment, which a recycled holder may still carry.
     */
    @SuppressWarnings("ResourceType")
    private void setAlignment(@NonNull MessageHolder holder, boolean isMe) {
        holder.bubbleBackground.setBackgroundResource(isMe ? R.drawable.in_message_bg : R.drawable.out_message_bg);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.bubbleBackground.getLayoutParams();
        layoutParams.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
        holder.bubbleBackground.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.cIvPicture.getLayoutParams();
        lp.addRule(isMe ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(isMe ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lp.height = isMe ? 0 : ScreenHelper.intToDp(35, context);
        lp.width = isMe ? 0 : ScreenHelper.intToDp(35, context);
        holder.cIvPicture.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams) holder.msgContainer.getLayoutParams();
        lpContainer.addRule(isMe ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lpContainer.addRule(isMe ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lpContainer.setMargins(isMe ? 0 : ScreenHelper.intToDp(35, context), 0, 0, 0);
        holder.msgContainer.setLayoutParams(lpContainer);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.msgBody.getLayoutParams();
        layoutParams1.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
        holder.msgBody.setLayoutParams(layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.senderName.getLayoutParams();
        layoutParams2.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
        holder.senderName.setLayoutParams(layoutParams2);

    }

    @Override
    public void didLoadNext() {
        // Sorting by creation date puts the newly loaded messages in order. A full refresh is used
        // because every position may have shifted and the button row may have gone.
        Collections.sort(conversation.getMessages().getData(), Message.Comparators.BY_CREATED_DATE);
        this.notifyDataSetChanged();
    }

    @Override
    public void didLoadPrevious() {

    }

    @Override
    public void unableToLoad() {
        Toast.makeText(this.context, "Unable to load messages, please check your connection.",
                Toast.LENGTH_SHORT).show();
        // Rebinding stops the pulse started by the click and shows the button again while more
        // pages remain.
        this.notifyDataSetChanged();
    }

    // /* ** VIEW HOLDER ** */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        /**
         * These fields stay non-private so the binding class can assign them when ButterKnife.bind
         * runs.
         */
        @BindView(R.id.row_msg_content) LinearLayout msgContainer;
        @BindView(R.id.row_msg_bubble_background) LinearLayout bubbleBackground;
        @BindView(R.id.row_msg_displayname) TextView senderName;
        @BindView(R.id.row_msg_bubble_body) TextView msgBody;
        @BindView(R.id.row_msg_date) TextView tvDate;
        @BindView(R.id.row_msg_picture) RoundedImageView cIvPicture;
        @BindView(R.id.row_msg_loadmore) Button btnLoadMore;
        @BindView(R.id.row_msg_pulse) Pulse pulseLoader;
        @BindView(R.id.row_msg_error) ImageView ivError;
        @BindView(R.id.row_msg_loading) ProgressBar pgbLoader;

        /**
         * The whole row, which setAnimation animates.
         */
        public View container;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView;
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Interface to communicate to parent when avatars or messages are clicked.
     */
    public interface MessageActions {
        void avatarWasClickedForMessage(Message clickedMessage);
        void messageWasClicked(Message clickedMessage);
    }
}
