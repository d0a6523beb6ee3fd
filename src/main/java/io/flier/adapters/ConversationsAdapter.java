package io.flier.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.div.Connected;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Conversations;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Group;
import io.flier.model.domains.Message;
import io.flier.model.domains.Participant;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreConnections;
import io.flier.wrapper.Pagination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of RecyclerView to show the list of conversations.
 * The list contains information like the participants, last message or conversation time.
 */
public class ConversationsAdapter extends RecyclerSwipeAdapter<ConversationsAdapter.ConversationHolder> {

    private Context context;
    /**
     *  Wrapper of paginated conversations
     */
    private Pagination<Conversation> conversations;
    /**
     * List of all groups
     */
    private List<Group> groups;
    /**
     * Current logged user
     */
    private User user;
    /**
     * Delegate implementation to communicate actions from Conversation list.
     */
    private ConversationRowActions mCallback;


    /**
     * Groups are read from disk only here, so groups added later have no image in this adapter
     * until a new adapter is created.
     */
    public ConversationsAdapter(@NonNull Context con ,Pagination<Conversation> cons, User user, ConversationRowActions callback) {
        this.context = con;
        this.conversations = cons;
        this.user = user;
        this.groups = LocalOperations.getListfromJSON(con , LocalOperations.DiskLocation.GROUPS, Group[].class);
        this.mCallback = callback;
    }

    /**
     * This only swaps the reference and does not notify the adapter; callers must trigger a
     * refresh themselves.
     */
    public void setData( Pagination<Conversation> data){
        conversations = data;
    }

    /**
     * Retrieves a conversation given the item position
     *
     * @param position Position to load and return from conversations wrapper
     * @return A selected conversation
     */
    @Nullable
    public Conversation getItem(int position){

        return (conversations != null) ? conversations.get(position): null;
    }

    /**
     * Returns the total count of items to show
     * If there are next set of elements to load, should return
     * the size plus one item, because is the last one shown as the progress bar container.
     *
     * @return Size of items
     */
    @Override
    public int getItemCount() {

        // When more pages exist, one extra row is counted for the loader. For example, 20 loaded
        // conversations with a next page give 21 rows, and position 20 shows the progress bar.
        return (conversations != null && conversations.hasNext()) ?
                    conversations.size() + 1 :
                    (conversations != null) ? conversations.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ConversationHolder viewHolder, int position) {


        // Positions at or past the loaded size are the loader row. This method is never reached
        // with null data, because getItemCount returns 0 then.
        if( position < conversations.size() ){

            final Conversation item = getItem(position);
            // Swipe library attributes
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Opening one row closes every other open row, so only one mute action is visible at a
            // time.
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {

                @Override
                public void onOpen(final SwipeLayout layout) {
                    //when the SurfaceView totally cover the BottomView.

                    closeAllExcept(layout);
                }

            });
            Map<String , Participant> mapParticipants = item.getParticipantsAsMap();
            final Participant me = mapParticipants.get(user.getId());
            // Content and click listeners are bound only for conversations whose participants
            // include the current user.
            if( me != null ) {

                // Set conversation click listener
                viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.conversationWasClicked(item);
                    }
                });

                // Set muted and click listener for change state
                viewHolder.ivMuteAction.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {

                        if (Connected.isNetworkConnected(context)) {
                            closeAllItems();
                            // A display flag of true means not muted. Icons change before the
                            // request is sent, and the response is not inspected.
                            Boolean isMuted = !me.getDisplay();
                            if (!isMuted) {
                                ((ImageView) v).setImageResource(R.drawable.ic_unmute);
                                viewHolder.ivMuteIndicator.setVisibility(View.VISIBLE);
                                viewHolder.vNewMessageIndicator.setVisibility(View.INVISIBLE);
                            } else {
                                ((ImageView) v).setImageResource(R.drawable.ic_mute);
                                viewHolder.ivMuteIndicator.setVisibility(View.INVISIBLE);
                                viewHolder.vNewMessageIndicator.setVisibility(View.VISIBLE);
                            }
                            // The flag is flipped after the views are updated and before
                            // muteConversation, so the request carries the new state.
                            me.setDisplay( !me.getDisplay() );
                            Conversations conversationsCaller = new Conversations(new OnAsyncRequestDone() {
                                @Override
                                public void AsyncRequestDone(String returnedData, ApiResponseStatus statusCode, int returnTag) {

                                }
                            }, context);

                            conversationsCaller.muteConversation(item, me, 0);
                        } else {
                            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Format date
                String date = DateUtils.getRelativeTimeSpanString(item.getLastMessage().getMeta().getCreatedAtAsLong() * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                if( date.contains("in") ) viewHolder.tvDate.setText("Just now");
                else viewHolder.tvDate.setText(date);


                // Participants name
                if( item.getTopic() != null && item.getTopic().length() > 0 ) viewHolder.tvParticipants.setText(item.getTopic());
                else viewHolder.tvParticipants.setText(item.getParticipantsNames( user ));


                // Muted indicator
                if( !me.getDisplay() ) {
                    viewHolder.ivMuteAction.setImageResource(R.drawable.ic_unmute);
                    viewHolder.ivMuteIndicator.setImageResource(R.drawable.ic_muted_red);
                    viewHolder.ivMuteIndicator.setVisibility(View.VISIBLE);
                    viewHolder.vNewMessageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.ivMuteAction.setImageResource(R.drawable.ic_mute);
                    viewHolder.ivMuteIndicator.setVisibility(View.INVISIBLE);
                    viewHolder.vNewMessageIndicator.setVisibility(View.VISIBLE);
                }


                boolean isMe = item.getLastMessage().getSender().equals(user.getId());

                // Newlines become spaces so the preview stays on one line.
                String body = item.getLastMessage().getBody().replace("\n", " ");
                // Conversation last message
                if( isMe ) {
                    viewHolder.tvLastMsg.setText("You: " + body);
                    // The error icon reuses the mute indicator view and overrides the mute icon
                    // when the last locally held message failed.
                    if( item.getMessages().size() > 0 ) {
                        if( item.getMessages().get(item.getMessages().size() - 1).getState() == Message.MessageState.ERROR ) {
                            viewHolder.ivMuteIndicator.setImageResource(R.drawable.ic_exclamation);
                            viewHolder.ivMuteIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With more than two participants, only the sender's first word is shown, so
                    // "Ana Lopez" gives "Ana: hi".
                    if( item.getParticipants().size() > 2 ) {
                        // More than two participants
                        Participant sender = mapParticipants.get(item.getLastMessage().getSender());
                        String senderName;
                        // A sender missing from the participant map falls back to the name stored
                        // on the message.
                        if ( sender != null ) senderName = sender.getName();
                        else senderName = item.getLastMessage().getSenderName();

                        // split(" ") on " " returns an empty array, which the else branch below
                        // covers. An empty name yields [""].
                        String[] nameSplittet = senderName.split(" ");
                        if( nameSplittet.length > 0 ) viewHolder.tvLastMsg.setText(nameSplittet[0] + ": " + body);
                        else viewHolder.tvLastMsg.setText(senderName + ": " + body);

                    } else {
                        viewHolder.tvLastMsg.setText(body);
                    }
                }



                // Check if message is read to show or not information highlighted
                if( !item.getLastMessage().getId().equals(mapParticipants.get(user.getId()).getLastReadMessageId() )) {
                    // Each visual attribute is set in both branches so a recycled holder never
                    // keeps the other state.
                    viewHolder.rlInfoContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_row_conversation_unread));

                    viewHolder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.tvLastMsg.setTypeface(viewHolder.tvLastMsg.getTypeface(), Typeface.BOLD);

                    viewHolder.tvParticipants.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.tvParticipants.setTypeface(viewHolder.tvParticipants.getTypeface(), Typeface.BOLD);

                    viewHolder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.vNewMessageIndicator.setAlpha(1.f);


                } else {
                    viewHolder.rlInfoContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_row_conversation_read));

                    viewHolder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.flier_row_message));
                    viewHolder.tvLastMsg.setTypeface(viewHolder.tvLastMsg.getTypeface(), Typeface.NORMAL);

                    viewHolder.tvParticipants.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.tvParticipants.setTypeface(viewHolder.tvParticipants.getTypeface(), Typeface.NORMAL);


                    viewHolder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.flier_very_light_gray_background));
                    viewHolder.vNewMessageIndicator.setAlpha(0.f);

                }

                // Create pictures participants list
                List<Participant> participants = new ArrayList<>();
                // This must come after the unread check above, which looks up the current user in
                // this same map.
                mapParticipants.remove(user.getId());
                participants.addAll(mapParticipants.values());

                // Group conversations show the group image. All others show the avatars of the
                // other participants.
                if( item.getType().equals("groupConversation") ) {

                    // A recycled holder may still contain images from another row.
                    viewHolder.rlPicContainer.removeAllViews();

                    int width = ScreenHelper.intToDp(50, context);
                    int height = ScreenHelper.intToDp(50, context);
                    CircularImageView firstImgView = new CircularImageView(context);
                    firstImgView.setBorderWidth(0.f);
                    firstImgView.setX(0);
                    firstImgView.setY(0);
                    firstImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
                    boolean foundGroup = false;

                    for (Group gr : groups) {

                        if( gr.getId().equals(item.getGroupId()) ){
                            foundGroup = true;
                            // An empty thumbnail skips Picasso and sets the placeholder directly.
                            if (gr.getImage().getThumbnailWithFallback(context, 50).isEmpty()) {
                                firstImgView.setImageResource(R.drawable.ic_group_placeholder);
                            } else {
                                Picasso.with(context).load(gr.getImage().getThumbnailWithFallback(context, 50)).placeholder(R.drawable.ic_group_placeholder).into(firstImgView);
                            }

                            viewHolder.rlPicContainer.addView(firstImgView);
                            break;
                        }
                    }
                    // A group id that is not in the stored list still gets a placeholder, so the
                    // container is never left empty.
                    if( !foundGroup ){
                        firstImgView.setImageResource(R.drawable.ic_group_placeholder);
                        viewHolder.rlPicContainer.addView(firstImgView);
                    }

                } else configurePictures(viewHolder.rlPicContainer, participants);

                // Show the row content once the item has been bound
                viewHolder.rlInfoContainer.setVisibility(View.VISIBLE);
                // This reverses the loader row state, which a recycled holder may carry.
                viewHolder.pgbLoader.setVisibility(View.GONE);

            }




        } else {

            // This is the extra row from getItemCount and shows only the progress bar.
            viewHolder.rlInfoContainer.setVisibility(View.GONE);
            viewHolder.pgbLoader.setVisibility(View.VISIBLE);

        }
    }




    /**
     * Set and arrange participants pictures
     */
    public void configurePictures(@NonNull RelativeLayout view, @NonNull List<Participant> participants){

        // A recycled container may already hold images.
        view.removeAllViews();

        int width = ScreenHelper.intToDp(50, context);
        int height = ScreenHelper.intToDp(50, context);
        CircularImageView firstImgView = new CircularImageView(context);
        CircularImageView secondImgView = new CircularImageView(context);
        CircularImageView thirdImgView = new CircularImageView(context);
        List<CircularImageView> images = new ArrayList<>();


        // One participant gets one full-size image. Two get two images at 1/1.6 size. Any other
        // count, including zero, gets three half-size images, and missing participants show
        // silhouettes.
        if( participants.size() == 1 ){
            firstImgView.setX(0);
            firstImgView.setY(0);
            firstImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(firstImgView);

        } else if( participants.size() == 2 ){

            // The int cast truncates. With a base of 100, the size becomes 62 and the second image
            // sits at (31, 31).
            width = (int)(width / 1.6);
            height = (int)(height / 1.6);
            firstImgView.setX(0);
            firstImgView.setY(0);
            firstImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(firstImgView);

            secondImgView.setX(width - (width/2));
            secondImgView.setY(height - (height/2));
            secondImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(secondImgView);

        } else {

            // With a base of 100, images are 50 wide, placed at (0,0), (25,25) and (50,50) as a
            // diagonal stack.
            width = (int)(width / 2.0);
            height = (int)(height / 2.0);
            firstImgView.setX(0);
            firstImgView.setY(0);
            firstImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(firstImgView);

            secondImgView.setX(width - (width/2));
            // Width and height are equal here, so using width in the Y offset gives the same
            // value.
            secondImgView.setY(height - (width/2));
            secondImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(secondImgView);

            thirdImgView.setX((width * 2) - ( (width * 2) /2));
            thirdImgView.setY((height * 2) - ( (width * 2)/2));
            thirdImgView.setLayoutParams(new ViewGroup.LayoutParams(width , height));
            images.add(thirdImgView);

        }

        int participantPosition = 0;
        for(CircularImageView iv : images){

            iv.setBorderWidth(0.f);
            iv.setBorderColor(R.color.clearcolor);

            // Check if participant exist
            if( participantPosition < participants.size() ){

                Participant parti = participants.get(participantPosition);

                // Load image in view if url exists
                Connection con = StoreConnections.getInstance().getConnectionById(parti.getId());

                if( con != null ){

                    if( !con.getPictureUrl(context, 50).isEmpty() ) {
                        // This also stores the URL on the participant object as a side effect.
                        parti.setImageUrl(con.getPictureUrl(context, 50));
                        Picasso.with(context).load(parti.getImageUrl()).placeholder(R.drawable.ic_silhuette).into(iv);

                    } else iv.setImageResource(R.drawable.ic_silhuette);

                } else iv.setImageResource(R.drawable.ic_silhuette);


            } else iv.setImageResource(R.drawable.ic_silhuette);

            view.addView(iv);
            participantPosition++;
        }
    }


    @Override
    @NonNull
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {

        View itemView =
                LayoutInflater.from
                        (viewGroup.getContext()).inflate(
                                R.layout.row_conversation, viewGroup, false);

        ConversationHolder conHolder = new ConversationHolder(itemView);
        return conHolder;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {

        // Every row uses the same swipe layout id, and it must exist in row_conversation.
        return R.id.row_conversation_swipelayout;
    }

    public interface ConversationRowActions{

        /**
         * When a conversation is clicked
         */
        void conversationWasClicked(Conversation conversation);
    }

    public static class ConversationHolder extends RecyclerView.ViewHolder {

        public View container;
        /**
         * Swipe layout to switch between two views
         */
        @BindView(R.id.row_conversation_swipelayout)
        SwipeLayout swipeLayout;

        @BindView(R.id.row_conversation_date)
        TextView tvDate;

        @BindView(R.id.row_conversation_names)
        TextView tvParticipants;

        @BindView(R.id.row_conversation_last_msg)
        TextView tvLastMsg;

        @BindView(R.id.row_conversation_pics_container)
        RelativeLayout rlPicContainer;

        @BindView(R.id.row_conversation_loader)
        ProgressBar pgbLoader;

        @BindView(R.id.row_conversation_info_container_front)
        RelativeLayout rlInfoContainer;
        /**
         * Back view with mute action
         */
        @BindView(R.id.row_conversation_back_action_mute)
        ImageView ivMuteAction;
        /**
         * Indicator to show if current conversation is muted or not
         */
        @BindView(R.id.row_conversation_iv_muted)
        ImageView ivMuteIndicator;

        @BindView(R.id.row_conversation_v_new_message_indicator)
        View vNewMessageIndicator;


        public ConversationHolder(@NonNull View view) {

            super(view);

            container = view;

            // This fills the @BindView fields, so they must not be private.
            ButterKnife.bind(this, view);

        }
        
    }
}
