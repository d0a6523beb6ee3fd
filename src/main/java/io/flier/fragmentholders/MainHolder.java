/*
 * Runs the app's main screen: a bottom tab bar that swaps tab fragments in a shared container,
 * plus a right-edge drawer that hosts the settings menu fragments. Fragments are found again by
 * fixed string tags, and the same tags are shared by the tab handlers, back handling, intent
 * handling and result forwarding. The activity observes NotificationCenter, StoreUser and
 * StorePosts; update() turns each Bundle it receives into badge changes, snackbars, membership
 * notices or the no-network banner. A group invite key in an intent starts a chain:
 * lookForInviteKey fetches the invite, showJoinGroupPopup asks the user, and useInvite adds the
 * membership to the stored user.
 */
package io.flier.fragmentholders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.flier.activities.AdvancedSettings;
import io.flier.activities.CustomizeMessage;
import io.flier.activities.UpdateNeeded;
import io.flier.app.NotificationCenter;
import io.flier.div.Connected;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.fragments.connections.ConnectionsContainer;
import io.flier.fragments.connections.SelectedGroup;
import io.flier.fragments.events.EventsArchive;
import io.flier.fragments.headlines.Headlines;
import io.flier.fragments.menu.MenuAccount;
import io.flier.fragments.menu.MenuHomeMore;
import io.flier.fragments.menu.MenuLogout;
import io.flier.fragments.messages.MsgContainer;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Devices;
import io.flier.model.callers.Groups;
import io.flier.model.domains.Group;
import io.flier.model.domains.Membership;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Invite;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.Tips;
import io.flier.model.local.UpdateCheck;
import io.flier.model.stores.StoreConversations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.HockeyAppCrashTracker;
import io.flier.tracking.MixpanelIntegrated;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives the drawer menu callbacks (openMenu, closeMenu, initMenu, menuItemWasClicked) from
 * MenuHomeMore, and store and notification broadcasts through Observer.update.
 */
public class MainHolder extends FragmentHolder implements MenuHomeMore.MenuHomeMoreActions, Observer {

    /**
     * This TAG is used when pushing a new group invite to the main activity
     */
    public static final String TAG_BUNDLE_INVITE_KEY = "io.flier.group.invite.key";

    /**
     * This TAG is used to check if these is as Messages unread
     */
    public static final String TAG_TABBAR_MESSAGES_BADGE_COUNT = "io.flier.tabbar.badge.count.unread.messages";

    /**
     * This TAG is used to check if these is are Event Invites
     */
    public static final String TAG_TABBAR_EVENT_INVITES_BADGE_COUNT = "io.flier.tabbar.badge.count.event.invites";

    /**
     * Tracking if network has changed
     */
    public static final String TAG_BUNDLE_NETWORK_CHANGE = "io.flier.group.network.check.changed";
    /**
     * update() sends a bundle to handleNetworkChange only when it has both this key and
     * TAG_BUNDLE_NETWORK_CHANGE; the NetworkEvents bus adapter in onCreate always writes the two
     * together.
     */
    public static final String TAG_BUNDLE_NETWORK_ADDITIONAL_INFO = "io.flier.group.network.check.changed.add.info";

    /**
     * This TAG is used for the update activity to the main activity that the app update is mandatory.
     */
    public static final int TAG_INTENT_UPDATE = 299;

    /**
     * Butterknife is used for the view binding
     */

    @BindView(R.id.a_content_holder) FrameLayout flContainer;
    /**
     * Holds an intent that arrived while the activity was already running, until the next onResume
     * handles it and clears it back to null.
     */
    @Nullable private Intent newIntentReceived = null;

    @BindView(R.id.act_main_drawer_Layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.act_main_tabbar) LinearLayout llBottomBar;
    @BindView(R.id.act_home_messages_badge) TextView tvBadgeCounter;
    @BindView(R.id.act_home_events_badge) TextView tvBadgeEventInvites;
    @BindView(R.id.act_home_headlines_badge) TextView tvBadgeHeadLines;

    @BindView(R.id.act_main_rl_contacts) RelativeLayout rlContacts;
    @BindView(R.id.act_main_rl_messages) RelativeLayout rlMessages;
    @BindView(R.id.act_main_rl_events) RelativeLayout rlEvents;
    @BindView(R.id.act_main_rl_headlines) RelativeLayout rlHeadlines;
    @BindView(R.id.act_main_rl_more) RelativeLayout rlMore;

    /**
     * Null until the first setActiveTab call. The click handlers compare it by reference to tell a
     * first tap from a repeat tap on the same tab.
     */
    private RelativeLayout currentActiveTab;
    /**
     * Created once in onCreate, registered in every onResume and unregistered in every onPause, so
     * connectivity events arrive only while the screen is in the foreground.
     */
    private NetworkEvents networkEvents;

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored without calling setIntent, so getIntent() still returns the launch intent. The
        // stored intent is handled in onResume, which follows onNewIntent when a running activity
        // is brought back.
        newIntentReceived = intent;
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check for crashes while tracking is enabled
        HockeyAppCrashTracker.startTrackingCrashes(this, StoreUser.getInstance().getUser());


        // Handle received intent
        if(newIntentReceived != null) {
            // Checked before the tab extras, so an invite key in the new intent starts the invite
            // request even when the same intent also asks to open messages or events.
            lookForInviteKey(newIntentReceived);

            if(newIntentReceived.hasExtra("io.flier.flierapp.open.messages")) {
                // Open the current fragment
                MsgContainer msgCon = (MsgContainer) getSupportFragmentManager().findFragmentByTag("io.flier.message.container.id.92384");
                // An existing messages fragment gets the extras through setExtras(…, true) and is
                // then shown by messagesClicked, which commits with null arguments. Only a missing
                // fragment receives the extras as commit arguments.
                if(msgCon != null) {
                    msgCon.setExtras(newIntentReceived.getExtras(), true);
                    messagesClicked();
                } else {
                    super.commitFragment(MsgContainer.class, false, newIntentReceived.getExtras(), "io.flier.message.container.id.92384");
                }
                setActiveTab(rlMessages);
            } else if(newIntentReceived.hasExtra("io.flier.flierapp.open.events")) {

                // Same lookup-or-commit pattern as the messages branch, but no extras are passed
                // on to the events fragment.
                EventsArchive eventsArchive = (EventsArchive) getSupportFragmentManager().findFragmentByTag("io.flier.fragment.eventarchive.1923");
                if(eventsArchive != null) {
                    eventsClicked();
                } else {
                    super.commitFragment(EventsArchive.class, false, null, "io.flier.fragment.eventarchive.1923");
                }
                setActiveTab(rlEvents);
            }
            // Cleared so that later resumes, such as a return from a child activity, do not handle
            // the same intent a second time.
            newIntentReceived = null;
        }

        // Runs on every resume, so a bottom bar hidden with hideBottomBar(true) is shown again
        // with its bottom margin restored.
        goToDefaultScreen();

        // register network change listener
        if (networkEvents != null) {
            // Registration can make the library post a fresh ConnectivityChanged event, which goes
            // through the bus adapter built in onCreate.
            networkEvents.register();
        }

        // With both arguments null, handleNetworkChange falls back to
        // Connected.isNetworkConnected, so the banner state is correct before any connectivity
        // event arrives.
        handleNetworkChange(null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (networkEvents != null) {
                // Paired with the register call in onResume. An IllegalArgumentException from
                // unregister is caught so that the pause still finishes.
                networkEvents.unregister();
            }
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends any queued analytics events before the activity is gone.
        new MixpanelIntegrated(this).flush();
        // Removes this activity from each of the three observables it can have joined; StorePosts
        // is joined in onCreate only when the network was connected.
        NotificationCenter.getInstance().deleteObserver(this);
        StorePosts.getInstance().deleteObserver(this);
        StoreUser.getInstance().deleteObserver(this);
    }

    @Override
    public void onBackPressed() {

        // Find out what fragment was previously loaded
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs only when the back stack has at least one entry; the name of the top entry decides
        // which of the cases below apply.
        if ((fragmentManager.getBackStackEntryCount() - 1) >= 0) {
            String frag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

            // Backbutton pressed and drawer is not open
            if (!mDrawerLayout.isDrawerOpen(Gravity.END) && frag.equals("io.flier.home.menu.8437")) {
                fragmentManager.popBackStackImmediate();
            }

            // Backbutton pressed and drawer is open -> close it
            if (mDrawerLayout.isDrawerOpen(Gravity.END) && frag.equals("io.flier.home.menu.8437")) {
                mDrawerLayout.closeDrawer(Gravity.END);
            }

            // Lastly, close the app if on fragment
            if (fragmentManager.getBackStackEntryCount() > 1) {
                if (frag.equals("io.flier.fragment.eventarchive.1923")
                        || frag.equals("io.flier.fragment.headlines.0439")
                        || frag.equals("con.container.932")
                        || frag.equals("io.flier.message.container.id.92384")) {
                    finishAffinity();
                }
            }

        }

        //If there is only one open fragment, finish the affinity
        if(fragmentManager.getBackStackEntryCount() == 1) {
            finishAffinity();
        }

        // The top entry is read again because popBackStackImmediate above may have changed it.
        if ((fragmentManager.getBackStackEntryCount() - 1) >= 0) {
            String fragName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (mDrawerLayout.isDrawerOpen(Gravity.END) && fragName.equals("io.flier.menu.con.delete.note.23432")) {
                mDrawerLayout.closeDrawer(Gravity.END);
            }
        }
        // Always called. It pops the top entry, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {

        if (item != null) {
            // The action bar home button toggles the right-edge (END) drawer, the same side that
            // openMenu and closeMenu use.
            if (item.getItemId() == android.R.id.home) {

                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                } else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }

            }
        }
        // Returns true for every item, including null, so the event is always marked as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are bound.
        setContentView(R.layout.act_main);
        NotificationCenter.getInstance().addObserver(this);
        // Must come before any use of a @BindView field below, such as mDrawerLayout and
        // llBottomBar.
        ButterKnife.bind(this);

        // Do a network check
        networkEvents = new NetworkEvents(getApplicationContext(), new
                BusWrapper() {
                    // The library's register and unregister calls only log here. The bus adapter
                    // needs no subscribers because post handles each event directly.
                    @Override
                    public void register(Object o) {
                        Log.e("register", "" + o);
                    }

                    @Override
                    public void unregister(Object o) {
                        Log.e("unregister", "" + o);
                    }

                    @Override
                    public void post(Object event) {
                        // Only connectivity changes are turned into broadcasts; any other event
                        // posted by the library is dropped.
                        if (event instanceof ConnectivityChanged) {
                            // Each change (and each register() in onResume) re-probes the network.
                            Connected.checkConnectivity(getApplicationContext());

                            NotificationCenter notifyCenter = NotificationCenter.getInstance();
                            // Observers are notified only after the changed flag is set, and the
                            // flag is cleared again so the next broadcast starts clean.
                            notifyCenter.setChanged();

                            Bundle bundle = new Bundle();
                            // Both values are stored as their toString forms, because
                            // handleNetworkChange compares the status against ConnectivityStatus
                            // constants converted the same way.
                            bundle.putString(TAG_BUNDLE_NETWORK_CHANGE, "" +
                                    ((ConnectivityChanged) event).getConnectivityStatus().toString());
                            bundle.putString(TAG_BUNDLE_NETWORK_ADDITIONAL_INFO, "" +
                                    ((ConnectivityChanged) event).getMobileNetworkType().toString());

                            notifyCenter.notifyObservers(bundle);
                            notifyCenter.clearChanged();
                        }
                    }
                });

        // Add the drawer
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                0,  /*"open drawer" description for accessibility */
                com.zendesk.sdk.R.string.app_name  /* "close drawer" description for accessibility */
        ) {
            // Each closing of the drawer also takes away the drawer's sub-pages, so the next
            // opening starts at the main menu.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                //Remove the account and logout menu fragments when drawer is closed
                MenuAccount mAccount = (MenuAccount) getSupportFragmentManager().findFragmentByTag("io.flier.menu.acc.5382");
                // Pops one back-stack entry for each sub-menu fragment found. This pops the top
                // entry, whichever fragment it is, so it works as intended only while that
                // sub-menu is on top.
                if (mAccount != null) {
                    getSupportFragmentManager().popBackStack();
                }

                MenuLogout mLogout = (MenuLogout) getSupportFragmentManager().findFragmentByTag("io.flier.menu.logout.23432");
                if (mLogout != null) {
                    getSupportFragmentManager().popBackStack();
                }
                // Puts the bottom bar back above the drawer, which moreClicked raised with
                // bringToFront before opening.
                if(llBottomBar != null) {
                    llBottomBar.bringToFront();
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle is a listener only here; its onDrawerClosed override runs the cleanup above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Lets update() refresh the headlines badge when StoreUser notifies.
        StoreUser.getInstance().addObserverToStore(this);

        // Online start: the event, conversation and post stores load (posts also register this
        // activity as an observer), the app version check runs, and the launch intent is searched
        // for an invite key. Offline start skips all of these.
        if (Connected.isNetworkConnected(this)) {

            // load up events
            StoreEvents.getInstance().loadStore(this);

            // load up conversations
            StoreConversations.getInstance().loadStore(this);

            // load up posts
            StorePosts.getInstance().addObserverToStore(this).loadStore(this);

            // check minimum app version as well
            new Devices(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {

                    // The response must be a JSON object. Only its android.min and android.current
                    // integers are read, and a missing key skips that check.
                    if (status.isOk()) {
                        JsonObject json = new JsonParser().parse(returnedData).getAsJsonObject();

                        if(json.has("android")) {
                            if(json.getAsJsonObject("android").has("min")) {
                                int minimumVersion = json.getAsJsonObject("android").get("min").getAsInt();

                                try {
                                    // The version name loses its dots and spaces and is read as an
                                    // integer; for example, "1.4.2" becomes 142 and is compared
                                    // with the server numbers.
                                    int versionNameAsInt = Integer.valueOf(getPackageManager()
                                            .getPackageInfo(getPackageName(),0)
                                            .versionName.replace(".","")
                                            .replace(" ", ""));

                                    // Check if update is needed
                                    if(minimumVersion > versionNameAsInt) {
                                        Intent test = new Intent(MainHolder.this, UpdateNeeded.class);
                                        startActivityForResult(test, TAG_INTENT_UPDATE);
                                    } else {
                                        // When the minimum is met, a higher "current" only offers
                                        // the optional update dialog, for example current 145
                                        // against 142.
                                        if(json.getAsJsonObject("android").has("current")) {
                                            int currentVersion = json.getAsJsonObject("android").get("current").getAsInt();
                                            if(currentVersion > versionNameAsInt) {
                                                showNewVersionAvailable(MainHolder.this);
                                            }
                                        }
                                    }

                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                        }
                    }

                }
            }, this).getMinimumAppVersion(0);

            // check extras if invite key exist
            lookForInviteKey(getIntent());
        } else {

            // Offline, an invite key in the launch intent only shows an error. This method does
            // not look the key up later.
            if(getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_INVITE_KEY)) {
                Marsbar.showError(this, "Invitation error! No network connection.");
            }
        }

        // Makes contacts the starting tab. Because currentActiveTab is still null, this call
        // counts as a first tap and logs the analytics event.
        contactsClicked();


        // Check if app was opend with extras
        if(getIntent() != null && getIntent().getExtras() != null) {
            // Launch extras that ask for messages or events commit that tab after contacts, so the
            // requested tab is the last one committed.
            if(getIntent().hasExtra("io.flier.flierapp.open.messages")) {
                setActiveTab(rlMessages);
                super.commitFragment(MsgContainer.class, false, getIntent().getExtras(), "io.flier.message.container.id.92384");
            } else if(getIntent().hasExtra("io.flier.flierapp.open.events")) {
                setActiveTab(rlEvents);
                super.commitFragment(EventsArchive.class, false, null, "io.flier.fragment.eventarchive.1923");
            }
        }

        // Mixpanel
        MixpanelInit();

        // App was opend, lets see if we have any tips to show
        Tips.FEEDBACK.show(this, rlMore, Tooltip.Gravity.TOP, false);

        // check current network
        Connected.checkConnectivity(getApplicationContext());
    }

    /**
     * If a new invitation is received, we want to check if there is a key within the extras.
     * If so we want to make a request to the server.
     *
     * @param intent
     */
    public void lookForInviteKey(@Nullable Intent intent) {

        // Both null checks must pass, and a request is sent only when the invite key itself is
        // present in the extras.
        if(intent != null) {
            if(intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Read before the containsKey check; getString returns null for a missing key, but
                // the request below runs only when the key exists.
                String token = bundle.getString(TAG_BUNDLE_INVITE_KEY);


                if(bundle.containsKey(TAG_BUNDLE_INVITE_KEY)) {
                    new Groups(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {


                            // The response arrives asynchronously, so nothing is shown if the
                            // activity has begun finishing in the meantime.
                            if(!MainHolder.this.isFinishing()) {
                                if (status.isOk()) {
                                    // Offer user to join the group
                                    Invite invite = new Gson().fromJson(returnedData, Invite.class);
                                    showJoinGroupPopup(invite);

                                } else {
                                    Toast.makeText(MainHolder.this, "Invitation was invalid. Might already have been used.", Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    }, this).getInvite(token, 0);
                }
            }
        }
    }

    public void goToDefaultScreen() {
        // Does nothing before the views are bound or when they are missing.
        if(flContainer != null && llBottomBar != null) {
            // The cast requires flContainer to be a direct child of the DrawerLayout.
            DrawerLayout.LayoutParams lps = (DrawerLayout.LayoutParams) flContainer.getLayoutParams();
            // The bottom margin of 55, converted by ScreenHelper.intToDp, is set while the bar is
            // visible; hideBottomBar sets it to 0 when hiding.
            lps.bottomMargin = ScreenHelper.intToDp(55, this);

            llBottomBar.setVisibility(View.VISIBLE);
            flContainer.setLayoutParams(lps);
        }

    }



    public void showNewVersionAvailable(@Nullable Context context) {
        // The context must be an Activity for this cast to work; the version check always passes
        // MainHolder.this.
        if(context != null && !((Activity)context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle("New version is available \uD83C\uDF89")
                    .setMessage("There is a new version available. Please update and get the newest features.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent updateIntent = new Intent();
                            // The market scheme points to the details page for the
                            // io.flier.flierapp package.
                            updateIntent.setData(Uri.parse("market://details?id=io.flier.flierapp"));
                            context.startActivity(updateIntent);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        // "Later" only closes the dialog, so the offer comes back on the next
                        // online start.
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();
        }
    }

    public void setActiveTab(RelativeLayout rlActive) {

        // Recorded before the loop, so the repeat-tap checks in the click handlers see the new
        // tab.
        currentActiveTab = rlActive;

        // sets the tab bar to low alpha values
        RelativeLayout[] barItems = new RelativeLayout[]{rlContacts, rlMessages, rlMore, rlEvents, rlHeadlines};
        // Each of the five tab views must contain a child tagged "1". The active tab gets alpha 1
        // and every other tab 0.5; equals compares the views by identity here.
        for(RelativeLayout rl : barItems) {
            if(rl.equals(rlActive)) {
                rl.findViewWithTag("1").setAlpha(1);
            } else {
                rl.findViewWithTag("1").setAlpha(0.5f);
            }
        }
    }

//
// CLICK HANDLERS
//

    @OnClick(R.id.act_main_rl_more)
    public void moreClicked() {
        if (mDrawerLayout != null) {
            // Raises the drawer above the bottom bar before it opens; onDrawerClosed raises the
            // bar again.
            mDrawerLayout.bringToFront();
        }

        new MixpanelIntegrated(this).settingsClicked();
        // Commits the home menu fragment and then opens the drawer.
        initMenu();
    }

    @OnClick(R.id.act_main_rl_contacts)
    public void contactsClicked() {

        // A repeat tap on contacts resets the group filter to everyone instead of logging
        // analytics again.
        if (currentActiveTab == rlContacts) {

            // Set group selection to everyone
            ConnectionsContainer connectionContainer = (ConnectionsContainer) getSupportFragmentManager().findFragmentByTag("con.container.932");
            if (connectionContainer != null) {
                connectionContainer.setToEveryone();
            }
        } else {
            new MixpanelIntegrated(this).contactsClicked();
        }

        // Selected tab
        setActiveTab(rlContacts);

        // Set Contacts fragment
        commitFragment(ConnectionsContainer.class, false, null, "con.container.932");
    }

    @OnClick(R.id.act_main_rl_messages)
    public void messagesClicked() {

        // A repeat tap scrolls the messages fragment to the top instead of logging analytics
        // again.
        if (currentActiveTab == rlMessages) {

            scrollToTopByTag("io.flier.message.container.id.92384");
        } else {
            new MixpanelIntegrated(this).messagesClicked();
        }

        // Selected tab
        setActiveTab(rlMessages);

        // Commits with null arguments; any conversation to open is passed to the fragment earlier
        // through setExtras.
        commitFragment(MsgContainer.class, false, null, "io.flier.message.container.id.92384");
    }


    @OnClick(R.id.act_main_rl_events)
    public void eventsClicked() {

        if (currentActiveTab == rlEvents) {

            // A repeat tap scrolls the events list to the top instead of logging analytics again.
            scrollToTopByTag("io.flier.fragment.eventarchive.1923");
        } else {
            new MixpanelIntegrated(this).eventsClicked();
        }

        // Selected tab
        setActiveTab(rlEvents);
        commitFragment(EventsArchive.class, false, null, "io.flier.fragment.eventarchive.1923");

        // Looked up after the commit; presentSyncOptionIfNeeded runs only when the fragment can
        // already be found by its tag.
        EventsArchive eventsArchive = (EventsArchive) getSupportFragmentManager().findFragmentByTag("io.flier.fragment.eventarchive.1923");
        if(eventsArchive != null) {
            eventsArchive.presentSyncOptionIfNeeded();
        }

    }

    @OnClick(R.id.act_main_rl_headlines)
    public void headlinesClicked() {

        if (currentActiveTab == rlHeadlines) {

            // A repeat tap scrolls the headlines list to the top instead of logging analytics
            // again.
            scrollToTopByTag("io.flier.fragment.headlines.0439");
        } else {
            new MixpanelIntegrated(this).headlinesClicked();
        }

        // Selected tab
        setActiveTab(rlHeadlines);

        commitFragment(Headlines.class, false, null, "io.flier.fragment.headlines.0439");


        // mark headlines as seen after a short delay
        rlHeadlines.postDelayed(new Runnable() {
            @Override
            public void run() {
                StoreUser.getInstance().setLastSeenHeadlines(MainHolder.this);
            }
        }, 2500);
    }

    public void scrollToTopByTag(String tag) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        // Does nothing when no fragment has the tag or when the fragment does not implement
        // ScrollToTopChild.
        if(frag != null) {
            if(frag instanceof ScrollToTopChild) {
                ((ScrollToTopChild)frag).scrollToTop();
            }
        }
    }


    public void hideBottomBar(boolean state) {
        int marginBottom;
        // true hides the bar and sets the margin to 0; false shows the bar and sets the margin to
        // 55, the same value that goToDefaultScreen uses.
        if(state) {
            llBottomBar.setVisibility(View.GONE);
            marginBottom = 0;
        } else {
            llBottomBar.setVisibility(View.VISIBLE);
            marginBottom = 55;
        }

        if(flContainer != null && llBottomBar != null) {
            DrawerLayout.LayoutParams lps = (DrawerLayout.LayoutParams) flContainer.getLayoutParams();
            lps.bottomMargin = ScreenHelper.intToDp(marginBottom, this);
            flContainer.setLayoutParams(lps);
        }

    }

// Menu handling

    /**
     * MenuHomeMoreActions interface method
     */
    @Override
    public void openMenu() {
        // Opens the END drawer, the same side used by the home button and by initMenu.
        mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * MenuHomeMoreActions interface method
     */
    @Override
    public void closeMenu() {
        mDrawerLayout.closeDrawer(Gravity.END);

    }


    public void MixpanelInit() {
        // check if offline storage exist
        List<Group> groups = StoreGroups.getInstance().initLocal(this).getGroups();
        // The user is taken from StoreUser, and the groups above come from local storage, so
        // identification also works offline.
        User user = StoreUser.getInstance().getUser(this);

        MixpanelIntegrated mixIntegrated = new MixpanelIntegrated(this);
        mixIntegrated.appEnteredForeground();
        // The group list is turned into an array of the same size before it is passed along with
        // the user.
        mixIntegrated.identify(user, groups.toArray(new Group[groups.size()]));

        // Raised on every onCreate, just after the FEEDBACK tip had its chance to show.
        Tips.incrementAppEnteredForeground(this);
    }

    @Override
    public void initMenu() {
        // The tag io.flier.home.menu.8437 is the one onBackPressed checks to decide whether to
        // close the drawer or pop the menu.
        commitMenuFragment(MenuHomeMore.class, Directions.FADE, false, null, "io.flier.home.menu.8437");
        mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void menuItemWasClicked(int position) {

        // Positions 0 to 5 each start one action; any other position is ignored.
        if (position == 0) {
            // The account and logout sub-pages are fragments inside the drawer, and onDrawerClosed
            // removes them again; the other positions start separate activities.
            commitMenuFragment(MenuAccount.class, Directions.FADE, false, null, "io.flier.menu.acc.5382");
        } else if (position == 1) {
            Intent advSettingIntent = new Intent(this, AdvancedSettings.class);
            startActivity(advSettingIntent);
        } else if (position == 2) {
            Intent intent = new Intent(this, CustomizeMessage.class);
            // The two CustomizeMessage entries differ only in this boolean extra: true for
            // position 2, false for position 3.
            intent.putExtra("io.flier.message.type.3249", true);
            startActivity(intent);
        } else if (position == 3) {
            Intent intent = new Intent(this, CustomizeMessage.class);
            intent.putExtra("io.flier.message.type.3249", false);
            startActivity(intent);
        } else if(position == 4) {
            // The support identity is built from the stored user's username and display name
            // before the contact screen opens.
            Identity anonymousIdentity = new AnonymousIdentity.Builder()
                    .withEmailIdentifier(StoreUser.getInstance().getUser(this).getUsername())
                    .withNameIdentifier(StoreUser.getInstance().getUser(this).getDetails().getName())
                    .build();
            ZendeskConfig.INSTANCE.setIdentity(anonymousIdentity);

            Intent intent = new Intent(this, ContactZendeskActivity.class);
            startActivity(intent);
        } else if (position == 5) {
            commitMenuFragment(MenuLogout.class, Directions.FADE, false, null, "io.flier.menu.logout.23432");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {

        // Conversation
        MsgContainer frag = (MsgContainer) getSupportFragmentManager().findFragmentByTag("io.flier.message.container.id.92384");

        if (frag != null) {
            if (resultCode == Activity.RESULT_OK) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Events
        EventsArchive archive = (EventsArchive) getSupportFragmentManager().findFragmentByTag("io.flier.fragment.eventarchive.1923");
        if (archive != null) {
            archive.onActivityResult(requestCode, resultCode, data);
        }

        // Contacts
        ConnectionsContainer connectionContainer = (ConnectionsContainer) getSupportFragmentManager().findFragmentByTag("con.container.932");
        if (connectionContainer != null) {
            connectionContainer.onActivityResult(requestCode, resultCode, data);
        }

        // Groups
        SelectedGroup selectedGroup = (SelectedGroup) getSupportFragmentManager().findFragmentByTag("io.flier.selected.group");
        if(selectedGroup != null) {
            selectedGroup.onActivityResult(requestCode, resultCode, data);
        }

        // Any result for the mandatory update request closes this activity, including a cancel.
        if(requestCode == TAG_INTENT_UPDATE) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handle extras
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {

        // Branches are tried in this order and only the first match runs: messages badge, event
        // invite badge, push type, network change, then the two store checks.
        Bundle bun = (Bundle) data;

        if (bun != null) {

            if (bun.containsKey(TAG_TABBAR_MESSAGES_BADGE_COUNT)) {
                String badgeCount = bun.getString(TAG_TABBAR_MESSAGES_BADGE_COUNT);

                // A count of "0" hides the messages badge but keeps its space (INVISIBLE); null or
                // any other value is shown as the badge text.
                if (badgeCount != null && badgeCount.equals("0")) {
                    tvBadgeCounter.setVisibility(View.INVISIBLE);
                } else {
                    tvBadgeCounter.setVisibility(View.VISIBLE);
                    tvBadgeCounter.setText(badgeCount);
                }

            } else if (bun.containsKey(TAG_TABBAR_EVENT_INVITES_BADGE_COUNT)) {
                String badgeCount = bun.getString(TAG_TABBAR_EVENT_INVITES_BADGE_COUNT);

                // Unlike the messages badge, the event badge is removed from layout (GONE) at "0".
                if (badgeCount != null && badgeCount.equals("0")) {
                    tvBadgeEventInvites.setVisibility(View.GONE);
                } else {
                    tvBadgeEventInvites.setText(badgeCount);
                    tvBadgeEventInvites.setVisibility(View.VISIBLE);
                }

            } else if (bun.containsKey(GcmProperties.General.pType)) {

                String type = bun.getString(GcmProperties.General.pType);

                if (type != null) {

                    if (type.equals(GcmTypes.MESSAGE_ADDED.getRawValue())) {

                        User user = StoreUser.getInstance().getUser(this);

                        // Handled only with a known user and a sender id; messages the current
                        // user sent are ignored.
                        if (user != null && bun.containsKey(GcmProperties.Conversation.pSenderId)) {
                            String sender = bun.getString(GcmProperties.Conversation.pSenderId);

                            if (sender != null) {

                                if (!sender.equals(user.getId())) {
                                    String notificationBody = "";

                                    if(bun.containsKey(GcmProperties.Conversation.pNotificationBody)) {
                                        notificationBody = bun.getString(GcmProperties.Conversation.pNotificationBody);
                                    }

                                    // The snackbar is skipped while the messages tab is active.
                                    // The notification body is added when present, and an empty
                                    // string is used otherwise.
                                    if(currentActiveTab == null || !currentActiveTab.equals(rlMessages)) {
                                        String text = "New message was received.\n" + notificationBody;
                                        Marsbar.showSnackBarWithAction(this, text, Marsbar.Types.INFO, "Go to", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                MsgContainer msgCon = (MsgContainer) getSupportFragmentManager().findFragmentByTag("io.flier.message.container.id.92384");
                                                if(msgCon != null) {
                                                    // The push bundle is handed to the existing messages
                                                    // fragment, or becomes the commit arguments when the
                                                    // fragment does not exist yet.
                                                    msgCon.setExtras(bun, true);
                                                    messagesClicked();
                                                } else {
                                                    commitFragment(MsgContainer.class, false, bun,"io.flier.message.container.id.92384");
                                                }

                                                // Active tab
                                                setActiveTab(rlMessages);

                                            }
                                        });
                                    }
                                }
                            }

                        }

                    } else if (type.equals(GcmTypes.NEW_EVENT_ADDED.getRawValue()) || type.equals(GcmTypes.NEW_EVENT_UPDATE.getRawValue())) {

                        // The added and updated push types share one snackbar and differ only in
                        // this text.
                        String text = (type.equals(GcmTypes.NEW_EVENT_ADDED.getRawValue())) ? "Event was added!" : "An event was updated.";

                        Marsbar.showSnackBarWithAction(this, text, Marsbar.Types.INFO, "Go to", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventsArchive msgCon = (EventsArchive) getSupportFragmentManager().findFragmentByTag("io.flier.fragment.eventarchive.1923");
                                if(msgCon != null) {
                                    eventsClicked();
                                } else {
                                    // A missing events fragment is created with the push bundle as
                                    // arguments; an existing one is simply shown through
                                    // eventsClicked.
                                    commitFragment(EventsArchive.class, false, bun, "io.flier.fragment.eventarchive.1923");
                                }

                                // Active tab
                                setActiveTab(rlEvents);
                            }
                        });

                    } else if (type.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue())) {

                        if (bun.containsKey(GcmProperties.JoinGroup.pBody)) {
                            String message = bun.getString(GcmProperties.JoinGroup.pBody);
                            // Both membership push types show an info bar only when a body is
                            // present.
                            Marsbar.showInfo(this, "Membership update.\n" + message);
                        }

                    } else if (type.equals(GcmTypes.JOIN_GROUP_REQUEST_CREATED.getRawValue())) {

                        if (bun.containsKey(GcmProperties.JoinGroup.pBody)) {
                            String message = bun.getString(GcmProperties.JoinGroup.pBody);
                            Marsbar.showInfo(this, "Membership requested.\n" + message);
                        }

                    }
                }

            } else if (bun.containsKey(TAG_BUNDLE_NETWORK_CHANGE) && bun.containsKey(TAG_BUNDLE_NETWORK_ADDITIONAL_INFO)) {
                // Bundles from the NetworkEvents bus adapter reach the banner here.
                handleNetworkChange(bun.getString(TAG_BUNDLE_NETWORK_CHANGE),
                        bun.getString(TAG_BUNDLE_NETWORK_ADDITIONAL_INFO));
            } else // Headlines
                if (StorePosts.getInstance().wasMe(data)) {
                if (StorePosts.getInstance().isThereUnreadPosts()) {
                    tvBadgeHeadLines.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeHeadLines.setVisibility(View.INVISIBLE);
                }
            } else if (StoreUser.getInstance().wasMe(data)) {
                if (StorePosts.getInstance().isThereUnreadPosts()) {
                    tvBadgeHeadLines.setVisibility(View.VISIBLE);
                } else {
                    tvBadgeHeadLines.setVisibility(View.INVISIBLE);
                }
            }

        }
    }


    /**
     * Show a custom popup when there is no network connection.
     * @param connection
     * @param type
     */
    public void handleNetworkChange(@Nullable String connection, @Nullable String type) {
        // Check if view already exists
        if(getWindow() != null && getWindow().getDecorView() != null && getApplicationContext() != null) {
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            // The banner is found by tag "900" on the decor view, so repeat calls reuse one view
            // instead of stacking new ones.
            TextView textView = (TextView)view.findViewWithTag("900");

            if (textView == null) {
                textView = new TextView(getApplicationContext());
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextSize(14);
                textView.setGravity(Gravity.CENTER);
                // Placed below the status bar plus 50 converted by ScreenHelper.intToDp, with 20
                // px padding on each side.
                textView.setY(getStatusBarHeight() + ScreenHelper.intToDp(50, getApplicationContext()));
                textView.setPadding(20, 20, 20, 20);
                view.addView(textView);
            }

            textView.setTag("900");
            textView.setText("No network connection.");
            textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.snack_error_background));

            // With event data, UNKNOWN, WIFI_CONNECTED_HAS_NO_INTERNET and OFFLINE show the
            // banner, and any other status hides it; the type argument only has to be non-null.
            if (connection != null && type != null) {

                if (connection.equals(ConnectivityStatus.UNKNOWN.toString())
                        || connection.equals(ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET.toString())
                        || connection.equals(ConnectivityStatus.OFFLINE.toString())) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

            } else {


                // Without event data, as from onResume, the current state comes from
                // Connected.isNetworkConnected.
                if (!Connected.isNetworkConnected(this)) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

            }
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; if it is not found the id is 0 and
        // the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


//
// Show quick action alert dialogs
//

    public void showJoinGroupPopup(@NonNull final Invite invite) {

        // An invalid invite only shows a toast, and no dialog appears.
        if(invite.isValid()) {
            // Membership is checked against the groups stored on disk, by comparing each group id
            // with the invite's organization id.
            List<Group> groupList = LocalOperations.getListfromJSON(this, LocalOperations.DiskLocation.GROUPS, Group[].class);

            // Check if user is not a part of the group
            for(Group group : groupList) {

                // A match ends the method before the dialog is built.
                if(group.getId().equals(invite.getOrganization().getId())) {
                    Toast.makeText(this, "You're already a member of this group.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Build the String for the message
            String text = "You are invited by " + invite.getCreatedBy().getName() + " to join " + invite.getOrganization().getName();

            // "Join group" calls useInvite; "Skip" only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Join group?")
                    .setMessage(text)
                    .setPositiveButton("Join group", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Join the group
                            useInvite(invite);

                        }
                    })
                    .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();


        } else {
            Toast.makeText(this, "This invite has either expired or has already been used.", Toast.LENGTH_SHORT).show();
        }



    }

    public void useInvite(@NonNull final Invite invite) {

        // Checked before the request, so offline joins fail at once with a toast.
        if(Connected.isNetworkConnected(this)) {

            // Sends the organization id and invite token; the response body is the new Membership.
            new Groups(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    if(status.isOk()) {

                        Membership newMembership = new Gson().fromJson(returnedData, Membership.class);
                        // The user is read from local JSON, not from StoreUser, then updated and
                        // handed back to the store.
                        User user = LocalOperations.getUserFromJSON(MainHolder.this);
                        List<Membership> membershipList = new ArrayList<>();

                        // A null membership array is treated as empty. Example: two existing
                        // memberships plus the new one are stored as an array of three.
                        if(user.getMemberships() != null) {
                            for (Membership membership : user.getMemberships()) {
                                membershipList.add(membership);
                            }
                        }

                        // Add and update
                        membershipList.add(newMembership);
                        user.setMemberships(membershipList.toArray(new Membership[membershipList.size()]));

                        // The user is handed to the store and persisted before the update
                        // checker is reset, so the screens and the next check start from the new
                        // membership.
                        StoreUser.getInstance().setUser(user);
                        StoreUser.getInstance().persist(MainHolder.this);
                        UpdateCheck.resetAll(MainHolder.this); // Reset the update checker.

                        // The success message names the organization taken from the new
                        // membership.
                        Marsbar.showSuccess(MainHolder.this,"You've joined " + newMembership.getOrginazation().getName() + " successfully.");
                    } else {
                        Toast.makeText(MainHolder.this, "Invitation error. Please check your connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, this).useGroupInvite(invite.getOrganization().getId(), invite.getToken(), 0);

        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
