/*
 * Shows the feed of posts held by the StorePosts singleton in a RecyclerView and handles every
 * interaction the HeadlinesAdapter reports back through its Callback methods. The fragment
 * observes StorePosts and StoreUser from onCreate to onDestroy; update() refreshes the list, the
 * filter icon and the create button whenever either store notifies. Reactions go through a
 * two-stage overlay: bigButtonClickedForPost opens a choice panel under the tapped row, and
 * showAddReactionMessage swaps it for a message editor. The "send contact" path leaves for
 * SelectContact and comes back through onActivityResult, which builds a prefilled message for the
 * post remembered in selectedPost. Images open in an in-place PhotoView; other files and detail
 * views open separate activities.
 */
package io.flier.fragments.headlines;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.flier.activities.CreatePost;
import io.flier.activities.NetworkAssistancePostDetails;
import io.flier.activities.SelectContact;
import io.flier.activities.SelectedShareHistory;
import io.flier.activities.SingleConnectionHolder;
import io.flier.activities.ViewFile;
import io.flier.adapters.recyclerview.HeadlinesAdapter;
import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.Refresher;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.layout.EmptyLayout;
import io.flier.layout.Marsbar;
import io.flier.model.callers.UrlShortener;
import io.flier.model.domains.ContactHolder;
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
import io.flier.model.domains.Post.SearchingPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.Post.SystemReactionAdded;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Registered with the stores as an Observer, with the adapter as its Callback, and with the host
 * as a ScrollToTopChild so the host can ask for a scroll back to the first row.
 */
public class Headlines extends Fragment implements Observer, HeadlinesAdapter.Callback, ScrollToTopChild {

    public static final String ID_FRAG_HEADLINES = "io.flier.fragment.headlines.0439";

    @BindView(R.id.frag_headlines_swipelayout) SwipeRefreshLayout sRefreshLayout = null;
    @BindView(R.id.frag_headlines_emptylayout) EmptyLayout emptyLayout =null;
    @BindView(R.id.frag_headlines_recyclerview) RecyclerView rvHeadlines  = null;
    @BindView(R.id.frag_headlines_tv_create) TextView tvCreateHeadline = null;
    @BindView(R.id.frag_headlines_add_reaction_container) LinearLayout llAddReactionContainer = null;
    @BindView(R.id.frag_headlines_add_reaction_msg_container) LinearLayout llAddReactionMessageContainer = null;
    @BindView(R.id.frag_headlines_add_reaction_action) TextView tvAddReactionAction = null;
    @BindView(R.id.frag_headlines_add_reaction_write_msg) TextView tvAddReactionWriteMsg = null;
    @BindView(R.id.frag_headlines_add_reaction_send_contact) TextView tvAddReactionSendContact = null;
    @BindView(R.id.frag_headlines_add_reaction_rl_overlay) RelativeLayout rlAddReactionOverlay = null;
    @BindView(R.id.frag_headlines_add_reaction_et_msg) EditText etMessageInput = null;
    @BindView(R.id.frag_headlines_add_reaction_msg_container_close) ImageView ivSendReactionMessageClose = null;
    @BindView(R.id.frag_headlines_add_reaction_tv_send) TextView tvSendReactionMessage = null;
    @BindView(R.id.frag_headlines_add_reaction_msg_label) TextView tvSendReactionMessageLabel = null;
    @BindView(R.id.frag_headlines_create_post_overlay) RelativeLayout rlCreatePostOverlay = null;
    @BindView(R.id.frag_headlines_iv_filter) ImageView ivFilter = null;
    @BindView(R.id.frag_headlines_tv_filter) TextView tvFilterLabel = null;
    @BindView(R.id.frag_headlines_pgb_loader) ProgressBar pgbFilterLoader = null;
    @BindView(R.id.frag_headlines_iv_photo) PhotoView photoView;

    /**
     * Built in onCreateView over the shared StorePosts instance, so it reads posts straight from
     * the store. It is null before the view exists, which is why onResume, the scroll listener and
     * update() all check it.
     */
    private HeadlinesAdapter mAdapter = null;
    private LinearLayoutManager llManager;
    /**
     * Request code that pairs the SelectContact launch in bigButtonClickedForPost with the branch
     * in onActivityResult that handles its result.
     */
    private static final int TAG_RESULT_SELECT_CONTACT = 291;
    /**
     * The post whose reaction panel was opened last. It is kept because the contact-selection
     * round trip returns through onActivityResult, which has no other way to know which post the
     * message is for.
     */
    private AbstractPost selectedPost;
    /**
     * Contact message built up in onActivityResult. It is a field rather than a local because the
     * UrlShortener callback runs later and appends the shortened link to it.
     */
    private String msg = "";

    /**
     * Wraps photoView to give it zoom and tap handling. update() must be called after a new image
     * is loaded into the view, as fileWasClicked does.
     */
    private PhotoViewAttacher attacher;

    /**
     * Stays null when the host activity is not a MainHolder, so every bottom-bar call checks it
     * first.
     */
    @Nullable
    private MainHolder parent;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration here is paired with the removals in onDestroy. The fragment therefore keeps
        // receiving store updates while its view is destroyed and recreated, and update() guards
        // its view references for that reason.
        StorePosts.getInstance().addObserverToStore(this);
        StoreUser.getInstance().addObserverToStore(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        StorePosts.getInstance().deleteObserver(this);
        StoreUser.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the spinner only when nothing is listed yet. With cached rows on screen, the
        // reload below happens silently, and update() turns the spinner off when the store
        // notifies.
        if(mAdapter != null && mAdapter.getItemCount() == 0)
            Refresher.setRefreshing(true, sRefreshLayout);



        // Reloads posts on every resume. The posts reach the screen through update(), not through
        // a return value.
        StorePosts.getInstance().loadStore(getContext());

        // Rechecked on resume so the create button follows any membership change made while the
        // fragment was in the background.
        checkForMembership();
    }

    @Override
    public void onAttach(Context context) {
        try {
            // A host that is not a MainHolder only logs the error and leaves parent null; the
            // fragment still attaches.
            parent = (MainHolder) context;
        } catch (ClassCastException e) {
            Log.e("Wrong class", "Wrong class");
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView =  inflater.inflate(R.layout.frag_headlines, container, false);
        ButterKnife.bind(this, parentView);

        sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // addObserverToStore returns the store, so registering and reloading happen in one
                // chain. The spinner set by the swipe is cleared in update() once the store
                // notifies.
                StorePosts.getInstance().addObserverToStore(Headlines.this).reloadStore(Headlines.this.getContext());
            }
        });

        sRefreshLayout.setColorSchemeResources(
                R.color.flier_btn_green, R.color.flier_btn_red,
                R.color.flier_btn_green, R.color.flier_btn_red
        );

        llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvHeadlines.setLayoutManager(llManager);

        rvHeadlines.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Infinite scroll. For example, with 20 rows, the next page is requested once row
                // index 19 is fully visible and the post list reports more pages. The request
                // repeats on each scroll event while the last row stays fully visible and
                // hasNext() is true.
                if(mAdapter != null && mAdapter.getItemCount() - 1 == llManager.findLastCompletelyVisibleItemPosition() && StorePosts.getInstance().getPosts().hasNext()) {
                    StorePosts.getInstance().getPosts().getNext(getActivity());
                }
            }
        });


        mAdapter = new HeadlinesAdapter(getContext(), StorePosts.getInstance(), this);

        // The empty layout is bound to the list and adapter before the adapter is attached, so the
        // empty state is decided right away for an empty store.
        emptyLayout.bind(rvHeadlines, mAdapter);
        emptyLayout.checkForEmptyLayout(mAdapter);

        rvHeadlines.setAdapter(mAdapter);

        attacher = new PhotoViewAttacher(photoView);

        // Both taps, on the image or outside it, close the viewer the same way. The alpha is reset
        // so the next image opens fully opaque, and the list is brought back above the photo view.
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                photoView.setVisibility(View.GONE);
                photoView.setAlpha(1.0f);
                rvHeadlines.bringToFront();

            }

            @Override
            public void onOutsidePhotoTap() {
                photoView.setVisibility(View.GONE);
                photoView.setAlpha(1.0f);
                rvHeadlines.bringToFront();
            }
        });


        return  parentView;
    }

    /**
     * Closes every part of the reaction UI: the choice panel, the message editor and its close
     * icon. The bottom bar hidden by showAddReactionMessage is brought back, and the keyboard is
     * closed. This is also the common exit after sending any reaction.
     */
    @OnClick(R.id.frag_headlines_add_reaction_rl_overlay)
    public void overlayClicked(){


        if(parent != null) {
            parent.hideBottomBar(false);

        }

        ViewPropertyObjectAnimator.animate(rlAddReactionOverlay)
                .alpha(0f)
                .setDuration(180)
                .start();

        ViewPropertyObjectAnimator.animate(llAddReactionContainer)
                .alpha(0f)
                .setDuration(180)
                .start();

        KeyboardHelper.closeKeyboard(getContext(), etMessageInput);


        // The 180 ms delay matches the fade duration above, so the views are set to GONE only
        // after they have faded out. Until then they are still VISIBLE at alpha 0.
        llAddReactionContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlAddReactionOverlay.setVisibility(View.GONE);
                llAddReactionContainer.setVisibility(View.GONE);
                ivSendReactionMessageClose.setVisibility(View.GONE);
                llAddReactionMessageContainer.setVisibility(View.GONE);
                etMessageInput.setVisibility(View.GONE);
            }
        }, 180);
    }

    @OnClick(R.id.frag_headlines_add_reaction_msg_container_close)
    public void closeClicked(){
        overlayClicked();
    }


    /**
     * Fades the create-post chooser and hides it after the 200 ms fade. Each of the three
     * post-type handlers below calls it first so the chooser is closed before CreatePost starts.
     */
    @OnClick(R.id.frag_headlines_create_post_overlay)
    public void createPostOverlayClicked(){

        ViewPropertyObjectAnimator.animate(rlCreatePostOverlay)
                .alpha(0f)
                .setDuration(200)
                .start();

        rlCreatePostOverlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlCreatePostOverlay.setVisibility(View.GONE);
            }
        }, 200);


    }

    @OnClick(R.id.frag_headlines_create_post_celebration)
    public void createCelebrationPostClicked(){

        createPostOverlayClicked();
        Intent createIntent = new Intent(getActivity(), CreatePost.class);
        // CreatePost reads the post type as the enum's string form under this extra key. The
        // searching and offering handlers below use the same key.
        createIntent.putExtra("io.flier.post.type", PostType.CELEBRATING.toString());
        startActivity(createIntent);
    }

    @OnClick(R.id.frag_headlines_create_post_ask_for_help)
    public void createSearchingPostClicked(){

        createPostOverlayClicked();
        Intent createIntent = new Intent(getActivity(), CreatePost.class);
        createIntent.putExtra("io.flier.post.type", PostType.SEARCHING.toString());
        startActivity(createIntent);

    }

    @OnClick(R.id.frag_headlines_create_post_make_an_offer )
    public void createOfferingPostClicked(){

        createPostOverlayClicked();
        Intent createIntent = new Intent(getActivity(), CreatePost.class);
        createIntent.putExtra("io.flier.post.type", PostType.OFFERING.toString());
        startActivity(createIntent);

    }

    @OnClick(R.id.frag_headlines_tv_create)
    public void createClicked(){

        // Alpha is set to 0 before the view becomes visible so it fades in from nothing instead of
        // flashing at full opacity.
        rlCreatePostOverlay.setAlpha(0f);
        rlCreatePostOverlay.setVisibility(View.VISIBLE);

        ViewPropertyObjectAnimator.animate(rlCreatePostOverlay)
                .alpha(1f)
                .setDuration(300)
                .start();

    }

    @OnClick(R.id.frag_headlines_iv_filter)
    public void filterClicked(){

        pgbFilterLoader.setVisibility(View.VISIBLE);
        // Flips the "only mine" filter and reloads in one chain. The loader shown here is hidden,
        // and the filter icon and label updated, in update() once the reload notifies.
        StorePosts.getInstance().setOnlyMine(!StorePosts.getInstance().isOnlyMineActive()).reloadStore(getContext());

    }



    /// ADAPTER CALLBACKS
    @Override
    public void bigButtonClickedForPost(final AbstractPost post, int position) {
        //Show reaction dialog
        selectedPost = post;
        // Returns null when the row at this position is off screen or not laid out. In that case
        // no panel is shown, but the three click listeners below are still installed.
        View row = llManager.findViewByPosition(position);

        if (row != null) {



            // If the row's bottom plus the height reserved for the panel (intToDp of 202) would
            // pass the list's bottom edge, the list is scrolled up by intToDp of 190. For example,
            // if intToDp doubles its input, a row with y 900 and height 200 gives 900 + 200 + 404
            // = 1504. That is more than a list height of 1400, so the list scrolls by 380 pixels.
            if(row.getY() + row.getHeight() + ScreenHelper.intToDp(202, getContext()) > rvHeadlines.getHeight()) {
                rvHeadlines.scrollBy(0, ScreenHelper.intToDp(190, getContext()));
            }

            rlAddReactionOverlay.setAlpha(0f);
            rlAddReactionOverlay.setVisibility(View.VISIBLE);

            llAddReactionContainer.setAlpha(0f);
            llAddReactionContainer.setVisibility(View.VISIBLE);

            // A zero-length animation is used only to move the panel to the row's bottom plus
            // intToDp of 62 before it fades in. It uses the row's y from before the scrollBy
            // above.
            ViewPropertyObjectAnimator.animate(llAddReactionContainer)
                    .y(row.getY() + row.getHeight() + ScreenHelper.intToDp(62, getContext()))
                    .setDuration(0)
                    .start();

            ViewPropertyObjectAnimator.animate(llAddReactionContainer)
                    .alpha(1f)
                    .setDuration(300)
                    .start();


            ViewPropertyObjectAnimator.animate(rlAddReactionOverlay)
                    .alpha(1.0f)
                    .setDuration(200)
                    .start();

        }

        // The listeners are set again on each open, so they always capture the post just tapped.
        // For any post that is neither SearchingPost nor OfferingPost, this button sends no
        // reaction and only closes the overlay.
        tvAddReactionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post instanceof SearchingPost) {
                    StorePosts.getInstance().makeReaction(Headlines.this.getContext(), post, ReactionType.I_CAN_HELP, null, null);
                } else if (post instanceof OfferingPost) {
                    StorePosts.getInstance().makeReaction(Headlines.this.getContext(), post, ReactionType.IM_INTERESTED, null, null);
                }
                overlayClicked();
            }
        });

        tvAddReactionWriteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReactionMessage(post, "");
            }
        });


        tvAddReactionSendContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent newIntent = new Intent(getActivity(), SelectContact.class);
                // The chosen contact comes back through onActivityResult under
                // TAG_RESULT_SELECT_CONTACT and is turned into a message for selectedPost.
                startActivityForResult(newIntent, TAG_RESULT_SELECT_CONTACT);

            }
        });
    }

    /**
     * Replaces the choice panel with a message editor for the given post, prefilled with startMsg:
     * an empty string from the panel, or contact details from onActivityResult. It does nothing
     * unless the post implements HasMessage. The bottom bar is hidden here and shown again by
     * overlayClicked.
     */
    public void showAddReactionMessage(final AbstractPost post, String startMsg){

        if (post instanceof HasMessage) {

            if(parent != null) {
                parent.hideBottomBar(true);
            }

            llAddReactionContainer.setVisibility(View.GONE);

            ivSendReactionMessageClose.setVisibility(View.VISIBLE);

            llAddReactionMessageContainer.setAlpha(0.0f);
            llAddReactionMessageContainer.setVisibility(View.VISIBLE);

            ViewPropertyObjectAnimator.animate(llAddReactionMessageContainer)
                    .alpha(1f)
                    .setDuration(200)
                    .start();


            etMessageInput.setVisibility(View.VISIBLE);
            etMessageInput.setText(startMsg);
            etMessageInput.requestFocus();
            etMessageInput.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // SHOW_FORCED opens the keyboard even though the focus request above did not come from
            // a user touch.
            imm.showSoftInput(etMessageInput, InputMethodManager.SHOW_FORCED);


            String startLabel;
            String textLabel;
            // Any type other than OFFERING gets the "help" wording, so the label picks only
            // between these two phrasings.
            if (post.getType().equals(PostType.OFFERING.toString())) {
                startLabel = "You are interested in: ";
                textLabel = startLabel + ((HasMessage) post).getMessage();
            } else {
                startLabel = "You can help with: ";
                textLabel = startLabel + ((HasMessage) post).getMessage();
            }
            SpannableString txtSpannable= new SpannableString(textLabel);
            // Bolds the prefix without its trailing space. For example, "You can help with: " has
            // length 19, so characters 0 to 17 ("You can help with:") are bold.
            txtSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, (startLabel.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            tvSendReactionMessageLabel.setText(txtSpannable);

            // Like the panel's action button, this sends I_CAN_HELP for a SearchingPost and
            // IM_INTERESTED for an OfferingPost, this time with the typed text. The overlay closes
            // after any tap, even when neither case matches.
            tvSendReactionMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String text = etMessageInput.getText().toString();

                    if (post instanceof SearchingPost) {
                        StorePosts.getInstance().makeReaction(Headlines.this.getContext(), post, ReactionType.I_CAN_HELP, text, null);
                    } else if (post instanceof OfferingPost) {
                        StorePosts.getInstance().makeReaction(Headlines.this.getContext(), post, ReactionType.IM_INTERESTED, text, null);
                    }
                    overlayClicked();
                }
            });



            if(!startMsg.isEmpty()) {

                // When prefilled contact details are shown, the cursor goes to the start of the
                // text rather than its end.
                etMessageInput.setSelection(0);

            }

        }
    }

    /**
     * The small button toggles the current user's own reaction. With no existing reaction, a
     * ShareFlierPost or CelebratingPost gets a LIKED reaction, and other types get nothing. An
     * existing LIKED reaction is removed at once. Any other existing reaction type is removed only
     * after the user confirms in a dialog. With no network, nothing changes and an error bar is
     * shown.
     */
    @Override
    public void smallButtonClickedForPost(final AbstractPost post, final int position) {
        //Add a like on the post
        if(Connected.isNetworkConnected(getContext())) {

            User user = StoreUser.getInstance().getUser();

            if(user != null) {

                // Finds the user's existing reaction on this post, or null. That value decides
                // between adding, removing at once, and removing with confirmation.
                final Reaction reaction = post.findReactionByUserId(user.getId());

                if ((post instanceof ShareFlierPost || post instanceof CelebratingPost) && reaction == null) {
                    StorePosts.getInstance().makeReaction(getContext(), post, ReactionType.LIKED, null, null);
                } else if (reaction != null) {
                    // The reaction stores its type as a raw value, so it is compared with the
                    // enum's raw value rather than with the enum itself.
                    if(reaction.getType() == ReactionType.LIKED.getRawValue()) {
                        StorePosts.getInstance().removeReaction(getContext(), reaction);
                    } else {

                        new AlertDialog.Builder(getContext())
                                .setTitle("Remove reaction?")
                                .setMessage("Are you sure you want to remove your reaction.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                        StorePosts.getInstance().removeReaction(getContext(), reaction);

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .show();

                    }
                }
            }
        } else {
            Marsbar.showError(getActivity(), "No network connection");
        }

    }

    /**
     * Chooses what a row tap does, checking in order. A ShareFlierPost opens its share history, or
     * shakes and shows a tooltip when not allowed. The user's own searching, offering or
     * celebrating post opens its details. A SystemReactionAdded opens the details of the post it
     * refers to. Anything else only shakes the row.
     */
    @Override
    public void rowWasClicked(final AbstractPost post, int position) {


        //Switch the posttypes here to call an item
        View view = llManager.findViewByPosition(position);

        if(post instanceof ShareFlierPost) {

            String userId = StoreUser.getInstance().getUser(getContext()).getId();

            ShareFlierPost postCasted = (ShareFlierPost) post;



            boolean isAllowed = false;


            // Viewing the share history is allowed when the current user owns the shared flier, or
            // when it is a group flier and the user is an admin of that group. A group that is not
            // in StoreGroups leaves it disallowed.
            if(postCasted.getFlier().getOwnedBy().getId().equals(userId)) {

                isAllowed = true;
            } else {

                // Only for a group flier is the owner id looked up as a group id.
                if(postCasted.getFlier().getType().equals("group")) {

                    Group group = StoreGroups.getInstance().getGroupById(postCasted.getFlier().getOwnedBy().getId());

                    if (group != null) {
                        isAllowed = group.isAdmin();
                    }

                }
            }

            if(isAllowed) {


                Intent intent = new Intent(getActivity(), SelectedShareHistory.class);

                // The whole post is passed as JSON, so the history screen starts from this copy
                // rather than fetching the post.
                intent.putExtra("io.flier.selected.sharehistory.post", GsonHelper.get().toJson(post));

                startActivity(intent);

            } else {
                if(view != null) {

                    Anims.addUpShakeAnimation(view);

                    // The tooltip is anchored at the row's horizontal middle and just below it:
                    // its bottom minus 10, plus intToDp of 50. It closes on a tap inside or
                    // outside, or after 1800 ms.
                    Tooltip.make(
                            getContext(),
                            new Tooltip.Builder(777)
                                    .anchor(new Point(view.getWidth() / 2, (int) (view.getY() + view.getHeight() - 10 + ScreenHelper.intToDp(50, getContext()))), Tooltip.Gravity.BOTTOM)
                                    .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                    .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 1800)
                                    .text("Flier has informed " + ((ShareFlierPost) post).getFlier().getOwnedBy().getName() + " about the referral.")
                                    .withArrow(true)
                                    .withOverlay(false)
                                    .build()
                    ).show();

                }
            }


        } else if(post.getCreator().getId().equals(StoreUser.getInstance().getUser(getContext()).getId()) && (post instanceof SearchingPost || post instanceof OfferingPost || post instanceof CelebratingPost)) {

            Intent intent = new Intent(getActivity(), NetworkAssistancePostDetails.class);
            intent.putExtra("io.flier.selected.post", GsonHelper.get().toJson(post));
            startActivity(intent);


        } else if(post instanceof SystemReactionAdded) {

            Intent intent = new Intent(getActivity(), NetworkAssistancePostDetails.class);
            // Only the referenced post's id is passed, unlike the branch above, which passes the
            // full post as JSON.
            intent.putExtra("io.flier.selected.post.postid", ((SystemReactionAdded)post).getReaction().getPost().getId());
            startActivity(intent);

        } else {

            if(view != null) {
                Anims.addUpShakeAnimation(view);
            }

        }
    }

    /**
     * Opens SingleConnectionHolder for the clicked owner. For a connection, it is looked up by
     * ownerId and nothing happens when it is unknown.
     */
    @Override
    public void textWasClicked(AbstractPost post, String ownerId, boolean isAConnection) {
        Intent intent = new Intent(getActivity(), SingleConnectionHolder.class);

        // For a group owner (ownerId is the group's id), the post's shared flier is looked up among
        // the fliers of every known group and opens. With no match, nothing happens.
        if(!isAConnection) {


            List<Group> groups = StoreGroups.getInstance().getGroups();

            for (Group group: groups){


                // This branch treats the post as a ShareFlierPost and compares flier ids. The
                // first match across all groups is the one opened.
                for (Flier flier : group.getFliers()) {
                    if(flier.getId().equals(((ShareFlierPost) post).getFlier().getId())) {
                        intent.putExtra("io.flier.selected.group.flier", flier);
                        startActivity(intent);
                        return;
                    }
                }

            }



        } else {


            Connection selectedConnection = StoreConnections.getInstance().getConnectionById(ownerId);

            if(selectedConnection != null) {
                intent.putExtra("io.flier.selected.con", selectedConnection);
                startActivity(intent);
            }
        }
    }

    /**
     * Only the first attached file is opened, whatever fileCtr is; a post without files does
     * nothing. Images are shown in the in-place PhotoView, and any other encoding opens ViewFile
     * with the file's web link.
     */
    @Override
    public void fileWasClicked(AbstractPost post, int fileCtr) {
        if(post instanceof HasFiles) {
            List<File> files = ((HasFiles) post).getFiles();

            if(files.size() > 0) {

                final File file = files.get(0);

                // Any encoding format that contains "image" counts as an image, so any image
                // subtype takes this path.
                if(file.getEncodingFormat().contains("image")) {

                    // The view is made visible before loading starts, so it is on screen while
                    // Picasso fetches the 200 preview. A failed load leaves it visible until the
                    // user taps to close it.
                    photoView.setVisibility(View.VISIBLE);

                    Picasso.with(getContext())
                            .load(file.getPreviewUrl(getContext(), 200))
                            .into(photoView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The attacher has to recompute its zoom state for the new
                                    // drawable, or zooming would still use the previous image's
                                    // size.
                                    attacher.update();
                                }

                                @Override
                                public void onError() {

                                }
                            });


                } else {



                    final Intent intent = new Intent(getActivity(), ViewFile.class);
                    intent.putExtra("io.flier.file.url", file.getWebContentLink());

                    startActivity(intent);


                }


            }


        }
    }

    /**
     * Shows the create button only when the user has at least one membership. With no user loaded
     * yet, the button keeps whatever visibility it already had.
     */
    public void checkForMembership(){
        User user = StoreUser.getInstance().getUser();

        if(user != null) {

            if(user.getMemberships() != null && user.getMemberships().length > 0) {

                tvCreateHeadline.setVisibility(View.VISIBLE);

            } else {

                tvCreateHeadline.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Notifications from StorePosts are checked first. They refresh the list, stop the spinner,
     * hide the filter loader and show whether "only mine" is active. A StoreUser notification only
     * rechecks membership. Null checks on the views cover notifications that arrive while no view
     * is bound.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (StorePosts.getInstance().wasMe(data)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                Refresher.setRefreshing(false, sRefreshLayout);
            }

            if(tvFilterLabel != null && ivFilter != null) {
                pgbFilterLoader.setVisibility(View.INVISIBLE);

                // The label and selected icon show only while the "only mine" filter is on, so
                // after filterClicked the header matches the filter state the store now holds.
                if (StorePosts.getInstance().isOnlyMineActive()) {
                    tvFilterLabel.setVisibility(View.VISIBLE);
                    ivFilter.setImageResource(R.drawable.ic_filter_selected);
                } else {
                    tvFilterLabel.setVisibility(View.GONE);
                    ivFilter.setImageResource(R.drawable.ic_filter);
                }
            }
        }else if(StoreUser.getInstance().wasMe(data) && tvCreateHeadline != null){
            checkForMembership();
        }
    }

    @Override
    public void scrollToTop() {

        // Does nothing until onCreateView has created the layout manager and bound the list.
        if(llManager != null && rvHeadlines != null)
            llManager.smoothScrollToPosition(rvHeadlines, null,0);

    }
    /**
     * Builds a message from the contact picked in SelectContact and opens the editor for
     * selectedPost with it. The message gets a Name line if the name is non-empty. A Flier contact
     * with a URL gets an Email line and, if shortening succeeds, a Flier line with the short link.
     * Any other Flier contact gets just the Email line. Other contacts get the first email and
     * first phone number when present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if(requestCode == TAG_RESULT_SELECT_CONTACT) {
            if (resultCode == getActivity().RESULT_OK) {

                ContactHolder contactHolder = (ContactHolder) data.getSerializableExtra("io.flier.return.result.contact.holder");

                // Cleared on each result so a previous contact's details don't carry over into
                // this message.
                msg = "";

                if(contactHolder.getName() != null && !contactHolder.getName().isEmpty()) {

                    msg += "Name: " + contactHolder.getName() + "\n";
                }

                // For example, a Flier contact named N with a non-empty URL first gets "Name:
                // N\nEmail: <email>\n". The editor opens only when the shortener calls back.
                if(contactHolder.isFlierContact() && !contactHolder.getFlierUrl().isEmpty()) {


                    //SHORTEN URL
                    msg += "Email: " + contactHolder.getFlierEmail() + "\n";


                    UrlShortener shortener = new UrlShortener(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {

                            if(status.isOk()) {

                                JsonParser jsonParser = new JsonParser();
                                JsonObject jsonObject = jsonParser.parse(returnedData).getAsJsonObject();

                                String returnedUrl = jsonObject.get("url").getAsString();

                                // Appended only when the service reports success and its JSON body
                                // has a "url" field. On any other status, the message is shown
                                // without the link.
                                msg += "Flier: " + returnedUrl;

                            }


                            // Runs whether shortening succeeded or not, so the editor always opens
                            // after the request completes.
                            showAddReactionMessage(selectedPost, msg);


                        }
                    }, getActivity());

                    // Return tag 0 is passed through to the callback's returnTag, which this
                    // callback does not read.
                    shortener.shortenURL(contactHolder.getFlierUrl(), 0);

                } else {



                    if(contactHolder.isFlierContact()) {

                        msg += "Email: " + contactHolder.getFlierEmail();

                    } else {
                        if(contactHolder.getEmails() != null && contactHolder.getEmails().size() > 0) {
                            msg += "Email: " + contactHolder.getEmails().get(0) + "\n";
                        }

                        if(contactHolder.getPhoneNumbers() != null && contactHolder.getPhoneNumbers().size() > 0) {
                            msg += "Phone: " + contactHolder.getPhoneNumbers().get(0) + "\n";
                        }

                    }


                    // Without a shortening request, the editor opens right away with the message
                    // built so far. The message may be empty if the contact has no name, email or
                    // phone.
                    showAddReactionMessage(selectedPost, msg);

                }

            }


        }
    }
}
