package io.flier.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flier.FlierTestCase;
import io.flier.activities.Login;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;
import io.flier.services.NetworkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, push handling, network banner. */
public class BackgroundJobsTest extends FlierTestCase
{
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void leaveScreens()
    {
        // The app counts resumed and paused screens to know whether it is in the foreground.
        for (ActivityController<?> screen : shown)
            screen.pause().stop();
    }

    @Test
    public void deviceTokenReachesServerOnce() throws Exception
    {
        Account me = newAccount("Nora Device");
        Account other = newAccount("Ola Sender");
        groupWith(other, "Harbour Crew", me);
        Login login = show(Robolectric.buildActivity(Login.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.act_login_btn_have_account).performClick();
        ((EditText) login.findViewById(R.id.act_login_fl_email)).setText(me.email);
        ((EditText) login.findViewById(R.id.act_login_fl_password)).setText(me.password);
        login.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        runService(FlierGcmRegistration.class);
        waitFor(() -> !LocalOperations.getEndpointHash(app).isEmpty());
        post(other, "Boat for sale");
        assertEquals(LocalOperations.getEndpointHash(app), lastPush(me, "Flier.Post.Created").get("epHash"));

        // The token moves to another user's device; were it sent again on a refresh, it would come back.
        JsonObject device = new JsonObject();
        device.addProperty("name", "other phone");
        device.addProperty("token", InstanceID.getInstance(app).getToken(FlierGcmRegistration.getSenderId(), "GCM", null));
        device.addProperty("platform", "google");
        call(other, "POST", "/devices", device);
        Robolectric.buildService(FlierIDListenerService.class).create().startCommand(0, 1);
        runService(FlierGcmRegistration.class);
        settle();
        post(other, "Boat sold");
        assertEquals("", lastPush(me, "Flier.Post.Created").get("epHash"));
    }

    @Test
    public void messageAndEventPushesNotifyInBackgroundAndUpdateTheOpenScreen() throws Exception
    {
        Account me = newAccount("Pia Push");
        Account other = newAccount("Rolf Writes");
        String group = groupWith(other, "Harbour Crew", me);
        register(me);
        String conversation = conversation(other, me);

        message(other, conversation, "Are you coming?");
        deliver(lastPush(me, "Flier.Conversation.Message.Added"));
        assertNotified("New Message", "Rolf Writes: Are you coming?");
        event(other, group, "Summer party");
        deliver(lastPush(me, "Flier.Group.Calendar.Event.Added"));
        assertNotified("New event", "Harbour Crew: Summer party");

        MainHolder main = openMain(me);
        message(other, conversation, "Bring a cake");
        deliver(lastPush(me, "Flier.Conversation.Message.Added"));
        waitFor(() -> shows(main, "New message was received.\nRolf Writes: Bring a cake"));
        TextView badge = main.findViewById(R.id.act_home_messages_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        assertEquals(2, notifications().size());
    }

    @Test
    public void postPushNotifiesAndMarksHeadlinesBadge() throws Exception
    {
        Account me = newAccount("Siri Feed");
        Account other = newAccount("Tor Poster");
        groupWith(other, "Harbour Crew", me);
        register(me);
        MainHolder main = openMain(me);
        View badge = main.findViewById(R.id.act_home_headlines_badge);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        String id = post(other, "Selling two kayaks");
        deliver(lastPush(me, "Flier.Post.Created"));
        assertNotified("New headline", "Tor Poster: Selling two kayaks");
        waitFor(() -> StorePosts.getInstance().getPosts().getData().stream().anyMatch(p -> p.getId().equals(id)));
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineShowsBannerAndOnlineHidesIt() throws Exception
    {
        Account me = newAccount("Uma Offline");
        MainHolder main = openMain(me);
        ActivityController<?> screen = shown.get(shown.size() - 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkChanges(cm, null);
        assertEquals(View.VISIBLE, banner(main).getVisibility());
        assertEquals("No network connection.", banner(main).getText().toString());

        networkChanges(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(View.GONE, banner(main).getVisibility());
        // Back on the screen, the app checks the connection again and finds it.
        screen.pause().resume();
        assertEquals(View.GONE, banner(main).getVisibility());
    }

    /** Plays the system: the active network changes, the change is broadcast and the services it starts run. */
    private void networkChanges(ConnectivityManager cm, NetworkInfo active)
    {
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (NetworkService.class.getName().equals(started.getComponent().getClassName()))
                Robolectric.buildIntentService(NetworkService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView banner(MainHolder main)
    {
        return (TextView) main.getWindow().getDecorView().findViewWithTag("900");
    }

    private <T extends android.app.Activity> ActivityController<T> show(ActivityController<T> screen)
    {
        shown.add(screen.setup());
        return screen;
    }

    /** Starts the app with the account's tokens, as Login hands on to MainHolder. */
    private MainHolder openMain(Account account)
    {
        storeTokens(account);
        Login login = show(Robolectric.buildActivity(Login.class)).get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainHolder.class.getName(), next.getComponent().getClassName());
        MainHolder main = show(Robolectric.buildActivity(MainHolder.class, next)).get();
        waitFor(() -> StoreUser.getInstance().getUser() != null && account.id.equals(StoreUser.getInstance().getUser().getId()));
        settle();
        return main;
    }

    /** Logged in and registered for pushes, through the app's own registration service. */
    private void register(Account account)
    {
        storeTokens(account);
        Robolectric.buildIntentService(FlierGcmRegistration.class, new Intent(app, FlierGcmRegistration.class)).create().handleIntent();
        waitFor(() -> !LocalOperations.getEndpointHash(app).isEmpty());
    }

    /** Plays the system: runs the service of this class that the app started. */
    private void runService(Class<? extends IntentService> type)
    {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (type.getName().equals(started.getComponent().getClassName()))
            {
                Robolectric.buildIntentService(type, started).create().handleIntent();
                return;
            }
        fail(type.getSimpleName() + " was not started");
    }

    /** Plays the push service: hands the message to the app's listener service. */
    private void deliver(Map<String, String> data)
    {
        Intent intent = new Intent(app, GcmIntentService.class).putExtra("from", FlierGcmRegistration.getSenderId());
        for (Map.Entry<String, String> e : data.entrySet())
            intent.putExtra(e.getKey(), e.getValue());
        Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
        settle();
    }

    private static Map<String, String> lastPush(Account to, String type)
    {
        List<Map<String, String>> pushes = server.pushesFor(to.id);
        for (int i = pushes.size() - 1; i >= 0; i--)
            if (type.equals(pushes.get(i).get("type")))
                return pushes.get(i);
        throw new AssertionError("no " + type + " push in " + pushes);
    }

    private List<Notification> notifications()
    {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A notification with this title and text is shown, with the app's notification sound. */
    private void assertNotified(String title, String text)
    {
        waitFor(() -> notifications().stream().anyMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        for (Notification n : notifications())
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
            {
                assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
                assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification), n.sound);
            }
    }

    /** Whether a text view on the screen shows this text. */
    private static boolean shows(MainHolder main, String text)
    {
        List<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }


    private static String post(Account as, String message) throws Exception
    {
        JsonObject body = new JsonObject();
        body.addProperty("type", "celebratingPost");
        body.addProperty("message", message);
        return call(as, "POST", "/posts", body).get("id").getAsString();
    }

    private static String conversation(Account from, Account to) throws Exception
    {
        JsonObject body = new JsonObject();
        JsonArray participants = new JsonArray();
        participants.add(to.id);
        body.add("participants", participants);
        return call(from, "POST", "/conversations", body).get("id").getAsString();
    }

    private static void message(Account from, String conversation, String text) throws Exception
    {
        JsonObject body = new JsonObject();
        body.addProperty("body", text);
        call(from, "POST", "/conversations/" + conversation + "/messages", body);
    }

    private static void event(Account admin, String group, String name) throws Exception
    {
        long now = System.currentTimeMillis() / 1000;
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("startDate", now + 86400);
        body.addProperty("endDate", now + 90000);
        call(admin, "POST", "/groups/" + group + "/calendar/events", body);
    }
}
