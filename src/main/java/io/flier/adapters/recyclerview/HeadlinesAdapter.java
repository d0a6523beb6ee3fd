/*
 * Feeds a RecyclerView of headline rows from the post list in StorePosts, adding one trailing
 * loader row while more posts remain. onBindViewHolder first hides the optional views of the
 * recycled HeadlineHolder. It then picks header text, icon, reward line, buttons, file preview and
 * reaction counter from the post's concrete type and from the signed-in user in StoreUser. Names
 * inside the header become ClickableSpans whose character ranges are collected as IntRange values
 * and handed to HeadlinesMovementMethod, which highlights a pressed name and passes other touches
 * up to the row. Clicks look the post up again by the holder's current adapter position and report
 * through the optional Callback.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.flier.div.NameHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.layout.CircleTransform;
import io.flier.model.domains.File;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.CelebratingPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.domains.Post.Enums.ReactionType;
import io.flier.model.domains.Post.Interfaces.HasFiles;
import io.flier.model.domains.Post.Interfaces.HasMessage;
import io.flier.model.domains.Post.OfferingPost;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.domains.Post.SearchingPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.Post.SimpleFlier;
import io.flier.model.domains.Post.SystemReactionAdded;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesAdapter extends RecyclerView.Adapter<HeadlinesAdapter.HeadlineHolder> {

    /**
     * Used for Picasso loads and for sizing picture and preview URLs.
     */
    private Context context;
    /**
     * Source of both the item count and every getItem lookup. The adapter keeps no list of its
     * own, so each bind reads the store's current posts.
     */
    private StorePosts storePosts;

    /**
     * May be null, so every listener checks it before reporting a click.
     */
    @Nullable
    private Callback mCallback;

    /**
     * Receives user actions on a row. Each method gets the post looked up by the holder's current
     * adapter position. textWasClicked also gets the id behind a tapped name, with isUser false
     * when the name is a non-user flier owner.
     */
    public interface Callback {
        void rowWasClicked(AbstractPost post, int row);
        void fileWasClicked(AbstractPost post, int row);
        void smallButtonClickedForPost(AbstractPost post, int row);
        void bigButtonClickedForPost(AbstractPost post, int row);
        void textWasClicked(AbstractPost post, String id, boolean isUser);
    }

    /**
     * Character span of a tappable name in the header, holding the same start and end offsets
     * passed to setSpan. HeadlinesMovementMethod also counts a touch at offset upper as inside the
     * range.
     */
    public static class IntRange {

        int lower = 0;
        int upper = 0;

        public IntRange(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }

        public int getLower() {
            return lower;
        }

        public void setLower(int lower) {
            this.lower = lower;
        }

        public int getUpper() {
            return upper;
        }

        public void setUpper(int upper) {
            this.upper = upper;
        }
    }

    /**
     * Caches the row's views. ButterKnife.bind fills the annotated fields through the matching
     * ViewBinding class.
     */
    public static class HeadlineHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_headline_dashed_line) View vDashedLine;
        @BindView(R.id.row_headline_image)
        ImageView ivTypeIcon;
        @BindView(R.id.row_headline_tv_header) TextView tvHeader;
        @BindView(R.id.row_headline_tv_reward) TextView tvReward;
        @BindView(R.id.row_headline_tv_date) TextView tvDate;
        @BindView(R.id.row_headline_action_container) LinearLayout llSmallActionContainer;
        @BindView(R.id.row_headline_action_image) ImageView ivSmallActionImage;
        @BindView(R.id.row_headline_action_text) TextView tvSmallActionText;
        @BindView(R.id.row_headline_line) View vLineSeperator;
        @BindView(R.id.row_headline_tv_snippet) TextView tvSnippet;
        @BindView(R.id.row_headline_btn_container) LinearLayout llBigBtnContainer;
        @BindView(R.id.row_headline_btn_text) TextView tvBigBtnText;
        @BindView(R.id.row_headline_loader) ProgressBar pgbLoader;
        @BindView(R.id.row_headline_v_background) RelativeLayout rlRoundBackground;
        @BindView(R.id.row_headline_file) ImageView ivFileImg;
        @BindView(R.id.row_headline_img_person) ImageView ivPersonImage;
        /**
         * Root view of the row, which carries the whole-row click listener.
         */
        public View container;

        public HeadlineHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Stores references only. Rows are fetched from storePosts at bind time, not copied here.
     */
    public HeadlinesAdapter(final Context context, StorePosts storePosts, Callback callback) {
        this.context = context;
        this.storePosts = storePosts;
        this.mCallback = callback;
    }

    /**
     * Does no bounds check. Callers must pass a position below the post list size, which excludes
     * the trailing loader row.
     */
    public AbstractPost getItem(int position) {
        return storePosts.getPosts().get(position);
    }

    @Override
    public int getItemCount() {
        // One extra row is counted while hasNext reports more posts. For example, 20 loaded posts
        // with more pending give 21 rows, and position 20 binds as the loader.
        return storePosts.getPosts().hasNext() ? storePosts.getPosts().size() + 1 : storePosts.getPosts().size();
    }

    @Override
    public void onBindViewHolder(final HeadlineHolder holder, final int position) {
        // These flags are collected by the type branches below and applied together afterwards.
        // header stays empty for types that set none, and ranges gathers the tappable name offsets
        // for the movement method.
        boolean showBigButton = false;
        boolean showSmallButton = false;
        String header = "";
        boolean isMe = false;
        String creatorName;
        List<IntRange> ranges = new ArrayList<>();

        // Holders are reused for other positions, so these optional views are hidden first and
        // each branch re-shows only what its post needs.
        holder.llBigBtnContainer.setVisibility(View.GONE);
        holder.vLineSeperator.setVisibility(View.INVISIBLE);
        holder.tvSnippet.setVisibility(View.GONE);
        holder.pgbLoader.setVisibility(View.GONE);
        holder.rlRoundBackground.setVisibility(View.GONE);
        holder.ivFileImg.setVisibility(View.GONE);
        holder.ivFileImg.setBackgroundColor(0);
        holder.ivPersonImage.setVisibility(View.GONE);

        if (position < storePosts.getPosts().size()) {
            final AbstractPost item = getItem(position);
            // The reward line is hidden on each bind. Only some branches and the deactivated
            // notice show it again.
            holder.tvReward.setVisibility(View.GONE);

            // The stored creation value is multiplied by 1000 because DateUtils expects
            // milliseconds, so it is read as seconds.
            Long createdTime = item.getMeta().getCreatedAtAsLong() * 1000;
            String date = DateUtils.getRelativeTimeSpanString(createdTime, System.currentTimeMillis(), 16384L).toString();
            holder.tvDate.setText(date);

            // Default wording for the signed-in user. When StoreUser has no user, this stays in
            // place and the icon, type setup and all row listeners below are skipped.
            creatorName = "You";

            final User user = StoreUser.getInstance().getUser();
            if (user != null) {

            // isMe and myPost come from the same comparison. myReaction is this user's reaction on
            // the post, or null, and it drives the big button and the action container.
            isMe = item.getCreator().getId().equals(user.getId());

            final Reaction myReaction = item.findReactionByUserId(user.getId());
            final boolean myPost = item.getCreator().getId().equals(user.getId());

            // if the previous post is newer and this post is older than the user's 'lastSeen' date...
            if (position > 0 && (getItem(position-1).getMeta().getCreatedAtAsLong() > user.getLastSeen().getHeadlines().getTime()) &&
                    (item.getMeta().getCreatedAtAsLong() < user.getLastSeen().getHeadlines().getTime())) {
                // then show 'new' line on top of this row
                holder.vDashedLine.setVisibility(View.VISIBLE);
            } else {
                holder.vDashedLine.setVisibility(View.GONE);
            }

            // Share posts build their whole sentence here as spans and write tvHeader directly,
            // e.g. "You sent your flier to <receiver> on <email>.". When the user is the sender,
            // the icon switches and no counter is offered.
            if (item instanceof ShareFlierPost) {
                holder.ivTypeIcon.setImageResource(R.drawable.ic_post_introduce);
                showSmallButton = true;

                if (isMe) {
                    holder.ivTypeIcon.setImageResource(R.drawable.ic_personal_share);
                    showSmallButton = false;
                } else {
                    creatorName = item.getCreator().getName();
                }

                // flierOwnerName stays "your" only for a user-type flier owned by the current
                // user. That value later decides whether the receiver is revealed and whether the
                // lead status badge is shown.
                SimpleFlier sharingFlier = ((ShareFlierPost) item).getFlier();
                String flierOwnerName = "your";
                if (sharingFlier.getType().equals("user")) {
                    if (!sharingFlier.getOwnedBy().getId().equals(user.getId())) {
                        flierOwnerName = sharingFlier.getOwnedBy().getName();
                    }
                } else {
                    // Flier owned by a group
                    Group group = StoreGroups.getInstance().getGroupById(sharingFlier.getOwnedBy().getId());
                    // For a group flier, the name becomes "flier name (group name)" if the cached
                    // group lists this flier. Otherwise it falls back to "a group", so the group
                    // case never keeps "your".
                    if (null != group) {
                        for (Flier flier : group.getFliers()) {
                            if (flier.getId().equals(sharingFlier.getId())) {
                                flierOwnerName = flier.getName() + " (" + group.getName() + ")";
                                break;
                            }
                        }
                    }
                    if (flierOwnerName.equals("your")) {
                        flierOwnerName = "a group";
                    }
                }


                Receiver receiver;
                String leadInfo = "a new lead";

                // The receiver's contact is spelled out only when the current user sent the flier
                // or owns it, and everyone else sees "a new lead". An email is preferred, then the
                // mobile number, otherwise " by link" is appended.
                if (creatorName.equals("You") || flierOwnerName.equals("your")) {
                    receiver = ((ShareFlierPost) item).getReceiver();
                    leadInfo = receiver.getName();
                    if (receiver.getEmail() != null && receiver.getEmail().length() > 0) {
                        leadInfo += " on " + receiver.getEmail();
                    } else if (receiver.getPhones() != null && receiver.getPhones().getMobile() != null && receiver.getPhones().getMobile().length() > 0) {
                        leadInfo += " on " + receiver.getPhones().getMobile();
                    } else {
                        leadInfo += " by link";
                    }
                }

                String texNotColored  = creatorName + " sent ";
                // With the owner "your" no possessive is added. Any other owner gets "'s", so the
                // owner name occupies offsets texNotColored.length() up to that plus the owner
                // name's length.
                String finalText = texNotColored + flierOwnerName + (flierOwnerName.equals("your") ? "" : "\'s") + " flier to " + leadInfo + ".";
                final SpannableString spannableString = new SpannableString(finalText);

                // The creator name is tappable only when someone else sent the post. Its range is
                // recorded as well, so the movement method can highlight it.
                if (!creatorName.equals("You")) {
                    ClickableSpan clickableSpanForCreatorName = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The position is read at click time because the row may have moved
                            // since binding. A negative value means the holder no longer maps to
                            // an item.
                            if (holder.getAdapterPosition() >= 0 && mCallback != null) {
                                AbstractPost post = getItem(holder.getAdapterPosition());
                                if (null != post) {
                                    mCallback.textWasClicked(post, post.getCreator().getId(), true);
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // set to false to remove underline
                            ds.setTypeface(Typeface.SANS_SERIF);
                            ds.setColor(Color.WHITE);
                        }
                    };
                    spannableString.setSpan(clickableSpanForCreatorName, 0, creatorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ranges.add(new IntRange(0, creatorName.length()));
                }

                if (!flierOwnerName.equals("your")) {
                    // Everything after the creator name is painted grey. The owner ClickableSpan
                    // added next sets its own white draw color. Example: a 3-letter creator name
                    // gives texNotColored "Abc sent " of length 9, so the owner span starts at
                    // offset 9.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D4D4D4")), creatorName.length(), spannableString.length(), 0);
                    ClickableSpan clickableSpanForFlierOwnerName = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (holder.getAdapterPosition() >= 0 && mCallback != null) {
                                AbstractPost post = getItem(holder.getAdapterPosition());
                                if (null != post && post instanceof ShareFlierPost) {
                                    ShareFlierPost sharing = (ShareFlierPost) post;
                                    // A "user" flier reports its owner as a person with isUser
                                    // true. Any other flier type reports the owner id with isUser
                                    // false.
                                    if (sharing.getFlier().getType().equals("user")) {
                                        mCallback.textWasClicked(post, ((ShareFlierPost) post).getFlier().getOwnedBy().getId(), true);
                                    } else {
                                        mCallback.textWasClicked(post, ((ShareFlierPost) post).getFlier().getOwnedBy().getId(), false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // set to false to remove underline
                            ds.setTypeface(Typeface.SANS_SERIF);
                            ds.setColor(Color.WHITE);
                        }
                    };
                    spannableString.setSpan(clickableSpanForFlierOwnerName, texNotColored.length(), texNotColored.length() + flierOwnerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ranges.add(new IntRange(texNotColored.length(), texNotColored.length() + flierOwnerName.length()));
                } else {
                    // For the user's own flier, the rest of the sentence is white and the round
                    // badge shows lead progress. A value of 0 gives "Flier seen." once opened at
                    // least once, otherwise "Flier sent.". A value of 1 gives "Doing business",
                    // and any other value gives "Closed".
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), creatorName.length(), spannableString.length(), 0);

                    holder.rlRoundBackground.setVisibility(View.VISIBLE);
                    final int leadDevelopment = ((ShareFlierPost) item).getLeadDevelopment();
                    if (leadDevelopment == 0) {
                        if (((ShareFlierPost) item).getOpenCount() > 0) {
                            holder.tvReward.setText("Flier seen.");
                        } else {
                            holder.tvReward.setText("Flier sent.");
                        }
                    } else if (leadDevelopment == 1) {
                        holder.tvReward.setText("Doing business");
                    } else {
                        holder.tvReward.setText("Closed");
                    }
                    holder.tvReward.setVisibility(View.VISIBLE);
                }
                holder.tvHeader.setText(spannableString);
            } else if (item instanceof SearchingPost) {
                // Searching, offering and celebrating headers use the name from NameHelper, or
                // "You" wording for own posts. Searching and offering switch to past tense once
                // the post is deactivated.
                creatorName = NameHelper.getFirstAndLastName(item.getCreator().getName());
                if (isMe) {
                    if (item.getDeactivated()) {
                        header = "You were searching for";
                    } else {
                        header = "You are searching for";
                    }
                } else {
                    if (item.getDeactivated()) {
                        header = creatorName + " was searching for";
                    } else {
                        header = creatorName + " is searching for";
                    }
                }
                holder.ivTypeIcon.setImageResource(R.drawable.ic_searching);

                // The big button is offered only to other users who have not reacted yet. It is
                // hidden later for deactivated posts.
                if (!myPost && myReaction == null) {
                    showBigButton = true;
                }
                String reward = ((SearchingPost) item).getReward();
                // A reward line appears only for a non-empty reward. The deactivated notice
                // further down can overwrite this text.
                if (reward != null && reward.length() > 0) {
                    holder.tvReward.setVisibility(View.VISIBLE);
                    holder.tvReward.setText("Reward: " + reward);
                }
                // The counter is offered only once somebody has reacted.
                if (item.getReactions().size() > 0) {
                    showSmallButton = true;
                }
                // The label is set even when the button stays hidden, so a reused holder never
                // shows a stale label.
                holder.tvBigBtnText.setText("I CAN HELP");
            } else if (item instanceof OfferingPost) {
                creatorName = NameHelper.getFirstAndLastName(item.getCreator().getName());
                if (isMe) {
                    if (item.getDeactivated()) {
                        header = "You had an offer";
                    } else {
                        header = "You have an offer";
                    }
                } else {
                    if (item.getDeactivated()) {
                        header = creatorName + " had an offer";
                    } else {
                        header = creatorName + " has an offer";
                    }
                }
                holder.ivTypeIcon.setImageResource(R.drawable.ic_offering);

                if (!myPost && myReaction == null) {
                    showBigButton = true;
                }
                holder.tvReward.setVisibility(View.GONE);
                if (item.getReactions().size() > 0) {
                    showSmallButton = true;
                }
                holder.tvBigBtnText.setText("I'M INTERESTED");
            } else if (item instanceof CelebratingPost) {
                creatorName = NameHelper.getFirstAndLastName(item.getCreator().getName());
                if (isMe) {
                    header = "You are celebrating";
                } else {
                    header = creatorName + " is celebrating";
                }
                holder.ivTypeIcon.setImageResource(R.drawable.ic_celebrating);
                // Celebrating posts always offer the counter, which later shows as a heart with
                // the reaction count.
                showSmallButton = true;
            } else if (item instanceof SystemReactionAdded) {
                // Reaction notifications name who reacted and quote the reacted post's snippet
                // below a separator line. A reaction type other than interested or can-help leaves
                // header empty.
                String snippet = ((SystemReactionAdded) item).getReaction().getPost().getMessageSnippet();
                creatorName = NameHelper.getFirstAndLastName(((SystemReactionAdded) item).getReaction().getCreator().getName());
                if (((SystemReactionAdded) item).getReaction().getType() == ReactionType.IM_INTERESTED.getRawValue()) {
                    header = creatorName + " is interested";
                } else if (((SystemReactionAdded) item).getReaction().getType() == ReactionType.I_CAN_HELP.getRawValue()) {
                    header = creatorName + " can help";
                }
                holder.ivTypeIcon.setImageResource(R.drawable.ic_information);
                holder.tvSnippet.setText("You wrote: " + snippet);
                holder.tvSnippet.setVisibility(View.VISIBLE);
                holder.vLineSeperator.setVisibility(View.VISIBLE);

                // The reactor's photo is shown only for a known connection with a non-empty
                // picture URL. It is loaded at size 50 into a circle, with a silhouette
                // placeholder while loading.
                Connection connection = StoreConnections.getInstance().getConnectionById(((SystemReactionAdded) item).getReaction().getCreator().getId());
                if (connection != null) {
                    String pictureUrl = connection.getPictureUrl(context, 50);
                    if (pictureUrl.length() > 0) {
                        holder.ivPersonImage.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(pictureUrl).placeholder(R.drawable.ic_silhuette_small).transform(new CircleTransform()).into(holder.ivPersonImage);
                    }
                }
            }

            // BIG BUTTON
            if (showBigButton && !item.getDeactivated()) {
                // The button is shown only for active posts, and the separator line above it is
                // turned on with it.
                holder.llBigBtnContainer.setVisibility(View.VISIBLE);
                holder.vLineSeperator.setVisibility(View.VISIBLE);
                holder.llBigBtnContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null && holder.getAdapterPosition() >= 0) {
                            mCallback.bigButtonClickedForPost(getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                        }
                    }
                });
            }

            // BIG TEXT FOR DEACTIVATED SEARCHING AND OFFERING POSTS
            if (item.getDeactivated() && (item.getType().equals(PostType.SEARCHING.toString()) || item.getType().equals(PostType.OFFERING.toString()))) {
                // Deactivated searching and offering posts replace the reward line with a closing
                // notice, using the creator's first name for someone else's post. This runs after
                // the type branches, so it overrides any reward text.
                if (isMe) {
                    holder.tvReward.setText(item.getType().equals(PostType.SEARCHING.toString()) ? "You've marked this as solved \uD83D\uDC4D\uD83C\uDFFD" : "You've closed this offer.");
                } else {
                    String firstName = NameHelper.getFirstname(item.getCreator().getName());
                    holder.tvReward.setText(item.getType().equals(PostType.SEARCHING.toString()) ? firstName + " has marked this as solved \uD83D\uDC4D\uD83C\uDFFD" : firstName + " has marked this as no longer active.");
                }
                holder.tvReward.setVisibility(View.VISIBLE);
            }

            // IMAGE
            if (item instanceof HasFiles) {
                // Files are previewed for the owner always and for others only while the post is
                // active. Only the first file is considered.
                if (isMe || !item.getDeactivated()) {
                    List<File> files = ((HasFiles) item).getFiles();
                    if ((files != null) && (files.size() > 0)) {
                        // do we have a preview image!?
                        String previewUrl = files.get(0).getPreviewUrl(context, ScreenHelper.intToDp(200, context));
                        // A preview is requested at the size from ScreenHelper.intToDp(200,
                        // context). The background stays transparent and turns white only after
                        // Picasso reports a loaded image, so the placeholder shows without a white
                        // box.
                        if (previewUrl.length() > 0) {
                            holder.ivFileImg.setBackgroundColor(0);
                            Picasso.with(context).load(previewUrl).placeholder(R.drawable.ic_image_placeholder_trans).into(holder.ivFileImg,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.ivFileImg.setBackgroundColor(Color.WHITE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                            holder.ivFileImg.setVisibility(View.VISIBLE);
                        } else {
                            // Without a preview, a PDF gets a fixed icon. The pending Picasso
                            // request for this reused ImageView is cancelled first, so an earlier
                            // load cannot later replace the icon. Other formats leave the image
                            // hidden.
                            if (files.get(0).getEncodingFormat().contains("pdf")) {
                                Picasso.with(context).cancelRequest(holder.ivFileImg);
                                holder.ivFileImg.setImageResource(R.drawable.ic_headline_pdf);
                                holder.ivFileImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // ACTION CONTAINER
            if (myReaction != null) {
                // The user's own reaction takes precedence over the counter logic. A like shows a
                // filled heart with the total reaction count. The help and interest types show a
                // check with a fixed label.
                holder.llSmallActionContainer.setVisibility(View.VISIBLE);
                if (myReaction.getType() == ReactionType.LIKED.getRawValue()) {
                    holder.ivSmallActionImage.setImageResource(R.drawable.ic_heart_fill);
                    holder.tvSmallActionText.setText("" + item.getReactions().size());
                } else if (myReaction.getType() == ReactionType.I_CAN_HELP.getRawValue()) {
                    holder.ivSmallActionImage.setImageResource(R.drawable.ic_reaction_check_fill);
                    holder.tvSmallActionText.setText("You can help");
                } else if (myReaction.getType() == ReactionType.IM_INTERESTED.getRawValue()) {
                    holder.ivSmallActionImage.setImageResource(R.drawable.ic_reaction_check_fill);
                    holder.tvSmallActionText.setText("I'm interested");
                }
            } else {
                if (!showSmallButton) {
                    // INVISIBLE rather than GONE keeps the container's space in the row layout.
                    holder.llSmallActionContainer.setVisibility(View.INVISIBLE);
                } else {
                    // For the creator of an offer or search, the counter says how many reacted and
                    // appears only when at least one did, e.g. 1 gives "1 is interested" and 3
                    // gives "3 are interested". Other users see nothing. Remaining types show an
                    // outline heart with the count.
                    if (item.getType().equals(PostType.OFFERING.toString())) {
                        if (item.getCreator().getId().equals(user.getId())) {
                            holder.ivSmallActionImage.setImageResource(R.drawable.ic_line);
                            holder.tvSmallActionText.setText(item.getReactions().size() + (item.getReactions().size() > 1 ? " are" : " is") + " interested");
                            holder.llSmallActionContainer.setVisibility(item.getReactions().size() > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            holder.llSmallActionContainer.setVisibility(View.GONE);
                        }
                    } else if (item.getType().equals(PostType.SEARCHING.toString())) {
                        if (item.getCreator().getId().equals(user.getId())) {
                            holder.ivSmallActionImage.setImageResource(R.drawable.ic_line);
                            holder.tvSmallActionText.setText(item.getReactions().size() + " offered to help");
                            holder.llSmallActionContainer.setVisibility(item.getReactions().size() > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            holder.llSmallActionContainer.setVisibility(View.GONE);
                        }
                    } else {
                        holder.ivSmallActionImage.setImageResource(R.drawable.ic_heart_line);
                        holder.tvSmallActionText.setText("" + item.getReactions().size());
                        holder.llSmallActionContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A tap anywhere on the row reports the post at the holder's current position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null && holder.getAdapterPosition() >= 0) {
                        mCallback.rowWasClicked(getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                }
            });

            // After reporting, a liked state flips the heart to outline at once. myReaction was
            // captured at bind time, so this reflects the reaction as it was when the row was
            // bound.
            holder.llSmallActionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null && holder.getAdapterPosition() >= 0) {
                        mCallback.smallButtonClickedForPost(getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                    if (myReaction != null && myReaction.getType() == ReactionType.LIKED.getRawValue()) {
                        holder.ivSmallActionImage.setImageResource(R.drawable.ic_heart_line);
                    }
                }
            });

            // A tap on the preview or PDF icon reports the file click for the current post.
            holder.ivFileImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null && holder.getAdapterPosition() >= 0) {
                        mCallback.fileWasClicked(getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                }
            });
            }

        // HEADER
        if (item instanceof HasMessage) {
            // Types with a message join the header and the trimmed message as header, a newline,
            // then the message, and a null or blank message leaves only the header. Example: a
            // 20-character header and the message "Hi" give 23 characters, with the grey part
            // running from 20 to 23.
            String message = ((HasMessage)item).getMessage();
            if (message == null) {
                message = "";
            } else {
                message = message.trim();
            }
            SpannableString spannableString = new SpannableString(header + (message.isEmpty() ? "" : ("\n" + message)));
            // The header gets a sans-serif face only when a message follows, and never for
            // reaction notifications.
            if (!message.isEmpty() && !item.getType().equals(PostType.SYSTEM_REACTION_ADDED.toString())) {
                spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, header.length(), 0);
            }
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D4D4D4")), header.length(), spannableString.length(), 0);

            // The creator name is linked only when the header actually begins with it, so "You"
            // headers and empty headers get no span.
            if (!creatorName.equals("You") && !isMe && header.startsWith(creatorName)) {
                ClickableSpan clickableSpanForCreatorName = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (holder.getAdapterPosition() >= 0 && mCallback != null) {
                            AbstractPost post = getItem(holder.getAdapterPosition());
                            if (null != post) {
                                mCallback.textWasClicked(post, post.getCreator().getId(), true);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // set to false to remove underline
                        ds.setTypeface(Typeface.SANS_SERIF);
                        ds.setColor(Color.WHITE);
                    }
                };
                spannableString.setSpan(clickableSpanForCreatorName, 0, creatorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ranges.add(new IntRange(0, creatorName.length()));
            }

            holder.tvHeader.setText(spannableString);
        }

        // Each bind creates a new movement method carrying this row's ranges, even when ranges is
        // empty, so touches on the text still reach the row. The transparent highlight removes the
        // default press tint, leaving the blue background span as the only press feedback.
        holder.tvHeader.setMovementMethod(new HeadlinesMovementMethod(ranges));
        holder.tvHeader.setHighlightColor(Color.TRANSPARENT);

    }  else {
            // Loader row: texts are cleared and the spinner is shown in place of a post.
            holder.tvHeader.setText("");
            holder.tvDate.setText("");
            holder.tvReward.setText("");
            holder.llBigBtnContainer.setVisibility(View.GONE);
            holder.pgbLoader.setVisibility(View.VISIBLE);
        }
    }

    // CUSTOM LINKING METHOD FOR SPANABLES: highlights the touched name range and passes other touches to the row
    public static class HeadlinesMovementMethod extends LinkMovementMethod {

        /**
         * Tappable name ranges of the bound header, possibly empty.
         */
        List<IntRange> ranges;

        public HeadlinesMovementMethod(List<IntRange> ranges) {
            this.ranges = ranges;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {

            // The base class runs first, so a ClickableSpan still gets onClick on release. Its
            // result is ignored, and true is returned in every case, so the TextView always
            // consumes the event.
            super.onTouchEvent(widget, text, event);

            boolean parseTouch = true;

            // A press inside a recorded range adds a blue background and keeps that press from the
            // row. A range is highlighted only when upper is at most length - 1, and only the
            // first matching range is used.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int off = widget.getOffsetForPosition(event.getX(), event.getY());
                for (IntRange range: ranges) {
                    if ((off >= range.getLower()) && (off <= range.getUpper()) &&
                        (range.getLower() >= 0) && (range.getUpper() <= text.length()-1)) {
                        text.setSpan(new BackgroundColorSpan(Color.parseColor("#2980B9")), range.getLower(), range.getUpper(), 0);
                        parseTouch = false;
                        break;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel removes every background span within the recorded ranges, so
                // the highlight lasts only while the name is pressed.
                if (null != ranges) {
                    for (IntRange range: ranges) {
                        BackgroundColorSpan[] spans = text.getSpans(range.getLower(), range.getUpper(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span: spans) {
                            text.removeSpan(span);
                        }
                    }
                }
            }
            // Touches not claimed by a name, including every move and release, are replayed on the
            // view two levels above the TextView. That makes a tap on plain header text act on
            // that ancestor.
            if (parseTouch) {
                ViewParent parent1 = widget.getParent();
                if (parent1 != null) {
                    ViewParent parent2 = parent1.getParent();
                    if (parent2 != null && parent2 instanceof View) {
                        ((View) parent2).onTouchEvent(event);
                    }
                }
            }

            return true;
        }
    }

    @Override
    public HeadlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is still passed
        // so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_headline, parent, false);
        return new HeadlineHolder(itemView);
    }
}
