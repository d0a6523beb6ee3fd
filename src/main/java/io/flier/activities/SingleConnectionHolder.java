/*
 * Shows one connection, the user's own flier, or a group flier in a view pager, choosing the mode
 * from whichever intent extra onCreate finds first. onCreate also picks which bottom bar is
 * visible, builds the SlideAdapter for that subject, and registers with StoreUnreadPostsCount;
 * onDestroy unregisters again. The click handlers either open other activities or change the
 * connection in place. onActivityResult folds those activities' results back into
 * selectedConnection and sharingFlier and raises the change flags. setFinish turns those flags
 * into this activity's result just before it closes. Group fliers are fetched from the server by
 * loadGroupFlier before they can be edited.
 */
package io.flier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.flier.adapters.viewpager.SlideAdapter;
import io.flier.app.NotificationCenter;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.fragmentholders.EditFlierHolder;
import io.flier.fragments.connections.SingleConnectionWebView;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Connections;
import io.flier.model.callers.Fliers;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.Membership;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.Tips;
import io.flier.model.local.UpdateCheck;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUnreadPostsCount;
import io.flier.model.stores.StoreUser;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the pager and both bottom bars, and acts as the web-view fragment's container for YouTube
 * playback and for the back-arrow signal.
 */
public class SingleConnectionHolder extends FragmentActivity implements SingleConnectionWebView.SingleConnectionViewYoutubeFix, Observer {
    /**
     * Result extras set to true by setFinish; a caller receives at most one of the two.
     */
    public static final String TAG_RETURN_RESULT_CON_WAS_CHANGED = "io.flier.connection.was.changed";
    public static final String TAG_RETURN_RESULT_USER_CHANGED = "io.flier.user.was.changed";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int TAG_RESULT_SEND_MESSAGE = 932;
    private static final int TAG_RESULT_EDIT_USER_FLIER = 933;
    /**
     * Mode extras, tested in the order connection, edit-user, group flier, so the first one
     * present wins. BUNDLE_SELECTED_GROUP is read only alongside a GROUP-type connection, and
     * BUNDLE_SELECTED_EDIT_USER carries a User as a JSON string rather than a parcelable.
     */
    public static final String BUNDLE_SELECTED_CON = "io.flier.selected.con";
    public static final String BUNDLE_SELECTED_GROUP_FLIER = "io.flier.selected.group.flier";
    public static final String BUNDLE_SELECTED_GROUP = "io.flier.group.picked";
    public static final String BUNDLE_SELECTED_EDIT_USER = "io.flier.selected.edit.user";

    @BindView(R.id.act_single_con_viewpager)
    ViewPager viewPager;
    @BindView(R.id.act_single_con_header)
    TextView tvHeader;
    @BindView(R.id.act_single_con_iv_details)
    ImageView ivDetails;
    @BindView(R.id.act_single_con_iv_favorite)
    ImageView ivFavorite;
    @BindView(R.id.act_single_con_iv_back)
    ImageView ivBack;
    @BindView(R.id.act_single_user_edit_flier)
    RelativeLayout rlEditFlier;
    @BindView(R.id.act_single_user_share_history)
    RelativeLayout rlShareHistory;
    @BindView(R.id.act_single_user_edit_flier_loader)
    ProgressBar pgbLoadingFlier;
    @BindView(R.id.act_single_user_tv_share_history_badge)
    TextView tvShareHistoryBadge;
    @BindView(R.id.act_single_con_bottombar)
    LinearLayout llBottomBarCon;
    @BindView(R.id.act_single_user_bottombar)
    LinearLayout llBottomBarUser;
    @BindView(R.id.frag_single_con_webview_youtube_container)
    FrameLayout youtubeContainer;

    /**
     * Set only in connection mode and null otherwise; the favorite, message and introduce handlers
     * dereference it and sit on the connection bottom bar.
     */
    private Connection selectedConnection;
    private User user;
    private Gson gson;
    /**
     * The flier shown in user or group-flier mode; onActivityResult replaces it with a fresh copy
     * after an edit.
     */
    private Flier sharingFlier;
    private SharedOrganization selectedGroup;
    /**
     * setFinish reads these two flags; userWasChanged takes priority.
     */
    private boolean connectionWasChanged = false;
    private boolean userWasChanged = false;
    /**
     * Becomes true once loadGroupFlier succeeds and is never reset, so the edit button fetches a
     * group flier at most once per successful load.
     */
    private boolean groupFlierWasLoaded = false;

    private SlideAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_single_connection_holder);
        ButterKnife.bind(this);

        // None of the three extras present leaves mAdapter null and both bottom bars as the layout
        // defines them.
        if(getIntent()!=null){
            if(getIntent().hasExtra(BUNDLE_SELECTED_CON)){
                this.selectedConnection = getIntent().getParcelableExtra(BUNDLE_SELECTED_CON);
                // selectedGroup stays null for non-group connections; introduce then sends the
                // index of null in the shared organizations, normally -1.
                if(this.selectedConnection.getType() == Connection.ConnectionType.GROUP){
                    if(getIntent().hasExtra(BUNDLE_SELECTED_GROUP)){
                        this.selectedGroup = getIntent().getParcelableExtra(BUNDLE_SELECTED_GROUP);
                    }
                }
                llBottomBarCon.setVisibility(View.VISIBLE);
                llBottomBarUser.setVisibility(View.GONE);
                // The connection mode has no header.
                tvHeader.setVisibility(View.GONE);
                if(selectedConnection.isFavorite()){
                    ivFavorite.setImageResource(R.drawable.ic_tab_favorie_activated);
                }
                mAdapter = new SlideAdapter(getSupportFragmentManager(), selectedConnection, this);
            }else if(getIntent().hasExtra(BUNDLE_SELECTED_EDIT_USER)){
                // GsonHelper's configured Gson parses the User JSON, so the user's flier comes
                // from that snapshot rather than from StoreUser.
                gson = GsonHelper.generateProperGson().create();
                user = gson.fromJson(getIntent().getStringExtra(BUNDLE_SELECTED_EDIT_USER), User.class);
                sharingFlier = user.getFlier();
                llBottomBarCon.setVisibility(View.GONE);
                llBottomBarUser.setVisibility(View.VISIBLE);
                tvHeader.setVisibility(View.VISIBLE);
                mAdapter = new SlideAdapter(getSupportFragmentManager(), user, this);
                // Both tips point at the buttons they describe; the edit and share-history
                // handlers remove them once the user taps those buttons.
                Tips.ADD_CONTENT_TO_FLIER.show(this, rlEditFlier, Tooltip.Gravity.TOP, false);
                Tips.FLIER_HISTORY.show(this, rlShareHistory, Tooltip.Gravity.TOP, false);
            }else if(getIntent().hasExtra(BUNDLE_SELECTED_GROUP_FLIER)){
                sharingFlier = getIntent().getParcelableExtra(BUNDLE_SELECTED_GROUP_FLIER);
                llBottomBarCon.setVisibility(View.GONE);
                llBottomBarUser.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the header's space in the layout, unlike the GONE used in
                // connection mode.
                tvHeader.setVisibility(View.INVISIBLE);
                mAdapter = new SlideAdapter(getSupportFragmentManager(), sharingFlier, this);

                user = StoreUser.getInstance().getUser();
                if(user!=null) {
                    // Finds the membership whose organization owns this flier. Admins get the full
                    // flier fetched at once, while non-admins have edit and share-history
                    // collapsed to zero width and weight, leaving only the introduce button.
                    for (Membership obj : user.getMemberships()) {
                        if (obj != null && obj.getOrginazation().getId().equals(sharingFlier.getOwnedBy().getId())) {
                            //check permission, if not admin than hide share history and edit flier button so only intro remains
                            if (obj.getRole().equals("ADMIN")) {
                                this.loadGroupFlier(sharingFlier);
                            } else {
                                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams)rlEditFlier.getLayoutParams();
                                lps.weight=0;lps.width=0;
                                // One params object is assigned to both views, so both collapse
                                // together.
                                rlEditFlier.setLayoutParams(lps);
                                rlShareHistory.setLayoutParams(lps);
                            }
                            // Only the first matching membership counts. With no match, or no
                            // stored user, both buttons stay visible.
                            break;
                        }
                    }
                }
            }
        }

        this.viewPager.setAdapter(mAdapter);

        // Paired with deleteObserver in onDestroy; the badge is also computed once immediately
        // rather than waiting for the first change.
        StoreUnreadPostsCount.getInstance().addObserver(this);
        this.checkForBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StoreUnreadPostsCount.getInstance().deleteObserver(this);
    }

    @Override
    public FrameLayout getYoutubeContainer() {
        return youtubeContainer;
    }

    @Override
    public void showCanGoBack() {
        ivBack.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.act_single_con_iv_back)
    public void backClicked(){
        // Page 1 is the details page, so back first returns to page 0; only on page 0 does it step
        // back through web-view history.
        if(viewPager.getCurrentItem()==1){
            viewPager.setCurrentItem(0);
            ivDetails.setImageResource(R.drawable.ic_tab_details_thin);
        }else{
            if(mAdapter.getSingleConnectionWebView().canGoBack()){
                mAdapter.getSingleConnectionWebView().goBack();
            }
        }

        // After either step, the arrow stays visible only while the web view still has history to
        // go back to.
        if(mAdapter.getSingleConnectionWebView().canGoBack()){
            ivBack.setVisibility(View.VISIBLE);
        }else{
            ivBack.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.act_single_con_iv_close)
    public void closeClicked(){
        setFinish();
        this.finish();
    }

    public void setFinish(){
        // Must run before finish or super.onBackPressed so the result is in place when the
        // activity closes. A user change masks a connection change, because only one branch runs.
        if(userWasChanged){
            Intent returnIntent = new Intent();
            returnIntent.putExtra(TAG_RETURN_RESULT_USER_CHANGED, true);
            setResult(RESULT_OK, returnIntent);
        }else if(connectionWasChanged){
            Intent returnIntent = new Intent();
            returnIntent.putExtra(TAG_RETURN_RESULT_CON_WAS_CHANGED, true);
            setResult(RESULT_OK, returnIntent);
        }else{
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        setFinish();
        super.onBackPressed();
    }

    @OnClick(R.id.act_single_con_details)
    public void detailsClicked(){
        // Toggles between the two pages. On the details page the back arrow is always shown,
        // because backClicked then returns to page 0.
        if(viewPager.getCurrentItem()==0) {
            viewPager.setCurrentItem(1);
            ivDetails.setImageResource(R.drawable.ic_tab_details_activated);

            ivBack.setVisibility(View.VISIBLE);
        }else{
            viewPager.setCurrentItem(0);
            ivDetails.setImageResource(R.drawable.ic_tab_details_thin);
            if(mAdapter.getSingleConnectionWebView().canGoBack()){
                ivBack.setVisibility(View.VISIBLE);
            }else{
                ivBack.setVisibility(View.INVISIBLE);
            }
        }
    }


    @OnClick(R.id.act_single_con_favorite)
    public void favoriteClicked(){
        // Offline taps do nothing, with no message.
        if(Connected.isNetworkConnected(this)) {
            // Optimistic update: the flag, icon, store and listeners all change before the server
            // answers.
            selectedConnection.setFavorite(!selectedConnection.isFavorite());
            if (selectedConnection.isFavorite()) {
                ivFavorite.setImageResource(R.drawable.ic_tab_favorie_activated);
            } else {
                ivFavorite.setImageResource(R.drawable.ic_tab_star_thin);
            }
            StoreConnections.getInstance().updateConnection(selectedConnection, this);
            this.connectionWasChanged = true;
            this.fireReloadConnections();
            // Captured so the callback can tell whether the user has toggled again since this
            // request. A failed request reverts only if the current value still equals what it
            // asked for. Example: false to true fails while still true, so it is set back to false
            // and the toast shows; if the user has already toggled back to false, nothing changes.
            final boolean requestedFavorite = selectedConnection.isFavorite();
            Connections conCaller = new Connections(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if(!status.isOk() && selectedConnection.isFavorite() == requestedFavorite){
                        selectedConnection.setFavorite(!requestedFavorite);
                        if (selectedConnection.isFavorite()) {
                            ivFavorite.setImageResource(R.drawable.ic_tab_favorie_activated);
                        } else {
                            ivFavorite.setImageResource(R.drawable.ic_tab_star_thin);
                        }
                        // The application context is used because the callback may arrive after
                        // this activity has closed.
                        StoreConnections.getInstance().updateConnection(selectedConnection, getApplicationContext());
                        fireReloadConnections();
                        Toast.makeText(getApplicationContext(), "Could not update favorite.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, this);
            conCaller.editGeneralConnection(selectedConnection, 0);
        }
    }

    @OnClick(R.id.act_single_con_message_con)
    public void messageConnectionClicked(){
        Intent intent = new Intent(this, NewMessage.class);
        Bundle bun = new Bundle();
        bun.putParcelable("io.flier.specific.connection.242",this.selectedConnection);
        intent.putExtras(bun);
        // The send result comes back under TAG_RESULT_SEND_MESSAGE.
        startActivityForResult(intent, TAG_RESULT_SEND_MESSAGE);
    }

    @OnClick(R.id.act_single_con_introduce_con)
    public void introduce(){
        if(selectedConnection.hasFlier()) {
            Intent introIntent = new Intent(this, Introduce.class);
            // The position is -1 when selectedGroup is not in the connection's shared
            // organizations.
            introIntent.putExtra("io.flier.gr.position", selectedConnection.getSharedOrganizations().indexOf(selectedGroup));
            introIntent.putExtra("io.flier.referring.connection", GsonHelper.generateProperGson().create().toJson(selectedConnection, Connection.class));
            startActivity(introIntent);
        }else{
            Toast.makeText(this, "This connection doesn't have a flier to send.",Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.act_single_user_edit_flier)
    public void EditFlierClicked(){
        if(sharingFlier!=null){
            // An unloaded group flier is fetched first. loadGroupFlier's callback clicks this
            // button again once it succeeds, which then takes the else branch because
            // groupFlierWasLoaded is true.
            if(sharingFlier.isGroupFlier() && !this.groupFlierWasLoaded){
                if(Connected.isNetworkConnected(this)){
                    // The visible loader is what tells loadGroupFlier's callback that this tap is
                    // waiting on it.
                    this.pgbLoadingFlier.setVisibility(View.VISIBLE);
                    this.loadGroupFlier(sharingFlier);
                }else{
                    Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
                }
            }else {
                Tooltip.remove(this, Tips.ADD_CONTENT_TO_FLIER.getRawValue());
                Intent editFlierIntent = new Intent(this, EditFlierHolder.class);
                editFlierIntent.putExtra("io.flier.selected.1231309", sharingFlier);
                startActivityForResult(editFlierIntent, TAG_RESULT_EDIT_USER_FLIER);
            }
        }
    }

    @OnClick(R.id.act_single_user_share_history)
    public void shareHistoryClicked(){
        Tooltip.remove(this, Tips.FLIER_HISTORY.getRawValue());
        Intent shareHistoryIntent = new Intent(this, ShareHistory.class);
        shareHistoryIntent.putExtra("io.flier.share.history.parsing.flier",sharingFlier);
        startActivity(shareHistoryIntent);
    }

    @OnClick(R.id.act_single_user_introduce)
    public void SendUserFlierClicked(){
        if(sharingFlier!=null){
            Intent introIntent = new Intent (this, Introduce.class);
            introIntent.putExtra("io.flier.flier",sharingFlier);
            startActivity(introIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Note results are checked before the request code, so any OK result carrying a note extra
        // lands here; a deletion wins when both extras are present.
        if(resultCode==RESULT_OK && data!=null && (data.hasExtra("io.flier.connection.note.edited") || data.hasExtra("io.flier.connection.note.deleted"))){
            if(data.hasExtra("io.flier.connection.note.deleted")){
                this.mAdapter.getSingleConnection().deleteNote(selectedConnection);
            } else if(data.hasExtra("io.flier.connection.note.edited")){
                selectedConnection.setNote(((Connection)data.getParcelableExtra("io.flier.connection.note.edited")).getNote());
                mAdapter.getSingleConnection().setNote(selectedConnection.getNote());
            }
        }else if(resultCode==RESULT_OK && requestCode==TAG_RESULT_SEND_MESSAGE){
            if(data!=null && data.hasExtra("io.flier.conversation.did.send.msg.44")){
                boolean shouldFireUpdate = data.hasExtra("io.flier.conversation.did.send.msg.44");
                Bundle bun = new Bundle();
                bun.putString("type", GcmTypes.MESSAGE_ADDED.getRawValue());
                bun.putString("conversationId", ((Conversation)data.getParcelableExtra("io.flier.conversation.result.23402")).getId());
                if(shouldFireUpdate){
                    UpdateCheck.reset(UpdateCheck.UpdateCheckArea.KEY_MESSAGE,this);
                    NotificationCenter notifyCenter = NotificationCenter.getInstance();
                    // java.util.Observable only notifies observers once setChanged has been
                    // called.
                    notifyCenter.setChanged();
                    notifyCenter.notifyObservers(bun);
                    notifyCenter.clearChanged();
                }
            }
        }else if(resultCode==RESULT_OK && requestCode==TAG_RESULT_EDIT_USER_FLIER){
            // A deleted flier closes this screen without calling setFinish.
            if(data!=null && data.hasExtra("io.flier.deleted.flier.84843")){
                this.finish();
            }else {
                SingleConnectionWebView singleConnectionWebView = mAdapter.getSingleConnectionWebView();
                if(singleConnectionWebView!=null){
                    singleConnectionWebView.reloadWebView();
                }
                // The flier is refreshed from the stores. A group flier is matched by id within
                // its owning group, and the old object is kept if the group or the flier isn't
                // found. The user's own flier comes from a reloaded user and also flags
                // userWasChanged.
                if(sharingFlier.isGroupFlier()){
                    Group grp = StoreGroups.getInstance().getGroupById(sharingFlier.getOwnedBy().getId());
                    if(grp!=null){
                        for(Flier flr : grp.getFliers()){
                            if(flr.getId().equals(sharingFlier.getId())){
                                this.sharingFlier = flr;
                                break;
                            }
                        }
                    }
                }else {
                    this.user = StoreUser.getInstance().getUser(this);
                    this.sharingFlier = user.getFlier();
                    this.userWasChanged=true;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded only when the adapter has created that fragment.
        if(mAdapter.getSingleConnection()!=null) {
            mAdapter.getSingleConnection().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void fireReloadConnections(){
        Bundle extras = new Bundle();
        // Tells NotificationCenter observers that memberships changed, so connection lists
        // elsewhere reload.
        extras.putString(GcmProperties.General.pType, GcmTypes.MEMBERSHIP_UPDATED.getRawValue());
        NotificationCenter notifyCenter = NotificationCenter.getInstance();
        notifyCenter.setChanged();
        notifyCenter.notifyObservers(extras);
        notifyCenter.clearChanged();
    }

    public void loadGroupFlier(Flier flier){
        // Offline calls do nothing, and the loader is left as it was.
        if(Connected.isNetworkConnected(this)){
            Fliers fliersCaller = new Fliers(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if(status.isOk()){
                        // The response is written into the existing sharingFlier object, not into
                        // the flier argument; both callers pass sharingFlier.
                        GsonHelper.populate(returnedData, Flier.class, sharingFlier);
                        StoreGroups.getInstance().updateFlier(sharingFlier, getApplicationContext());
                        groupFlierWasLoaded = true;
                    }
                    // The loader is visible only for a fetch started by EditFlierClicked. The
                    // silent preload from onCreate therefore neither opens the editor nor shows
                    // the failure toast.
                    if(pgbLoadingFlier!=null && pgbLoadingFlier.getVisibility() == View.VISIBLE) {
                        pgbLoadingFlier.setVisibility(View.INVISIBLE);
                        if(groupFlierWasLoaded){
                            rlEditFlier.performClick();
                        }else{
                            Toast.makeText(getApplicationContext(), "Could not load flier. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, this);
            fliersCaller.getSpecificFlier(flier.getId());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications that StoreUnreadPostsCount recognises as its own trigger a recount.
        if (StoreUnreadPostsCount.getInstance().wasMe(data)) {
            this.checkForBadge();
        }
    }

    public void checkForBadge(){
        Integer unreadShareFlierPost = 0;
        // sharingFlier takes priority; in connection mode the connection's shared flier is counted
        // instead.
        if(sharingFlier!=null){
            unreadShareFlierPost = StoreUnreadPostsCount.getInstance().getUnreadCountForFlier(sharingFlier);
        }else {
            if(selectedConnection!=null) {
                unreadShareFlierPost = StoreUnreadPostsCount.getInstance().getUnreadCountForFlier(selectedConnection.getSharedFlier());
            }
        }

        // A count of 3 shows "3"; zero hides the badge but keeps its space.
        if(unreadShareFlierPost > 0){
            tvShareHistoryBadge.setVisibility(View.VISIBLE);
            tvShareHistoryBadge.setText(""+unreadShareFlierPost);
        }else{
            tvShareHistoryBadge.setVisibility(View.INVISIBLE);
        }
    }
}
