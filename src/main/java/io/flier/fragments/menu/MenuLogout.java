/*
 * Asks the user to confirm logout and then performs it. The back button returns to the previous
 * screen. The confirm button runs the static logout with the activity and then finishes that
 * activity. logout resets stored tokens, settings, local stores, badge counts, calendar sync
 * state, the Facebook and LinkedIn sessions, tips and ETags, and last starts the Login activity;
 * being public and static, it needs only a Context.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.linkedin.platform.LISessionManager;

import io.flier.activities.Login;
import io.flier.flierapp.R;
import io.flier.model.callers.Caller;
import io.flier.model.external.ETags;
import io.flier.model.local.BadgeUpdater;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.Tips;
import io.flier.model.local.UpdateCheck;
import io.flier.model.stores.StoreAdminJoinGroupRequests;
import io.flier.model.stores.StoreAdminJoinSpecificGroupRequest;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreConversations;
import io.flier.model.stores.StoreEventRegistrations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import java.util.HashMap;

public class MenuLogout extends Fragment {

    public final static String ID_FRAG_MENU_LOG = "io.flier.menu.logout.23432";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.f_menu_logout, container, false);
        ButterKnife.bind(this, rlContainer);
        return rlContainer;
    }

    @OnClick(R.id.f_menu_logout_back)
    public void backClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.f_menu_logout_delete)
    public void logoutClicked() {
        logout(getActivity());
        // logout has already started Login, so finishing here removes the current activity beneath
        // it.
        getActivity().finish();
    }

    /**
     * Every reset runs before the Login intent is started, so starting the next screen is the
     * final step.
     */
    public static void logout(@NonNull Context con) {
        // Both stored tokens are overwritten with an empty string.
        Caller.storeAccessToken("", con);
        Caller.storeMacToken("", con);
        // Marks the registration id as not registered at the server.
        LocalOperations.setRegIdRegisteredAtServer(con, false, "nope");
        LocalOperations.setJoinCreateGroupAsSeen(con, false);
        UpdateCheck.resetAll(con);

        // clear local stores
        StoreAdminJoinGroupRequests.getInstance().clear(con);
        StoreAdminJoinSpecificGroupRequest.getInstance().clear(con);
        StoreConnections.getInstance().clear(con);
        StoreConversations.getInstance().clear(con);
        StoreEvents.getInstance().clear(con);
        StoreEventRegistrations.getInstance().clear(con);
        StorePosts.getInstance().clear(con);
        StoreGroups.getInstance().clear(con);
        StoreUser.getInstance().clear(con);

        // Badge counts are reset through the application context, and both saved counters are set
        // to 0.
        BadgeUpdater.update(con.getApplicationContext(), 0, 0);
        BadgeUpdater.saveEventInvitesCount(con.getApplicationContext(), 0);
        BadgeUpdater.saveUnreadMessagesCount(con.getApplicationContext(), 0);
        EventToCalendarLinker.setSyncEvents(false, con);
        // Calendar sync is turned off, and its known-event map is replaced by an empty one.
        EventToCalendarLinker.saveKnownEvents(new HashMap<>(), con);
        EventToCalendarLinker.setSyncActivitySeen(false, con);
        // Signs out of the Facebook login and clears the LinkedIn session.
        LoginManager.getInstance().logOut();
        LISessionManager.getInstance(con.getApplicationContext()).clearSession();
        Tips.resetAll(con);
        ETags.getInstance().clearAll(con);

        Intent intent = new Intent(con, Login.class);
        // NEW_TASK allows starting the activity from any Context, not only an Activity; CLEAR_TOP
        // removes activities above an existing Login instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
    }

}
