/*
 * Shows one group's connections in a two-page pager, with a header for the group's name, code and
 * image, a search field that filters the list, and actions for group admins. It observes two
 * singleton stores. A group-store change reloads the selected group and redraws the header and
 * list. A join-request store change updates the pending count on the right tab. After the view is
 * built, connections are read from the connection store, kept only when they share the selected
 * group's id, sorted, and pushed into the list owned by the pager adapter. Search filters that
 * kept list into a second list, and admin actions open dialogs and activities whose store
 * callbacks replace the selected group and refresh the list.
 */
package io.flier.fragments.connections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.flier.activities.AddFlier;
import io.flier.activities.EditGroup;
import io.flier.activities.cjgroup.CreateGroupContainer;
import io.flier.activities.popup.InviteMemberByEmail;
import io.flier.activities.popup.Options;
import io.flier.adapters.viewpager.SelectedGroupPagerAdapter;
import io.flier.div.Anims;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.CircleTransform;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Fliers;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.Membership;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreAdminJoinSpecificGroupRequest;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.tracking.MixpanelIntegrated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SelectedGroup extends Fragment implements ConnectionsList.Callback, Observer {
    /**
     * Key for the group in the fragment arguments, in saved state and in the invite-by-email
     * intent extra.
     */
    public static final String TAG_BUNDLE_SELECTED_GROUP = "io.flier.selected.group";
    public static final String ID_FRAG_SELECTED_GROUP = "io.flier.selected.group";
    /**
     * Request code for the add-flier activity; onActivityResult acts only on results carrying it.
     */
    public static final int RETURN_RESULT_ADD_FLIER = 919;

    /**
     * Connections sharing the selected group. It stays null until setConnections first runs with a
     * group and data, and filterConnections does nothing while it is null.
     */
    private ArrayList<Connection> connectionsByGroup;
    /**
     * Buffer for search results. It is created and cleared together with connectionsByGroup, so it
     * is non-null whenever that list is.
     */
    private ArrayList<Connection> searchConnectionsByGroup;

    @BindView(R.id.frag_sel_group_viewpager) ViewPager viewPager;

    @BindView(R.id.frag_sel_group_add_action_loader) ProgressBar pgbLoader;

    @BindView(R.id.frag_sel_group_iv_back) ImageView ivBack;
    @BindView(R.id.frag_sel_group_add_action) ImageView ivAddActions;
    @BindView(R.id.frag_sel_group_iv_groupimg) ImageView ivGroupImage;
    @BindView(R.id.frag_sel_group_iv_cross) ImageView ivCross;
    @BindView(R.id.frag_sel_group_header) TextView tvGroupName;
    @BindView(R.id.frag_sel_group_iv_search) TextView tvSearch;
    @BindView(R.id.frag_sel_group_et_searchinput) EditText etSearchInput;

    @BindView(R.id.frag_sel_group_tabbar) LinearLayout llTabbar;
    @BindView(R.id.frag_sel_group_tabbar_tv_left) TextView tvLeftAction;
    @BindView(R.id.frag_sel_group_tabbar_tv_right) TextView tvRightAction;

    /**
     * Built in onCreateView. Its getConsList can return null, so every use here checks both the
     * adapter and the list.
     */
    private SelectedGroupPagerAdapter mAdapter;

    /**
     * Group on screen. Store callbacks and update replace it with the store's returned copy.
     */
    @Nullable
    private Group selectedGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group comes from the arguments here; onActivityCreated later overrides it from saved
        // state when there is any.
        if(getArguments() != null){
            selectedGroup = getArguments().getParcelable(TAG_BUNDLE_SELECTED_GROUP);
        }
        // A retained instance keeps onCreate and onDestroy from running again on configuration
        // changes, so the observers below are added once and removed once.
        setRetainInstance(true);

        StoreAdminJoinSpecificGroupRequest instance = StoreAdminJoinSpecificGroupRequest.getInstance();
        // Registers as an observer of the join-request store and hands it the group before any
        // notification reaches update.
        instance.addObserverToStore(this);
        instance.setSelectedGroup(selectedGroup);

        StoreGroups.getInstance().addObserverToStore(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the arguments use, so both restore paths read it alike.
        outState.putParcelable(TAG_BUNDLE_SELECTED_GROUP,selectedGroup);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state, the value read from the arguments in onCreate is kept.
        if(savedInstanceState != null){
            selectedGroup = savedInstanceState.getParcelable(TAG_BUNDLE_SELECTED_GROUP);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observers registered in onCreate, so update is no longer called after
        // destruction.
        StoreAdminJoinSpecificGroupRequest.getInstance().deleteObserver(this);
        StoreGroups.getInstance().deleteObserver(this);
    }

    /**
     * Keeps each connection that has a shared organization whose id equals the selected group's
     * id, sorts the result with ConnectionComparator, and hands it to the list. Example: with
     * three connections where two share the group, the list gets those two in comparator order. A
     * null group or null data leaves the previous lists as they were.
     */
    public void setConnections(@Nullable List<Connection> data){
        if(selectedGroup != null && data != null){
            // Both lists are created together on the first call. Later calls clear them so entries
            // from a previous load do not linger.
            if(this.connectionsByGroup == null){
                this.connectionsByGroup = new ArrayList<>();
                this.searchConnectionsByGroup = new ArrayList<>();
            }else {
                this.connectionsByGroup.clear();
                this.searchConnectionsByGroup.clear();
            }

            for(Connection tCon : data){
                for(SharedOrganization sGr : tCon.getSharedOrganizations()){
                    if(selectedGroup != null && selectedGroup.id.equals(sGr.getId())){
                        this.connectionsByGroup.add(tCon);
                        // Stopping at the first match adds a connection once, even if more than
                        // one of its shared organizations matches.
                        break;
                    }
                }
            }

            Collections.sort(this.connectionsByGroup,new Connection.ConnectionComparator());
            // If the list page does not exist yet, the filtered data is only stored, and the next
            // filter or load uses it.
            if( mAdapter != null && mAdapter.getConsList() != null ){
                // The list update is posted to the UI thread, so this method can be reached from
                // callers on other threads.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.getConsList().setConnections(connectionsByGroup);
                        // Ends any loading state that setLoading(true) started.
                        mAdapter.getConsList().startRefresh(false);
                    }
                });
            }
        }
    }


    //region Main view
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_selected_group, container, false);
        // Binding has to happen before any bound view is touched below.
        ButterKnife.bind(this, rlContainer);

        // This fragment is passed in as the ConnectionsList.Callback, so list events come back to
        // updateConnection, selectedConnection and reloadConnectionsFromAPI.
        this.mAdapter = new SelectedGroupPagerAdapter(getChildFragmentManager(),selectedGroup,this);
        this.viewPager.setAdapter(this.mAdapter);

        // group based logic
        setViewByGroupData(this.selectedGroup);

        // The cross and search listeners are attached by hand; the other clicks are wired by
        // ButterKnife's @OnClick.
        ivCross.setOnClickListener(OCLCross);
        tvSearch.setOnClickListener(OCLSearch);
        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Reads the whole field rather than the changed slice, and filterConnections
                // filters again from the full group list on every keystroke.
                String text = etSearchInput.getText().toString().toLowerCase(Locale.getDefault());
                filterConnections(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // The first load waits on the view's message queue and runs after onCreateView has
        // returned.
        rlContainer.post(new Runnable() {
            @Override
            public void run() {
                setConnections(StoreConnections.getInstance().getConnections());
            }
        });

        return rlContainer;
    }

    /**
     * A null group leaves the header untouched. Admins see the add action and the tab bar. For
     * non-admins the add action is invisible, so it keeps its space, and the tab bar is gone.
     */
    public void setViewByGroupData(@Nullable Group group){
        if(group != null){
            if(group.isAdmin()){
                ivAddActions.setVisibility(View.VISIBLE);
                llTabbar.setVisibility(View.VISIBLE);
                // A non-empty code turns the header into two lines, with the code line in light
                // gray at 70% size. Example: name "Team" and code "AB12" give "Team\nCode: AB12",
                // 15 chars, with the spans over indices 4 to 15: the newline and the code line.
                if(group.getCode() != null && group.getCode().length() > 0){
                    String secondPart = "\nCode: " + group.getCode();
                    String text = group.getName() + secondPart;
                    int startPosition = group.getName().length();

                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), startPosition, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.7f), startPosition, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvGroupName.setText(spannableString);
                }else{
                    tvGroupName.setText(group.getName());
                }
            }else{
                ivAddActions.setVisibility(View.INVISIBLE);
                llTabbar.setVisibility(View.GONE);
                tvGroupName.setText(group.getName());
            }

            // The placeholder is set first, so a group with no image, or an empty thumbnail URL,
            // does not keep a previous group's picture.
            ivGroupImage.setImageResource(R.drawable.ic_group_placeholder_small);
            if(group.getImage() != null){
                String image = group.getImage().getThumbnailWithFallback(getContext(),50);
                if(!image.isEmpty()){
                    // Picasso loads the thumbnail asynchronously, shows the placeholder until
                    // then, and crops the image to a circle.
                    Picasso.with(getContext()).load(image).placeholder(R.drawable.ic_group_placeholder_small).transform(new CircleTransform()).into(ivGroupImage);
                }
            }
        }
    }
    //endregion

    //region search
    @NonNull
    private Boolean searchActivated = false;

    /**
     * Empty text restores the full group list, clears the search criteria and shows the add action
     * again for admins. Otherwise it keeps connections where the name, email, employer, job title
     * or note contains the text, ignoring case, and hides the add action. Example: "ann" matches a
     * connection named "Joanna". It does nothing while the adapter, its list or connectionsByGroup
     * is missing.
     */
    public void filterConnections(@NonNull String text){
        if( mAdapter != null && mAdapter.getConsList() != null && connectionsByGroup != null ){
            ConnectionsList conList = mAdapter.getConsList();
            // Cleared before each pass, so the results reflect only the current text.
            searchConnectionsByGroup.clear();

            if(text.length() == 0){
                if(conList != null){
                    conList.setSearchCriteria("");
                    conList.setSearchIsActive(false);
                    conList.setConnections(connectionsByGroup);

                    if(selectedGroup != null && selectedGroup.isAdmin()){
                        ivAddActions.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                for (Connection con : connectionsByGroup){
                    if( lookup(con.getName(), text) ||
                            lookup(con.getEmailFromFlier(), text) ||
                            lookup(con.getWorksForFromFlier(), text) ||
                            lookup(con.getJobTitleFromFlier(), text) ||
                            lookup(con.getNote(), text) ){

                        // A connection is added at most once, since the or-chain stops at the
                        // first matching field.
                        searchConnectionsByGroup.add(con);
                    }
                }
                if(conList != null) {
                    conList.setSearchCriteria(text);
                    conList.setSearchIsActive(true);
                    ivAddActions.setVisibility(View.GONE);
                    conList.setConnections(searchConnectionsByGroup);
                }
            }
        }
    }

    public boolean lookup(@Nullable String lookIn, @NonNull String lookFor){
        // A null field never matches. Both sides are lowercased with the default locale, so the
        // match ignores case.
        return lookIn != null && lookIn.toLowerCase(Locale.getDefault()).contains(lookFor.toLowerCase(Locale.getDefault()));
    }

    /**
     * Opens search only when it is closed. It fades out the back button, title and image, and
     * fades in the cross and the input. The searchActivated flag it sets also decides whether
     * goToConnectionView tracks a view as found by search or by filter.
     */
    @NonNull
    public View.OnClickListener OCLSearch = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!searchActivated){
                Anims.fadeOut(tvSearch,200);
                searchActivated = true;
                Anims.fadeOut(ivBack,200);
                Anims.fadeOut(tvGroupName,200);
                Anims.fadeOut(ivGroupImage,200);
                Anims.fadeIn(ivCross,200);
                Anims.fadeIn(etSearchInput,200);

                // Asks for the soft keyboard on the input; SHOW_IMPLICIT lets the system decline.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    /**
     * Closing is a two-step action. The first click with text clears it, and the TextWatcher then
     * restores the full list. A click with an empty field closes search, restores the header and
     * hides the keyboard. While search is closed the click does nothing.
     */
    @NonNull
    public View.OnClickListener OCLCross = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(searchActivated){
                if(etSearchInput.getText().toString().length() > 0){
                    etSearchInput.setText("");
                }else{
                    searchActivated = false;
                    Anims.fadeIn(tvSearch,200);
                    Anims.fadeIn(ivBack,200);
                    Anims.fadeIn(tvGroupName,200);
                    Anims.fadeOut(ivCross,200);
                    Anims.fadeIn(ivGroupImage,200);
                    Anims.fadeOut(etSearchInput,200);
                    KeyboardHelper.hideKeyboardInActivity(getActivity());
                }
            }
        }
    };
    //endregion

    //region Action Button Actions
    @OnClick(R.id.frag_sel_group_add_action)
    public void addActionClicked(){
        // Only admins get the menu. The dialog's position argument indexes the array below, so 0
        // is add flier, 1 is invite by email and 2 is other invite options.
        if( selectedGroup != null && selectedGroup.isAdmin()){
            final String addFlier = "Add group flier";
            final String inviteByMail = "Invite member by email";
            final String otherInviteOption = "Other invite options";


            Options.createOptionsList(getActivity(),"Group actions", "", new CharSequence[]{
                    addFlier, inviteByMail, otherInviteOption
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int position) {
                    if(position == 0){
                        Intent intent = new Intent(getActivity(), AddFlier.class);
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult under RETURN_RESULT_ADD_FLIER.
                        startActivityForResult(intent,RETURN_RESULT_ADD_FLIER );
                    }else if(position == 1){
                        Intent intent = new Intent(getActivity(), InviteMemberByEmail.class);
                        intent.putExtra(TAG_BUNDLE_SELECTED_GROUP,selectedGroup);
                        startActivity(intent);
                    }else if(position == 2){
                        // Opens the group container with this group; the extras are read by that
                        // activity.
                        Intent inviteIntent = new Intent(getActivity(), CreateGroupContainer.class);
                        inviteIntent.putExtra("io.flier.creategroupcontainer.group", selectedGroup);
                        inviteIntent.putExtra("io.flier.creategroupcontainer.bundle.finsh.on.right.click", true);
                        inviteIntent.putExtra("io.flier.creategroupcontainer.bundle.start.position", 2);
                        startActivity(inviteIntent);
                    }
                }
            });
        }
    }

    @OnClick({R.id.frag_sel_group_iv_groupimg})
    public void groupImageClicked(){
        // Only an admin of a non-child group can open group editing. A header click reuses this
        // same check through editGroupClicked.
        if(selectedGroup != null && selectedGroup.isAdmin() && !selectedGroup.isChild()){
            Intent editGroupIntent = new Intent(getActivity(), EditGroup.class);
            editGroupIntent.putExtra("io.flier.edit.group.group", selectedGroup);
            startActivity(editGroupIntent);
        }
    }

    @OnClick({R.id.frag_sel_group_header})
    public void editGroupClicked(){
        groupImageClicked();
    }

    @OnClick({R.id.frag_sel_group_iv_back})
    public void backCLicked(){
        // Pops the top entry of the activity's fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.frag_sel_group_tabbar_tv_left)
    public void membersWasClicked(){
        // Green marks the active tab. The members page is index 0 of the pager.
        tvLeftAction.setTextColor(ContextCompat.getColor(getContext(),R.color.flier_green));
        tvRightAction.setTextColor(ContextCompat.getColor(getContext(),R.color.flier_lightest_gray));

        viewPager.setCurrentItem(0,true);

        // These are shown without an admin check. The tab bar that fires this is visible only to
        // admins, because setViewByGroupData hides it for others.
        tvSearch.setVisibility(View.VISIBLE);
        ivAddActions.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.frag_sel_group_tabbar_tv_right)
    public void pendingsWasClicked(){
        viewPager.setCurrentItem(1,true);
        tvLeftAction.setTextColor(ContextCompat.getColor(getContext(),R.color.flier_lightest_gray));
        tvRightAction.setTextColor(ContextCompat.getColor(getContext(),R.color.flier_green));
        // Clearing the text first makes the cross click close search instead of only clearing the
        // text. If search was already closed, the click does nothing.
        etSearchInput.setText("");
        ivCross.performClick();

        // The pending page hides search and the add action; update keeps the add action hidden
        // while page 1 is showing.
        tvSearch.setVisibility(View.INVISIBLE);
        ivAddActions.setVisibility(View.INVISIBLE);
    }
    //endregion

    public void setLoading(boolean state){
        // True shows the list's refresh state, and setConnections ends it with false.
        if( mAdapter != null && mAdapter.getConsList() != null ) {
            mAdapter.getConsList().startRefresh(state);
        }
    }
    // implemented interface

    @Override
    public void offset(int y) {

    }

    @Override
    public void updateConnection(@NonNull Connection connection) {
        // Passes the edited connection to the connection store together with the context.
        StoreConnections.getInstance().updateConnection(connection,getContext());
    }

    @Override
    public void selectedConnection(@NonNull final Connection connection){
        // Admins of a non-child group get an action menu. Everyone else goes straight to the
        // connection view.
        if(selectedGroup != null && selectedGroup.isAdmin && !selectedGroup.isChild()){

            // Captured when the menu opens. The menu label and the toggle direction both use it,
            // so choosing the option asks for the opposite role.
            final boolean isAdmin = selectedGroup.isConnectionAdminInGroup(connection);

            final Membership membership = selectedGroup.getMemberShipByConnectionId(connection.getId());
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(i == 0){
                        // Option 0 refreshes the pager, then opens the connection.
                        mAdapter.notifyDataSetChanged();
                        goToConnectionView(connection);
                    } else if(i == 1 && membership != null){
                        // isAdmin ? false : true is the negation of isAdmin. On success the
                        // returned group replaces selectedGroup, and on failure the status message
                        // is shown. Either way the list is refreshed with the current group.
                        StoreGroups.getInstance().toggleAdminship(getContext(), isAdmin ? false : true, membership, new AsyncStoreCallDone<Group>() {
                            @Override
                            public void storeReloaded(ResultStatus status, @Nullable Group object) {
                                if(!status.isOk()){
                                    Marsbar.showError(getActivity(), status.getStatusMsg());
                                }else{
                                    selectedGroup = object;
                                }
                                notifyConnectionList();
                            }
                        });
                    } else if(i == 2){
                        removeMemeber(membership);
                    }
                }
            };

            // Dismissing the menu also refreshes the list with the current group.
            DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(mAdapter != null){
                        notifyConnectionList();
                    }
                }
            };

            Options.createOptionsList(getContext(),"Actions:","",new CharSequence[]{
                    "View connection",isAdmin ? "Remove admin role" : "Set as admin", "Remove member"
            },onClick,dismissListener);

        }else{
            goToConnectionView(connection);
        }
    }

    /**
     * Asks for confirmation first. Yes calls the store's removeMember and, on success, replaces
     * selectedGroup with the returned group. No only refreshes the list.
     */
    public void removeMemeber(Membership membership) {

        final Membership fmembership = membership;
        new AlertDialog.Builder(getContext())
                .setTitle("Remove member?")
                .setMessage("Are you sure you want to remove the member.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StoreGroups.getInstance().removeMember(getContext(), fmembership, new AsyncStoreCallDone<Group>() {
                            @Override
                            public void storeReloaded(ResultStatus status, @Nullable Group object) {
                                if(!status.isOk()){
                                    Marsbar.showError(getActivity(), status.getStatusMsg());
                                }else{
                                    selectedGroup = object;
                                }
                                // Runs after both success and failure, so the list shows the group
                                // as it stands after the call.
                                notifyConnectionList();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyConnectionList();
                    }
                }).show();
    }

    public void goToConnectionView(Connection connection){
        // Looks up the container fragment by tag in this fragment's manager. When it is absent,
        // nothing opens, but the view is still tracked below.
        ConnectionsContainer container = (ConnectionsContainer) getFragmentManager().findFragmentByTag("con.container.932");
        if(container != null){
            container.selectedConnection(connection);
        }

        // Tracks the view as found by a search query while search is open, otherwise as found by
        // filter.
        new MixpanelIntegrated(getContext()).trackViewConnection(connection,searchActivated ? MixpanelIntegrated.MixpanelFoundBy.SearchQuery : MixpanelIntegrated.MixpanelFoundBy.Filter);
    }

    @Override
    public void reloadConnectionsFromAPI(){
        // Passes the reload to the same tagged container, and does nothing when the container is
        // absent.
        ConnectionsContainer container = (ConnectionsContainer) getFragmentManager().findFragmentByTag("con.container.932");
        if(container != null){
            container.reloadConnectionsFromAPI();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Both stores notify through this one method, and wasMe decides which block handles the
        // data. Example: three pending join requests set the tab text to "Pending (3)", and zero
        // sets it to "Pending".
        if(StoreAdminJoinSpecificGroupRequest.getInstance().wasMe(data)){
            int size = StoreAdminJoinSpecificGroupRequest.getInstance().getPendingJoinGroupRequests().size();
            if(size > 0){
                tvRightAction.setText("Pending ("+size+")");
            }else{
                tvRightAction.setText("Pending");
            }
        }
        if(StoreGroups.getInstance().wasMe(data)){
            if(selectedGroup != null){
                // Replaces the group with the store's current copy by id, then redraws the header
                // from it.
                selectedGroup = StoreGroups.getInstance().getGroupById(selectedGroup.getId());
                setViewByGroupData(selectedGroup);
                // setViewByGroupData re-shows the add action for admins, so it is hidden again
                // while the pending page is showing.
                if(viewPager != null && viewPager.getCurrentItem() == 1){
                    ivAddActions.setVisibility(View.INVISIBLE);
                }

                notifyConnectionList();
            }
            //refresh search
            if(etSearchInput != null){
                // Filters again only when there is text, so the results reflect the changed group.
                String text = etSearchInput.getText().toString().toLowerCase(Locale.getDefault());
                if(text.length() > 0){
                    filterConnections(text);
                }
            }
        }
    }

    public void notifyConnectionList(){
        // Gives the list the current group and tells it the group changed.
        if(mAdapter != null && mAdapter.getConsList() != null){
            mAdapter.getConsList().setSelectedGroup(selectedGroup);
            mAdapter.getConsList().notifyGroupChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the add-flier request with RESULT_OK, and then only when the name extra is
        // present and a group is selected.
        if (requestCode == RETURN_RESULT_ADD_FLIER) {
            if (resultCode == Activity.RESULT_OK) {

                String flierName = data.getStringExtra("io.flier.addflier.new.name.482");
                if(flierName != null && selectedGroup != null){
                    // The loader shows during the request, and the callback hides it after both
                    // success and failure.
                    pgbLoader.setVisibility(View.VISIBLE);
                    new Fliers(getActivity()).addGroupFlier(flierName, selectedGroup.getId()).setCallback(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            if(status.isOk()){
                                // The returned JSON is parsed into a Flier, added to the group
                                // store, and then opened in the list through groupFlierWasClicked.
                                Gson tGson = GsonHelper.generateProperGson().create();
                                Flier addedFlier = tGson.fromJson(returnedData,Flier.class);

                                StoreGroups.getInstance().addGroupFlier(addedFlier,getContext());

                                if(mAdapter != null && mAdapter.getConsList() != null){
                                    mAdapter.getConsList().groupFlierWasClicked(addedFlier);
                                }
                            }else{
                                Marsbar.showError(getActivity(),"Couldn't create a group Flier.\nPlease check your connection.");
                            }
                            pgbLoader.setVisibility(View.INVISIBLE);

                        }
                    });
                }
            }
        }
    }
}
