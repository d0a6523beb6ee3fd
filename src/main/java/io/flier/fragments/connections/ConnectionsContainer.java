/*
 * Shows the signed-in user's header card above a two-page pager, with a connection list on page 0
 * and a group grid on page 1, and lets the user search both pages. The fragment observes several
 * singleton stores and the notification center, and update routes each change by its sender: it
 * refreshes the header, a page, the group badge or the new-leads button. Searching filters the
 * store's connections in memory, and the group page then shows the groups those matches share. The
 * connection list reports its scroll offsets to offset, which collapses or expands the header with
 * animations. isSmall records the header's resting state, and checkForUnread and setToEveryone
 * read it before they resize the header.
 */
package io.flier.fragments.connections;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.activities.Introduce;
import io.flier.activities.ShareHistory;
import io.flier.activities.SingleConnectionHolder;
import io.flier.activities.cjgroup.CreateOrJoinGroup;
import io.flier.adapters.viewpager.ConnectionsContainerAdapter;
import io.flier.app.NotificationCenter;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Details;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.Tips;
import io.flier.model.stores.StoreAdminJoinGroupRequests;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUnreadPostsCount;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the callback for both adapter pages: the list sends selection, update, reload and
 * scroll events, and the grid sends group selection.
 */
public class ConnectionsContainer extends Fragment implements ConnectionsList.Callback, GroupsGrid.GroupsGridActions, Observer {
    /**
     * A public tag constant for this fragment; the shown code does not read it.
     */
    public static final String ID_FRAG_CONNECTION_CONTAINER = "con.container.932";
    /**
     * Request code that goToSelectedConnection passes to startActivityForResult; onActivityResult
     * reloads data only when this code comes back with RESULT_OK.
     */
    public static final int TAG_RESULT_EDIT_CLICKED = 239;

    private ViewPager vPager;
    private ConnectionsContainerAdapter adapter;

    @BindView(R.id.frag_ccontainer_user_iv_con) CircularImageView imgUserImg;
    @BindView(R.id.frag_ccontainer_user_tv_name) TextView tvUserName;
    @BindView(R.id.frag_ccontainer_user_tv_title_worksfor) TextView tvUserWorksFor;
    @BindView(R.id.frag_ccontainer_user_initials) TextView tvInitials;
    @BindView(R.id.frag_ccontainer_tv_left) TextView tvLeftClick;
    @BindView(R.id.frag_ccontainer_title) TextView tvHeader;
    @BindView(R.id.frag_ccontainer_user_view) RelativeLayout rlUserView;
    @BindView(R.id.frag_ccontainer_user_v_seperator) View vSeperator;
    @BindView(R.id.frag_ccontainer_anchor_view) View vAnchor;
    @BindView(R.id.frag_ccontainer_group_badge) TextView tvGroupBadge;
    @BindView(R.id.frag_ccontainer_user_btn_new_leads) Button btnNewLeads;
    @BindView(R.id.frag_ccontainer_user_iv_flier) ImageView ivUserFlier;

    /**
     * Bound to the same view id that onCreateView looks up as tvSearch, so both fields refer to
     * one view. Its label, "Search" or "Join/Create", chooses what OCLRightClick does.
     */
    @BindView(R.id.frag_ccontainer_tv_search) TextView tvRightClick;

    private TextView tvSearch;
    private ImageView ivCross;
    private EditText etSearchInput;


    /**
     * Set to true when the right label opens the search field, and back to false only when the
     * cross is tapped while the field is empty. selectedConnection also reads it to tag the
     * tracked view as found by search or found directly.
     */
    @NonNull private Boolean searchActivated = false;
    /**
     * Scratch results that filterConnections clears and rebuilds on each call; the map is keyed by
     * group id, so a group shared by several matches appears only once.
     */
    @NonNull private ArrayList<Connection> searchedConnections = new ArrayList<>();
    @NonNull private Map<String, Group> searchedGroups = new HashMap<>();
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Reads the whole field instead of cs and lowercases it with the default locale. It
            // runs on every edit, including the deletion that empties the field, which makes
            // filterConnections restore the full lists.
            final String text = etSearchInput.getText().toString().toLowerCase(Locale.getDefault());
            filterConnections(text);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
    @NonNull
    public View.OnClickListener OCLRightClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The label text decides the action: OCLGroup sets "Join/Create" on the groups page
            // and setToEveryone sets "Search" on the connections page.
            if (tvRightClick.getText().equals("Join/Create")) {
                Intent joinGroupIntent = new Intent(getActivity(), CreateOrJoinGroup.class);
                startActivity(joinGroupIntent);
            } else if (tvRightClick.getText().equals("Search") && searchActivated == false) {
                Tips.SEARCH_CONNECTIONS.show(getContext(), etSearchInput, Tooltip.Gravity.BOTTOM, false);
                // Page 0 of the adapter is expected to be the ConnectionsList; the cast depends on
                // that page order.
                ConnectionsList conList = ((ConnectionsList)adapter.getItem(0));
                conList.setSearchIsActive(true);
                searchActivated = true;
                rlUserView.setVisibility(View.GONE);
                // The user card is now GONE, so the pager is re-anchored below the top bar to take
                // its space; OCLCross anchors it below the user view again.
                RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams)vPager.getLayoutParams();
                lP.addRule(RelativeLayout.BELOW, R.id.frag_ccontainer_topbar);
                vPager.setLayoutParams(lP);
                io.flier.div.Anims.fadeOut(tvSearch, 200);
                io.flier.div.Anims.fadeOut(tvHeader, 200);
                io.flier.div.Anims.fadeOut(tvLeftClick, 200);
                io.flier.div.Anims.fadeIn(ivCross, 200);
                etSearchInput.setVisibility(View.VISIBLE);
                io.flier.div.Anims.fadeIn(etSearchInput, 200);
                // Focus waits 200 ms for the fade-in, and the keyboard waits another 200 ms after
                // focus. The keyboard is requested through both InputMethodManager and
                // KeyboardHelper.
                etSearchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearchInput.requestFocus();
                        etSearchInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager)ConnectionsContainer.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(etSearchInput, 0);
                                KeyboardHelper.showKeyboard(getContext(), etSearchInput);
                            }
                        }, 200);

                    }
                }, 200);
            }
        }
    };
    @NonNull
    public View.OnClickListener OCLCross = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (searchActivated) {
                // A first tap on the cross clears the text, which makes the watcher call
                // filterConnections with an empty string and restore both pages. A second tap on
                // the empty field leaves search mode and restores the header layout.
                if (etSearchInput.getText().toString().length() > 0) {
                    etSearchInput.setText("");
                } else {
                    searchActivated = false;
                    Tips.SEARCH_CONNECTIONS.hideTip(getContext());
                    rlUserView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams)vPager.getLayoutParams();
                    lP.addRule(RelativeLayout.BELOW, R.id.frag_ccontainer_user_view);
                    vPager.setLayoutParams(lP);
                    io.flier.div.Anims.fadeIn(tvSearch, 200);
                    io.flier.div.Anims.fadeIn(tvHeader, 200);
                    io.flier.div.Anims.fadeIn(tvLeftClick, 200);
                    io.flier.div.Anims.fadeOut(ivCross, 200);
                    io.flier.div.Anims.fadeOut(etSearchInput, 200);

                    // Closing the keyboard is the last step, after the fades have started, so the
                    // field is already hidden when the keyboard goes away.
                    KeyboardHelper.closeKeyboard(getActivity(), etSearchInput);
                }
            }
        }
    };

    /**
     * Left-label listener while the groups page is showing; it returns to page 0 through
     * setToEveryone.
     */
    @NonNull
    public View.OnClickListener OCLEveryone = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            setToEveryone();
        }
    };

    /**
     * Header height saved by OCLGroup just before it collapses the header, and restored by
     * setToEveryone. It keeps the starting value 85 only until the groups page is first opened.
     */
    int beforeHeight = 85;
    @NonNull
    public View.OnClickListener OCLGroup = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Moves to the groups page, relabels the top bar, hides the join-request badge and
            // points the left label at OCLEveryone. It then animates the header card to zero
            // height and zero alpha.
            vPager.setCurrentItem(1, true);
            tvHeader.setText("Groups");
            tvLeftClick.setText("\u2190 Fliers");
            tvRightClick.setText("Join/Create");
            tvGroupBadge.setAlpha(0);
            tvLeftClick.setOnClickListener(OCLEveryone);

            // Measured before the collapse starts. If the height were read after the animation
            // began, setToEveryone would restore a partial height.
            beforeHeight = rlUserView.getHeight();
            ViewPropertyObjectAnimator.animate(rlUserView)
                    .height(0)
                    .start();
            ViewPropertyObjectAnimator.animate(rlUserView)
                    .alpha(0)
                    .start();
        }
    };
    /**
     * isSmall is true once the collapse animation in offset ends or is cancelled, and false once
     * the expand animation ends. goingUp and goingDown count consecutive offset calls in each
     * direction; each resets the other.
     */
    private boolean isSmall = false;
    private int lastY = 0;
    private int goingUp = 0;
    private int goingDown = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addObserverToStore returns the store, so a load can be chained onto the registration.
        // These registrations are removed again in onDestroy.
        NotificationCenter.getInstance().addObserver(this);
        StoreAdminJoinGroupRequests.getInstance().addObserverToStore(this).loadStore(getContext());
        StoreUser.getInstance().addObserverToStore(this).loadStore(getContext());
        StoreConnections.getInstance().addObserver(this);
        StoreGroups.getInstance().addObserver(this);
        StoreUnreadPostsCount.getInstance().addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until onCreateView has run. On every resume both page callbacks are
        // pointed back at this fragment.
        if (adapter != null) {
            adapter.setConsListCallback(this);
            adapter.setGroupsGridCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this fragment from every store it registered with. Without this, the singleton
        // stores would keep calling update on a destroyed fragment.
        NotificationCenter.getInstance().deleteObserver(this);
        StoreAdminJoinGroupRequests.getInstance().deleteObserver(this);
        StoreConnections.getInstance().deleteObserver(this);
        StoreGroups.getInstance().deleteObserver(this);
        StoreUser.getInstance().deleteObserver(this);
        StoreUnreadPostsCount.getInstance().deleteObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout)inflater.inflate(R.layout.frag_connections_container, container, false);
        // A clickable root consumes touches, so taps do not pass through to views underneath the
        // fragment.
        rlContainer.setClickable(true);

        // Must run before any @BindView field is used; the next line already uses tvLeftClick.
        ButterKnife.bind(this, rlContainer);

        tvLeftClick.setOnClickListener(OCLGroup);

        // Same view as tvRightClick, because the id is the same.
        tvSearch = (TextView)rlContainer.findViewById(R.id.frag_ccontainer_tv_search);
        tvSearch.setOnClickListener(OCLRightClick);

        ivCross = (ImageView)rlContainer.findViewById(R.id.frag_ccontainer_iv_cross);
        ivCross.setOnClickListener(OCLCross);
        vPager = (ViewPager)rlContainer.findViewById(R.id.frag_ccontainer_vpager);

        // The stores load their local data before the adapter is built, so both pages start with
        // cached data.
        StoreConnections.getInstance().initLocal(getContext());
        StoreGroups.getInstance().initLocal(getContext());
        StoreUnreadPostsCount.getInstance().reloadStore(getContext());

        adapter = new ConnectionsContainerAdapter(getChildFragmentManager(), StoreConnections.getInstance().getConnections(), StoreGroups.getInstance().getGroups(), this, this);
        vPager.setAdapter(adapter);

        etSearchInput = (EditText)rlContainer.findViewById(R.id.frag_ccontainer_et_searchinput);
        etSearchInput.addTextChangedListener(searchTextWatcher);

        // loadUser fills the header from the stored user. loadData then starts the refresh
        // indicator and the store loads, whose results reach update later.
        loadUser();
        loadData();

        // The share tip is shown only when cached connections already exist.
        if (StoreConnections.getInstance().getConnections().size() > 0) {
            Tips.SHARE_FLIER.show(getContext(), vAnchor, Tooltip.Gravity.BOTTOM, true);
        }

        return rlContainer;
    }

    /**
     * Fills the header from the stored user and does nothing when no user is stored. It runs again
     * from update whenever StoreUser reports a change.
     */
    public void loadUser() {
        User user = StoreUser.getInstance().getUser(getContext());
        if (user != null) {
            tvUserName.setText(user.getDetails().getName());
            tvInitials.setText(io.flier.div.StringHelper.createInitials(user.getDetails().getName(), 2));

            String jobTitle = "";
            String worksFor = "";

            String imgUrl = "";
            if (user.getFlier() != null) {
                // The first DETAILS content supplies the job title and employer; the break ignores
                // any later DETAILS entries.
                for (final ContentHolder content: user.getFlier().getContent()) {
                    if (content.getContent().getType() == FlierContent.ContentType.DETAILS) {
                        jobTitle = ((Details)content.getContent()).getJobTitle();
                        worksFor = ((Details)content.getContent()).getWorksForString();
                        break;
                    }
                }

                if (user.getFlier().getImage() != null) {
                    // Requests a thumbnail at size 150 from the flier image; with no image, imgUrl
                    // stays empty.
                    imgUrl = user.getFlier().getImage().getThumbnailWithFallback(getActivity(), 150);
                }
            }

            // A non-empty URL shows the picture and hides the initials; a null or empty URL shows
            // the initials in its place.
            if (imgUrl != null && imgUrl.length() > 0) {
                Picasso.with(getActivity())
                        .load(imgUrl)
                        .placeholder(R.drawable.ic_silhuette)
                        .into(imgUserImg);
                tvInitials.setVisibility(View.INVISIBLE);
                imgUserImg.setVisibility(View.VISIBLE);
            } else {
                tvInitials.setVisibility(View.VISIBLE);
                imgUserImg.setVisibility(View.INVISIBLE);
            }

            imgUserImg.setBorderColor(ContextCompat.getColor(getActivity(), R.color.flier_background));
            imgUserImg.setBorderWidth(0);

            // Example: jobTitle " Designer " and worksFor "Acme" give "Designer at Acme". An
            // employer without a job title gives "", so the employer is not shown on its own.
            String positionString = "";
            if (jobTitle != null && jobTitle.length() > 0) {
                positionString += jobTitle.trim();
                if (worksFor != null && worksFor.length() > 0) {
                    positionString += " at " + worksFor.trim();
                }
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tvUserName.getLayoutParams();
            // addRule with 0 removes a rule. With no position line, the name is centered
            // vertically. Otherwise its top is aligned with the picture so the position line fits
            // below it.
            if (positionString.length() == 0) {
                lp.addRule(RelativeLayout.ALIGN_TOP, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.frag_ccontainer_user_iv_con);
            }
            tvUserWorksFor.setText(positionString);

            Tips.BETTER_FLIER.show(getContext(), imgUserImg, Tooltip.Gravity.BOTTOM, true);

            // Sends a user with no memberships to CreateOrJoinGroup only once. The seen flag is
            // stored before the activity starts, so later loads of the user do not open it again.
            if ((user.getMemberships() == null || user.getMemberships().length == 0) && LocalOperations.hasJoinCreateGroupBeenShowned(getContext()) == false) {
                LocalOperations.setJoinCreateGroupAsSeen(getContext(), true);

                Intent intent = new Intent(getActivity(), CreateOrJoinGroup.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The new-leads button is shown only while the header is expanded. The header grows to 110 dp
     * to fit the button and returns to 85 dp without it. On the groups page, where the header is
     * hidden, nothing changes; setToEveryone restores the header as it was left.
     */
    public void checkForUnread() {
        // Runs only on page 0 and only once a user is stored and the view exists; on the groups
        // page nothing changes.
        final User user = StoreUser.getInstance().getUser();
        if (user != null && vPager != null && vPager.getCurrentItem() == 0) {
            final Integer userFlierUnreadPostCount = StoreUnreadPostsCount.getInstance().getUnreadCountForFlier(user.getFlier());

            // The getContext check keeps the dp conversion from running while the fragment is
            // detached.
            if (userFlierUnreadPostCount > 0 && isSmall == false && getContext() != null) {
                btnNewLeads.setText("NEW LEADS (" + userFlierUnreadPostCount + ")");
                btnNewLeads.setVisibility(View.VISIBLE);
                // A fresh listener is attached on each call. It captures this call's user and
                // opens the share history only if that user has a flier.
                btnNewLeads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(user.getFlier() != null) {
                            Intent newIntent = new Intent(getActivity(), ShareHistory.class);
                            newIntent.putExtra("io.flier.share.history.parsing.flier", user.getFlier());
                            startActivity(newIntent);
                        }
                    }
                });
                ViewPropertyObjectAnimator.animate(rlUserView)
                        .height(io.flier.div.ScreenHelper.intToDp(110, getContext()))
                        .start();
            } else {
                // A zero count, or a collapsed header, hides the button. The height goes back to
                // 85 dp only when the header is expanded, so a collapsed header keeps its small
                // size.
                btnNewLeads.setVisibility(View.GONE);
                if (isSmall == false) {
                    ViewPropertyObjectAnimator.animate(rlUserView)
                            .height(io.flier.div.ScreenHelper.intToDp(85, getContext()))
                            .start();
                }
            }
        }
    }

    /**
     * Rebuilds both pages from the store for the given text. Example: "acme" keeps each connection
     * whose name, email, employer, job title or note contains "acme" in any case. The group page
     * then shows every stored group that one of those connections shares.
     */
    public void filterConnections(@NonNull String text) {
        if (adapter != null) {

            ConnectionsList conList = ((ConnectionsList)adapter.getItem(0));
            GroupsGrid groupGrid = ((GroupsGrid)adapter.getItem(1));

            searchedConnections.clear();
            searchedGroups.clear();

            // An empty query turns list search off and restores the full store contents on both
            // pages. searchActivated is left unchanged here; only OCLCross clears it.
            if (text.length() == 0) {
                conList.setSearchCriteria("");
                conList.setSearchIsActive(false);
                conList.setConnections(StoreConnections.getInstance().getConnections());
                groupGrid.setGroups(StoreGroups.getInstance().getGroups());
            } else {
                for (Connection con: StoreConnections.getInstance().getConnections()) {
                    boolean shouldAdd = false;
                    // The checks stop at the first field that matches; only connections with no
                    // field match go on to the shared-organization check.
                    if (lookup(con.getName(), text) ||
                            lookup(con.getEmailFromFlier(), text) ||
                            lookup(con.getWorksForFromFlier(), text) ||
                            lookup(con.getJobTitleFromFlier(), text) ||
                            lookup(con.getNote(), text)) {
                        shouldAdd = true;
                    } else {
                        // Organization names and shared-flier keywords are checked only inside
                        // this loop. A connection with no shared organizations, or with no shared
                        // flier, therefore never matches through them.
                        for (SharedOrganization gr: con.getSharedOrganizations()) {
                            if (con.getSharedFlier() != null) {
                                if (lookup(gr.getName(), text) || lookup(con.getSharedFlier().getKeywords(), text)) {
                                    shouldAdd = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (shouldAdd) {
                        searchedConnections.add(con);

                        // Each shared organization is matched by id against the stored groups;
                        // only ids found in StoreGroups appear on the group page.
                        for (SharedOrganization gr : con.getSharedOrganizations()) {
                            for (Group innerGr : StoreGroups.getInstance().getGroups()) {
                                if (gr.getId().equals(innerGr.getId())) {
                                    searchedGroups.put(gr.getId(), innerGr);
                                }
                            }
                        }
                    }
                }

                conList.setSearchCriteria(text);
                conList.setSearchIsActive(true);
                conList.setConnections(searchedConnections);
                // The groups come from HashMap values, so their order on the page is unspecified.
                groupGrid.setGroups(new ArrayList<>(searchedGroups.values()));

                // The search tip appears again when the query is exactly one character, which is
                // the first keystroke of a new query.
                if (text.length() == 1) {
                    Tips.SEARCH_CONNECTIONS.show(getContext(), etSearchInput, Tooltip.Gravity.BOTTOM, false);
                }
            }
        }
    }

    /**
     * Returns false for a null field and otherwise does a case-insensitive substring test in the
     * default locale. Example: lookup("Jane Doe", "DOE") is true. An empty lookFor matches any
     * non-null field.
     */
    public boolean lookup(@Nullable String lookIn, @NonNull String lookFor) {
        return lookIn != null && lookIn.toLowerCase(Locale.getDefault()).contains(lookFor.toLowerCase(Locale.getDefault()));
    }

    /**
     * On page 0 it only scrolls the list to the top. From the groups page it switches back and
     * relabels the bar. It restores the saved header height and alpha only when the header was not
     * collapsed by scrolling.
     */
    public void setToEveryone() {
        if (vPager != null) {
            if (vPager.getCurrentItem() == 0) {
                ConnectionsList list = adapter.getConsList();
                if (list != null) {
                    list.scrollToTop();
                }
            } else {
                vPager.setCurrentItem(0, true);
                tvHeader.setText("Fliers");
                tvLeftClick.setText("Groups");
                tvRightClick.setText("Search");
                tvGroupBadge.setAlpha(1);
                tvLeftClick.setOnClickListener(OCLGroup);

                if (isSmall == false) {
                    ViewPropertyObjectAnimator.animate(rlUserView)
                            .height(beforeHeight)
                            .start();
                    ViewPropertyObjectAnimator.animate(rlUserView)
                            .alpha(1)
                            .start();
                }
            }
        }
    }

    /**
     * A start is passed on only while the store holds no connections. A stop always reaches the
     * list.
     */
    public void startRefresh(boolean state) {
        if (adapter != null) {
            ConnectionsList list = adapter.getConsList();
            // Example: startRefresh(true) with 12 stored connections is dropped, so cached rows
            // are not covered by the indicator. startRefresh(false) reaches the list whatever the
            // count.
            if (list != null && (state == false || StoreConnections.getInstance().getConnections().size() == 0)) {
                list.startRefresh(state);
            }
        }
    }

    @OnClick(R.id.frag_ccontainer_user_iv_flier)
    public void userFlierClicked() {
        // Opens the user's own flier when it is loaded. Otherwise it asks the store to reload, and
        // the result arrives through update and loadUser.
        User user = StoreUser.getInstance().getUser(getContext());
        if(user != null && user.getFlier() != null) {
            Intent introIntent = new Intent(getActivity(), Introduce.class);
            introIntent.putExtra("io.flier.flier", user.getFlier());
            startActivity(introIntent);
        } else {
            StoreUser.getInstance().reloadStore(getContext()); //Try to reload store to get flier loaded
        }
    }
    @OnClick(R.id.frag_ccontainer_user_iv_con)
    public void userClicked() {
        // Sends the user serialized to JSON through GsonHelper, not as a parcelable, to the edit
        // screen; with no flier loaded it reloads the store.
        User user = StoreUser.getInstance().getUser(getContext());
        if(user != null && user.getFlier() != null) {
            Intent editUserFlierIntent = new Intent(getActivity(), SingleConnectionHolder.class);
            editUserFlierIntent.putExtra("io.flier.selected.edit.user", GsonHelper.get().toJson(user));
            startActivity(editUserFlierIntent);
        } else {
            StoreUser.getInstance().reloadStore(getContext()); //Try to reload store to get flier loaded
        }
    }

    public void loadData() {
        // The indicator starts only if the store is empty. Each store is then registered, reads
        // its local data and loads, and the results are handled in update.
        startRefresh(true);

        ((StoreGroups) StoreGroups.getInstance().addObserverToStore(this)).initLocal(getContext()).loadStore(getContext());
        ((StoreConnections) StoreConnections.getInstance().addObserverToStore(this)).initLocal(getContext()).loadStore(getContext());
    }

    /**
     * Pushes a connection list to page 0 and to an open SelectedGroup fragment, on the UI thread.
     * Nothing happens once the fragment has no activity.
     */
    public void notifyConnectionsUpdated(@NonNull final List<Connection> connections) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        ConnectionsList conList = adapter.getConsList();
                        if (conList != null) {
                            conList.setConnections(connections);
                        }
                    }

                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        // The tag matches the one groupWasSelected uses when it commits
                        // SelectedGroup.
                        SelectedGroup sGroup = (SelectedGroup)getActivity().getSupportFragmentManager().findFragmentByTag("io.flier.selected.group");
                        if (sGroup != null && connections != null) {
                            sGroup.setConnections(connections);
                        }
                    }

                    // Setting the full list above would replace visible search results, so a
                    // non-empty query is filtered again over the new data.
                    if (etSearchInput != null) {
                        final String text = etSearchInput.getText().toString().toLowerCase(Locale.getDefault());
                        if (text.length() > 0) {
                            filterConnections(text);
                        }
                    }
                }
            });
        }
   }

    /**
     * Passes the change to StoreConnections, which reports back through update.
     */
    @Override
    public void updateConnection(@NonNull Connection connection) {
        StoreConnections.getInstance().updateConnection(connection, getContext());
    }

    @Override
    public void selectedConnection(@NonNull Connection connection) {
        // Opened from the list with no group, so no group extra is added to the intent.
        goToSelectedConnection(connection, null);

        new MixpanelIntegrated(getContext()).trackViewConnection(connection, searchActivated ? MixpanelIntegrated.MixpanelFoundBy.SearchQuery : MixpanelIntegrated.MixpanelFoundBy.Direct);
    }

    @Override
    public void reloadConnectionsFromAPI() {
        startRefresh(true);

        StoreUser.getInstance().addObserverToStore(this).reloadStore(getContext());
        StoreConnections.getInstance().addObserverToStore(this).reloadStore(getContext());
        StoreGroups.getInstance().addObserverToStore(this).reloadStore(getContext());

        StoreUnreadPostsCount.getInstance().reloadStore(getContext());
    }

    @Override
    public void offset(int y) {
        if (lastY < y) {
            goingUp = 0;
            goingDown ++;
        } else {
            goingUp ++;
            goingDown = 0;
        }

        lastY = y;

        if (y > 280 && isSmall == false && goingDown > 15) {
            int newTop = io.flier.div.ScreenHelper.intToDp(50, getActivity());
            final int leftMargin = io.flier.div.ScreenHelper.intToDp(7, getContext());
            ViewPropertyObjectAnimator.animate(tvUserName)
                    .leftMargin(-leftMargin)
                    .start();
            ViewPropertyObjectAnimator.animate(tvUserWorksFor)
                    .leftMargin(-leftMargin)
                    .start();

            ViewPropertyObjectAnimator.animate(rlUserView)
                    .height(newTop)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flag changes only when the animation ends, so checks made while
                            // it runs still see the expanded state.
                            isSmall = true;

                            tvUserName.setTextSize(16);
                            tvUserWorksFor.setTextSize(13);
                            // The collapsed header takes the top-bar background, and the expand
                            // branch sets the normal background again.
                            rlUserView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_btn_topbar));
                            vSeperator.setVisibility(View.INVISIBLE);

                            ((RelativeLayout.LayoutParams)tvUserName.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, 0);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled collapse still counts as collapsed, so the expand branch
                            // can run later.
                            isSmall = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
            ViewPropertyObjectAnimator.animate(rlUserView)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(5, getActivity()))
                    .start();

            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .rightMargin(io.flier.div.ScreenHelper.intToDp(7, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .leftMargin(io.flier.div.ScreenHelper.intToDp(18, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(7, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .bottomMargin(io.flier.div.ScreenHelper.intToDp(7, getActivity()))
                    .start();

            ViewPropertyObjectAnimator.animate(tvInitials)
                    .width(io.flier.div.ScreenHelper.intToDp(35, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .leftMargin(io.flier.div.ScreenHelper.intToDp(17, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(7, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .bottomMargin(io.flier.div.ScreenHelper.intToDp(7, getActivity()))
                    .start();

            // A collapsed header has no room for the new-leads button; checkForUnread restores it
            // after the header expands.
            btnNewLeads.setVisibility(View.GONE);
        } else if (y < 50 && isSmall == true && (goingUp > 15 || y < 5)) {
            int newTop = io.flier.div.ScreenHelper.intToDp(85, getActivity());
            ViewPropertyObjectAnimator.animate(rlUserView)
                    .height(newTop)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared before checkForUnread below, which shows the new-leads
                            // button only when isSmall is false.
                            isSmall = false;

                            tvUserName.setTextSize(20);
                            tvUserWorksFor.setTextSize(16);
                            vSeperator.setVisibility(View.VISIBLE);
                            // The name is aligned to the picture's top only when there is a
                            // position line, matching loadUser's layout rule.
                            if (tvUserWorksFor.getText().length() > 0) {
                                ((RelativeLayout.LayoutParams) tvUserName.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, R.id.frag_ccontainer_user_iv_con);
                            }

                            // Re-checks unread posts, which may grow the header to 110 dp with the
                            // button shown.
                            checkForUnread();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isSmall = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();

            int leftMargin = io.flier.div.ScreenHelper.intToDp(7, getActivity());
            ViewPropertyObjectAnimator.animate(tvUserName)
                    .leftMargin(leftMargin)
                    .start();
            ViewPropertyObjectAnimator.animate(tvUserWorksFor)
                    .leftMargin(leftMargin)
                    .start();

            ViewPropertyObjectAnimator.animate(rlUserView)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(50, getActivity()))
                    .start();


            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .rightMargin(0)
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .leftMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(imgUserImg)
                    .bottomMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();

            ViewPropertyObjectAnimator.animate(tvInitials)
                    .width(io.flier.div.ScreenHelper.intToDp(55, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .leftMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .topMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();
            ViewPropertyObjectAnimator.animate(tvInitials)
                    .bottomMargin(io.flier.div.ScreenHelper.intToDp(10, getActivity()))
                    .start();

            rlUserView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_btn_background));
        }
    }

    @Override
    public void groupWasSelected(Group selectedGroup) {
        Bundle bun = new Bundle();
        bun.putParcelable("io.flier.selected.group", selectedGroup);
        ((io.flier.fragmentholders.MainHolder)getActivity()).commitFragment(SelectedGroup.class, false, bun, "io.flier.selected.group");
    }

    /**
     * The optional group is added only when given. The request code brings the result back to
     * onActivityResult.
     */
    public void goToSelectedConnection(@NonNull Connection con, @Nullable SharedOrganization sGroup) {
        Intent connectionIntent = new Intent(this.getActivity(), SingleConnectionHolder.class);
        connectionIntent.putExtra("io.flier.selected.con", con);
        if (sGroup != null) {
            connectionIntent.putExtra("io.flier.group.picked", sGroup);
        }
        startActivityForResult(connectionIntent, TAG_RESULT_EDIT_CLICKED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the connection screen reloads the stores; other results and codes
        // are ignored.
        if (requestCode == TAG_RESULT_EDIT_CLICKED) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
            }
        }
    }

    /**
     * Bundles that carry the notification type key are handled first. Other data is handed to each
     * store's wasMe in turn, and the first store that claims it decides the reaction.
     */
    @Override
    public void update(@NonNull final Observable observable, @Nullable final Object data) {
        final Bundle bun = (Bundle)data;
        if (bun.containsKey(GcmProperties.General.pType)) {
            String type = bun.getString(GcmProperties.General.pType);
            // Only membership changes and join-request updates reload data; other notification
            // types are ignored.
            if (type != null && (type.equals(GcmTypes.MEMBERSHIP_ADDED.getRawValue()) ||
                    type.equals(GcmTypes.MEMBERSHIP_UPDATED.getRawValue()) ||
                    type.equals(GcmTypes.MEMBERSHIP_REMOVED.getRawValue()) ||
                    type.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue()))) {
                loadData();
            }
        } else if (StoreAdminJoinGroupRequests.getInstance().wasMe(data)) {
            int size = StoreAdminJoinGroupRequests.getInstance().getUsersThatWishToJoinYourGroups().size();
            if (size > 0) {
                // The badge shows how many users are waiting to join the user's groups, and it is
                // hidden when none are waiting.
                tvGroupBadge.setText(size + "");
                tvGroupBadge.setVisibility(View.VISIBLE);
            } else {
                tvGroupBadge.setVisibility(View.INVISIBLE);
            }
        } else if (StoreGroups.getInstance().wasMe(data)) {
            if (adapter != null) {
                GroupsGrid groupGrid = adapter.getGroupsGrid();
                if (groupGrid != null) {
                    groupGrid.setGroups(StoreGroups.getInstance().getGroups());
                }

                ConnectionsList conList = adapter.getConsList();
                if (conList != null) {
                    // The list is told about the group change, since its rows may depend on group
                    // data.
                    conList.notifyGroupChanged();
                }
            }
        } else if (StoreConnections.getInstance().wasMe(data)) {
            notifyConnectionsUpdated(StoreConnections.getInstance().getConnections());
            // Stops the refresh indicator once the connections have arrived.
            startRefresh(false);
        } else if (StoreUser.getInstance().wasMe(data)) {
            loadUser();
        } else if (StoreUnreadPostsCount.getInstance().wasMe(data)) {
            // An unread-count change updates the header button and resends the connections, so the
            // list can show the new counts.
            checkForUnread();

            notifyConnectionsUpdated(StoreConnections.getInstance().getConnections());
        }
    }
}
