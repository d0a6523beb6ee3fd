/*
 * End-to-end tests of the connections screen, run under Robolectric against a live server reached
 * through the FlierTestCase helpers. Each test first calls connect to make two accounts joined
 * through a group, which sets the shared fields me, other and groupId. It then drives the app from
 * Login into MainHolder and on into the activities a tap starts. It checks both what the views
 * show and what the server's REST endpoints return afterwards. Screens started for a result are
 * built by hand from the recorded intent, and their result is fed back through returnResult, so
 * each step depends on the step before it.
 */
package io.flier.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.flier.imported.FloatLabel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import io.flier.FlierTestCase;
import io.flier.activities.ConnectionNote;
import io.flier.activities.Introduce;
import io.flier.activities.IntroductionDone;
import io.flier.activities.Login;
import io.flier.activities.RecordMessage;
import io.flier.activities.SelectedShareHistory;
import io.flier.activities.ShareHistory;
import io.flier.activities.SingleConnectionHolder;
import io.flier.activities.popup.OnBehalf;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.fragments.connections.ConnectionsContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connections, introductions and leads. */
public class ConnectionJobsTest extends FlierTestCase
{
    /**
     * Set only by connect; start, contactOnServer, givePhones and introduced read them, so each
     * test must call connect before any of these helpers.
     */
    private Account me, other;
    private String groupId;

    /** Me and another user, connected through a group that I made and the other joined by invite. */
    private void connect(String myName, String otherName) throws Exception
    {
        me = newAccount(myName);
        other = newAccount(otherName);
        // The id of the group both accounts share; the group-flier and browse tests build on it.
        groupId = groupWith(me, myName + " group", other);
    }

    /** The app started as a login leaves it: the connections tab, once its list and the user are in. */
    private MainHolder start(Account account, int rows)
    {
        storeTokens(account);
        // next both builds MainHolder and clears the queue of started activities, so later calls
        // to getNextStartedActivity see only what the test itself caused.
        MainHolder main = next(MainHolder.class, Robolectric.buildActivity(Login.class).setup().get());
        // The checks are joined with && so list(main) and getAdapter run only once the fragment
        // and the RecyclerView exist; otherwise an early poll would throw a NullPointerException
        // instead of simply returning false.
        waitFor(() -> container(main) != null && list(main) != null && list(main).getAdapter().getItemCount() == rows
                && account.name.equals(text(main, R.id.frag_ccontainer_user_tv_name)));
        return main;
    }

    /**
     * The activity that `from` started, built and set up; what the test saw started before is
     * forgotten (the system keeps one queue of started activities for all screens).
     */
    private static <T extends Activity> T next(Class<T> type, Activity from)
    {
        // Taken from the queue first, before the loop below empties it.
        T next = started(type, from);
        // The loop has an empty body: each test of the condition pops one entry. Because ||
        // short-circuits, the for-result queue is polled only once the plain queue returns null,
        // and the loop ends when both are empty.
        while (shadowOf(from).getNextStartedActivity() != null || shadowOf(from).getNextStartedActivityForResult() != null)
            ;
        return next;
    }
    private static ConnectionsContainer container(MainHolder main)
    {
        // Returns null until the fragment manager has added the container, which start relies on
        // while it waits.
        return (ConnectionsContainer) main.getSupportFragmentManager().findFragmentByTag(ConnectionsContainer.ID_FRAG_CONNECTION_CONTAINER);
    }

    private static RecyclerView list(MainHolder main)
    {
        return (RecyclerView) main.findViewById(R.id.frag_cons_recyclerview);
    }

    private static View row(MainHolder main, int position)
    {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must wait for the list to fill before calling this, or it throws a NullPointerException.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id)
    {
        View view = root.findViewById(id);
        // A FloatLabel is read through its inner EditText and anything else is cast to TextView,
        // so an id of another view type throws ClassCastException, and an id that is not found
        // throws NullPointerException.
        return (view instanceof FloatLabel ? ((FloatLabel) view).getEditText() : (TextView) view).getText().toString();
    }

    private static String text(Activity screen, int id)
    {
        // The decor view lets the same lookup cover every view in the activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Picks the item of the options list that the screen shows last. */
    private static void pickOption(int position)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed; both the position and the id are given the same value, so
        // pickOption(1) clicks the second entry.
        dialog.getListView().performItemClick(null, position, position);
        settle();
    }

    /** Hands the activity the result that the one it started for a result finished with. */
    private static void returnResult(Activity to, Intent started, Activity finished)
    {
        // Fails at once when the screen has not finished, which catches a save or delete that did
        // not complete before its result is delivered.
        assertTrue(finished.isFinishing());
        // The result code and data come from the finished screen's shadow, as the system would
        // hand them back to onActivityResult.
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The other user's contact data as I see it on the server. */
    private JsonObject contactOnServer() throws Exception
    {
        // The contacts list is read from my side, so flags such as favorite and note are mine
        // about the other user.
        for (com.google.gson.JsonElement c : call(me, "GET", "/contacts", null).getAsJsonArray("contacts"))
            if (other.id.equals(c.getAsJsonObject().get("id").getAsString()))
                return c.getAsJsonObject();
        // Reached only when the other user is not among my contacts.
        throw new AssertionError("no contact " + other.id);
    }

    /** The other user's personal flier, with a mobile, direct and office phone on its details. */
    private String givePhones() throws Exception
    {
        // Reads the other user's own flier, including the id of its details content, which the PUT
        // below overwrites.
        JsonObject flier = call(other, "GET", "/users/me", null).getAsJsonObject("flier");
        JsonObject phones = new JsonObject();
        phones.addProperty("mobile", "+4511111111");
        phones.addProperty("direct", "+4522222222");
        phones.addProperty("office", "+4533333333");
        JsonObject details = new JsonObject();
        details.add("phones", phones);
        details.addProperty("email", other.email);
        // The PUT body replaces the whole details object, so the email is sent again along with
        // the three phone numbers.
        call(other, "PUT", "/fliers/" + flier.get("id").getAsString() + "/content/"
                + flier.getAsJsonObject("details").get("id").getAsString(), details);
        // Callers compare this id with the URL the connection's web view loads.
        return flier.get("id").getAsString();
    }

    /**
     * Opens the connection at this row of the list: its holder, built as the app starts it. The
     * flier's web view animates its loader until the page is in, so the frames are stepped by hand
     * while the web engine's part is played: it reports the page as loaded.
     */
    private SingleConnectionHolder open(MainHolder main, int position)
    {
        // The tap goes to the swipe layout's surface view, the part of the row that is not a swipe
        // action.
        click(((SwipeLayout) row(main, position).findViewById(R.id.row_connection_swipelayout)).getSurfaceView());
        // With the choreographer paused, frames run only when the main looper is idled by hand, so
        // the looping loader animation cannot keep the looper busy indefinitely.
        ShadowChoreographer.setPaused(true);
        SingleConnectionHolder holder;
        try
        {
            holder = next(SingleConnectionHolder.class, main);
            // 200 ms of looper time lets the holder lay out and start loading the flier page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            WebView web = (WebView) holder.findViewById(R.id.frag_single_con_webview_webview);
            // Robolectric's web view loads nothing, so onPageFinished is called by hand, and only
            // when a URL was requested.
            if (shadowOf(web).getLastLoadedUrl() != null)
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            // The loader has stopped: the frames still due run, so the main thread is free again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally
        {
            // Inside finally because the paused flag is static shadow state; if it stayed set
            // after a failure, later tests would not draw frames on their own.
            ShadowChoreographer.setPaused(false);
        }
        // The choreographer is running again, so this idle lets the frames and callbacks still
        // waiting catch up before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        return holder;
    }

    @Test
    public void browseAndSearchConnectionsAndGroups() throws Exception
    {
        connect("Ann Browse", "Bob Browse");
        MainHolder main = start(me, 1);
        // The groups list sits in the same container as the connections list, so both are filtered
        // by one search field.
        RecyclerView groups = (RecyclerView) main.findViewById(R.id.frag_groups_recycler);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        assertEquals("Ann Browse", text(main, R.id.frag_ccontainer_user_tv_name));
        assertEquals("Bob Browse", text(row(main, 0), R.id.row_connection_tv_name));

        click(main.findViewById(R.id.frag_ccontainer_tv_search));
        EditText search = (EditText) main.findViewById(R.id.frag_ccontainer_et_searchinput);
        // A term that matches nothing empties both lists.
        search.setText("nobody");
        settle();
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertEquals(0, groups.getAdapter().getItemCount());
        // The search ignores case: "ann browse GROUP" matches the group named "Ann Browse group",
        // and the list still holds Bob's row.
        search.setText("ann browse GROUP");
        settle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(1, groups.getAdapter().getItemCount());
        // The cross clears the text first, then leaves the search.
        click(main.findViewById(R.id.frag_ccontainer_iv_cross));
        assertEquals("", search.getText().toString());
        click(main.findViewById(R.id.frag_ccontainer_iv_cross));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_ccontainer_user_view).getVisibility());

        // A third user joins the group: a pull to refresh brings them in.
        joinByInvite(me, newAccount("Cid Browse"), groupId);
        // The refresh listener is read from the private mListener field of the support library's
        // SwipeRefreshLayout and called directly, which stands in for a pull gesture; if that
        // field were renamed, getField would fail.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.frag_cons_swipelayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        click(main.findViewById(R.id.frag_ccontainer_tv_left));
        assertEquals("Groups", text(main, R.id.frag_ccontainer_title));
    }

    @Test
    public void pullToRefreshOfflineSaysSo() throws Exception
    {
        connect("Ann Offline", "Bob Offline");
        MainHolder main = start(me, 1);
        // With no active network info the device counts as offline.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.frag_cons_swipelayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The listener must both show the toast and stop the spinner without calling the server.
        assertEquals("No network connected", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void markConnectionAsFavouriteAndBack() throws Exception
    {
        connect("Ann Star", "Bob Star");
        MainHolder main = start(me, 1);
        // The first action button shown under the swiped row; the star on the row and the favorite
        // flag on the server both have to follow.
        click(row(main, 0).findViewById(R.id.example_row_b_action_1));
        waitFor(() -> row(main, 0).findViewById(R.id.row_connection_iv_star).getVisibility() == View.VISIBLE);
        // The server flag is checked separately from the star because the star could update before
        // the request completes.
        waitFor(() -> call0(() -> contactOnServer().get("favorite").getAsBoolean()));

        // And back, from the connection's own screen.
        SingleConnectionHolder holder = open(main, 0);
        // The same star button on the connection's own screen toggles the flag back to false.
        click(holder.findViewById(R.id.act_single_con_favorite));
        waitFor(() -> call0(() -> !contactOnServer().get("favorite").getAsBoolean()));
    }

    /**
     * A condition that may throw a checked exception, unlike the lambdas passed to waitFor in this
     * file.
     */
    private interface Check
    {
        boolean get() throws Exception;
    }

    /**
     * Wraps a server call for use in a waitFor condition; any exception becomes an AssertionError
     * with the cause kept, so the test fails instead of retrying.
     */
    private static boolean call0(Check check)
    {
        try
        {
            return check.get();
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void viewConnectionDetailsAndReachThem() throws Exception
    {
        connect("Ann View", "Bob View");
        // Must run before start so that the connection's details already hold the three phones
        // when the holder loads them.
        String flierId = givePhones();
        MainHolder main = start(me, 1);
        SingleConnectionHolder holder = open(main, 0);
        WebView web = (WebView) holder.findViewById(R.id.frag_single_con_webview_webview);
        // The flier page is identified by its id in the URL that the web view was asked to load.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(flierId));

        click(holder.findViewById(R.id.act_single_con_details));
        // The details button pages the view pager to index 1.
        assertEquals(1, ((ViewPager) holder.findViewById(R.id.act_single_con_viewpager)).getCurrentItem());
        assertEquals("Ann View group", text(holder, R.id.frag_s_con_tv_sharedgroups));
        for (int id : new int[]{R.id.frag_s_con_fl_mobile, R.id.frag_s_con_fl_direct, R.id.frag_s_con_fl_office})
            assertEquals(View.VISIBLE, holder.findViewById(id).getVisibility());
        // The direct number appears in its own field, which shows the phones are not mixed up
        // between fields.
        assertEquals("+4522222222", text(holder, R.id.frag_s_con_fl_direct));

        click(((FloatLabel) holder.findViewById(R.id.frag_s_con_fl_mobile)).getEditText());
        // In the phone's options dialog, entry 0 starts a dial intent and entry 1 starts an SMS,
        // as the asserts below show.
        pickOption(0);
        Intent dial = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4511111111", dial.getDataString());
        click(((FloatLabel) holder.findViewById(R.id.frag_s_con_fl_office)).getEditText());
        // Entry 1 on the office phone gives an sms: URI with that number.
        pickOption(1);
        assertEquals("sms:+4533333333", shadowOf(holder).getNextStartedActivity().getDataString());
        click(((FloatLabel) holder.findViewById(R.id.frag_s_con_fl_email)).getEditText());
        pickOption(0);
        // The started intent carries the mail intent in its EXTRA_INTENT extra, so the send action
        // and address are read from the inner one.
        Intent mail = shadowOf(holder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(other.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Opens the note screen from the connection's details, writes the text and saves it. */
    private void saveNote(SingleConnectionHolder holder, String note)
    {
        click(((FloatLabel) holder.findViewById(R.id.frag_s_con_tv_note)).getEditText());
        // The note screen is started for a result; its intent, extras included, is taken from the
        // holder's queue.
        Intent started = shadowOf(holder).getNextStartedActivityForResult().intent;
        // Built from that intent so the note screen gets the same extras the holder gave it.
        ConnectionNote screen = Robolectric.buildActivity(ConnectionNote.class, started).setup().get();
        FloatLabel field = (FloatLabel) screen.findViewById(R.id.frag_c_note_tv_note);
        field.getEditText().setText(note);
        click(screen.findViewById(R.id.frag_c_note_save));
        // The save goes to the server before the screen finishes, so the wait also covers the
        // request.
        waitFor(screen::isFinishing);
        // Feeding the result back is what makes the holder refresh the note field, which the test
        // then reads.
        returnResult(holder, started, screen);
    }

    @Test
    public void writeEditAndDeleteNote() throws Exception
    {
        connect("Ann Note", "Bob Note");
        MainHolder main = start(me, 1);
        SingleConnectionHolder holder = open(main, 0);
        click(holder.findViewById(R.id.act_single_con_details));

        // The first save creates the note and the second overwrites it, and each is checked on the
        // server.
        saveNote(holder, "Met at the fair");
        assertEquals("Met at the fair", contactOnServer().get("note").getAsString());
        assertEquals("Met at the fair", text(holder, R.id.frag_s_con_tv_note));
        // By this point the holder has the earlier note, so the note screen opens in its edit
        // mode.
        saveNote(holder, "Met at the fair, call in May");
        assertEquals("Met at the fair, call in May", contactOnServer().get("note").getAsString());

        click(((FloatLabel) holder.findViewById(R.id.frag_s_con_tv_note)).getEditText());
        Intent started = shadowOf(holder).getNextStartedActivityForResult().intent;
        ConnectionNote screen = Robolectric.buildActivity(ConnectionNote.class, started).setup().get();
        assertEquals("Edit note", text(screen, R.id.frag_c_note_tv_header));
        // There is no wait before returnResult, so the delete must finish the screen at once;
        // returnResult asserts that it has.
        click(screen.findViewById(R.id.frag_c_note_delete));
        // The server call may still be running, so both checks below poll instead of asserting
        // once.
        returnResult(holder, started, screen);
        waitFor(() -> call0(() -> contactOnServer().get("note").getAsString().isEmpty()));
        waitFor(() -> text(holder, R.id.frag_s_con_tv_note).isEmpty());
    }

    /** Types the receiver into the introduction screen and sends it. */
    private static void send(Introduce intro, String name, String address)
    {
        ((EditText) intro.findViewById(R.id.a_intro_et_name)).setText(name);
        ((EditText) intro.findViewById(R.id.a_intro_et_input)).setText(address);
        // Lets work queued by the two text changes run before the send button reads the fields.
        settle();
        click(intro.findViewById(R.id.a_intro_btn_send));
    }

    /** The share posts of this flier on the server, as the given account sees them. */
    private static JsonArray sharePosts(Account as, String flierId) throws Exception
    {
        return call(as, "GET", "/posts/fliers/" + flierId, null).getAsJsonArray("posts");
    }

    private static boolean pushed(Account to, String type)
    {
        // True on the first push of this type recorded for the user; false when none is.
        for (Map<String, String> push : server.pushesFor(to.id))
            if (type.equals(push.get("type")))
                return true;
        // Reached when no push, or none of the given type, was recorded.
        return false;
    }

    /** Waits for the mail or SMS app that the introduction opens, and returns its intent. */
    private static Intent mailOrSmsApp(Introduce intro)
    {
        // A one-element array, because the lambda cannot assign a local variable of the enclosing
        // method.
        Intent[] app = new Intent[1];
        // Peek first so that a poll with nothing queued does not consume anything; once an entry
        // is there, get removes it and keeps its intent, which ends the wait.
        waitFor(() -> (app[0] = shadowOf(intro).peekNextStartedActivityForResult() == null ? null
                : shadowOf(intro).getNextStartedActivityForResult().intent) != null);
        return app[0];
    }

    @Test
    public void introduceConnectionOnBehalfOfAGroup() throws Exception
    {
        connect("Ann Intro", "Bob Intro");
        // A second shared group is what makes the app ask on whose behalf the introduction is
        // sent.
        String second = groupWith(me, "Second intro group", other);
        Account dan = newAccount("Dan Intro");
        String flierId = call(other, "GET", "/users/me", null).getAsJsonObject("flier").get("id").getAsString();
        MainHolder main = start(me, 1);

        click(row(main, 0).findViewById(R.id.row_connection_iv_flier));
        Introduce intro = next(Introduce.class, main);
        assertEquals("Introduce Bob Intro to", text(intro, R.id.a_intro_tv_text));
        // Both fields are needed: nothing starts without them.
        click(intro.findViewById(R.id.a_intro_btn_send));
        // Still nothing queued: with empty fields the send button starts no screen.
        assertEquals(null, shadowOf(intro).peekNextStartedActivityForResult());

        send(intro, "Dan Intro", dan.email);
        // Bob shares two groups with me: OnBehalf asks for which one.
        Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
        // The picker is built from the recorded intent, so it lists the groups passed to it.
        OnBehalf behalf = Robolectric.buildActivity(OnBehalf.class, pick).setup().get();
        RecyclerView groups = (RecyclerView) behalf.findViewById(R.id.pop_onbehalf_recv_contentlist);
        assertEquals(2, groups.getAdapter().getItemCount());
        // Picks the second group, which the mail body must then name as the supplier.
        tap(groups, 1);
        returnResult(intro, pick, behalf);

        Intent mail = mailOrSmsApp(intro);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(dan.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body has to name both the receiver and the group that was picked.
        assertTrue(body, body.contains("Dan Intro") && body.contains("supplied by Second intro group"));
        // The link in the mail is the server's short link.
        assertTrue(body, body.contains(System.getProperty("io.flier.server") + "/u/"));

        // The share post is recorded on Bob's flier, so it is read as Bob.
        waitFor(() -> call0(() -> sharePosts(other, flierId).size() == 1));
        JsonObject receiver = sharePosts(other, flierId).get(0).getAsJsonObject().getAsJsonObject("receiver");
        assertEquals(dan.email, receiver.get("email").getAsString());
        // Dan already has an account, so the receiver is linked to his user id as well as his
        // email.
        assertEquals(dan.id, receiver.get("userId").getAsString());
        // Bob gets a push for the new post.
        assertTrue(pushed(other, "Flier.Post.Created"));

        // Back from the mail app, the referral details come up.
        settle();
        // Simulates coming back from the mail app with RESULT_OK.
        shadowOf(intro).receiveResult(mail, Activity.RESULT_OK, null);
        assertNotNull(next(IntroductionDone.class, intro));
    }

    @Test
    public void introductionToAPhoneNeedsMoreThanFourDigits() throws Exception
    {
        connect("Ann Phone", "Bob Phone");
        MainHolder main = start(me, 1);
        click(row(main, 0).findViewById(R.id.row_connection_iv_flier));
        Introduce intro = next(Introduce.class, main);
        // "1234" is exactly four digits, so the introduction is not sent and nothing is started.
        send(intro, "Eve", "1234");
        settle();
        assertEquals(null, shadowOf(intro).peekNextStartedActivityForResult());

        // A full number passes and opens the SMS app with an sms: URI.
        send(intro, "Eve", "+4512345678");
        Intent sms = mailOrSmsApp(intro);
        assertEquals("sms:+4512345678", sms.getDataString());
        // The SMS text carries the same kind of short link that the mail body does.
        assertTrue(sms.getStringExtra("sms_body").contains(System.getProperty("io.flier.server") + "/u/"));
    }

    @Test
    public void sendOwnFlierWithShortLink() throws Exception
    {
        connect("Ann Own", "Bob Own");
        String myFlier = call(me, "GET", "/users/me", null).getAsJsonObject("flier").get("id").getAsString();
        MainHolder main = start(me, 1);
        click(main.findViewById(R.id.frag_ccontainer_user_iv_flier));
        Introduce intro = next(Introduce.class, main);
        assertEquals("Send your flier to", text(intro, R.id.a_intro_tv_text));
        send(intro, "Fay", "fay@example.com");
        Intent mail = mailOrSmsApp(intro);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // With (?s) the dots also match line breaks, so the whole body is replaced by the one
        // captured link. For a body "Hi SERVER/u/ab12 bye" the result is "SERVER/u/ab12"; if
        // nothing matches, the body comes back unchanged.
        String shortLink = body.replaceAll("(?s).*(" + java.util.regex.Pattern.quote(System.getProperty("io.flier.server")) + "/u/\\w+).*", "$1");
        // Fails when the pattern did not match, since the body is then returned whole.
        assertTrue(body, shortLink.startsWith("http"));
        // The short link leads to my flier.
        okhttp3.Response res = new okhttp3.OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new okhttp3.Request.Builder().url(shortLink).build()).execute();
        // Redirects are not followed, so the server's own 302 and its Location header are checked
        // directly.
        assertEquals(302, res.code());
        assertTrue(res.header("Location").contains(myFlier));
        // This is my own flier, so the share post is recorded on it and read as me.
        waitFor(() -> call0(() -> sharePosts(me, myFlier).size() == 1));
        assertEquals("Fay", sharePosts(me, myFlier).get(0).getAsJsonObject().getAsJsonObject("receiver").get("name").getAsString());
    }

    @Test
    public void sendGroupFlier() throws Exception
    {
        connect("Ann GroupFlier", "Bob GroupFlier");
        JsonObject name = new JsonObject();
        name.addProperty("name", "Our offer");
        // The new group flier is created before start so that it is loaded with the list.
        String groupFlier = call(me, "POST", "/groups/" + groupId + "/fliers", name).get("id").getAsString();
        // Two rows: the group flier at position 0 and Bob below it.
        MainHolder main = start(me, 2);
        assertEquals("Our offer", text(row(main, 0), R.id.row_connection_tv_name));
        click(row(main, 0).findViewById(R.id.row_connection_iv_flier));
        Introduce intro = next(Introduce.class, main);
        assertEquals("Send Our offer to", text(intro, R.id.a_intro_tv_text));
        send(intro, "Gus", "gus@example.com");
        Intent mail = mailOrSmsApp(intro);
        // The mail subject is the name of the flier being sent.
        assertEquals("Our offer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        waitFor(() -> call0(() -> sharePosts(me, groupFlier).size() == 1));
    }

    /** Introduces Bob to Dan by mail and returns the referral details screen that follows. */
    private IntroductionDone introduced(String flierId) throws Exception
    {
        MainHolder main = start(me, 1);
        click(row(main, 0).findViewById(R.id.row_connection_iv_flier));
        Introduce intro = next(Introduce.class, main);
        send(intro, "Dan Done", "dan.done@example.com");
        Intent mail = mailOrSmsApp(intro);
        // Waits for the server to record the share before returning from the mail app.
        waitFor(() -> call0(() -> sharePosts(other, flierId).size() == 1));
        settle();
        // An OK result from the mail app is what starts IntroductionDone, which next builds and
        // returns.
        shadowOf(intro).receiveResult(mail, Activity.RESULT_OK, null);
        return next(IntroductionDone.class, intro);
    }

    @Test
    public void referralDetailsAfterIntroduction() throws Exception
    {
        connect("Ann Done", "Bob Done");
        String flierId = call(other, "GET", "/users/me", null).getAsJsonObject("flier").get("id").getAsString();
        IntroductionDone done = introduced(flierId);
        assertEquals("Give Bob more details.", text(done, R.id.act_ref_details_header));

        // A photo: the picker hands back a picture, the crop writes its result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The permissions were granted before the tap, so the image picker opens without a
        // permission request.
        click(done.findViewById(R.id.act_ref_details_tv_image));
        // photoPicked hands back a picture and cropped feeds the crop result; only after that does
        // the image row show.
        cropped(done, photoPicked(done));
        waitFor(() -> done.findViewById(R.id.act_ref_details_ll_image_file).getVisibility() == View.VISIBLE);

        ((EditText) done.findViewById(R.id.act_ref_details_company)).setText("Dan's Bakery");
        ((EditText) done.findViewById(R.id.act_ref_details_note)).setText("Needs a website");
        click(done.findViewById(R.id.act_ref_details_send));
        waitFor(done::isFinishing);
        JsonObject post = sharePosts(other, flierId).get(0).getAsJsonObject();
        // The post's leadRating must be 50 once the details are sent.
        assertEquals(50, post.get("leadRating").getAsInt());
        assertEquals("Dan's Bakery", post.getAsJsonObject("receiver").get("worksFor").getAsString());
        assertEquals("Needs a website", post.getAsJsonObject("receiver").get("note").getAsString());
        // The cropped photo is stored as a single file on the post.
        assertEquals(1, post.getAsJsonArray("files").size());
    }

    @Test
    public void recordVoiceMessageAndSendIt() throws Exception
    {
        connect("Ann Voice", "Bob Voice");
        String flierId = call(other, "GET", "/users/me", null).getAsJsonObject("flier").get("id").getAsString();
        IntroductionDone done = introduced(flierId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // The microphone hears a 440 Hz tone, paced as it would come in.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
        {
            // Kept across reads, so the sine wave continues from where the previous buffer ended.
            int n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
            {
                // Each sample is 8000·sin(2π·440·n/44100): a 440 Hz tone at 44100 samples per
                // second. At n = 25 the angle is about 1.567 rad, so the sample is close to its
                // peak of 8000.
                for (int i = 0; i < size; i++, n++)
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 44100.0));
                // Sleeps for the length of the buffer in milliseconds, rounded down: 1024 samples
                // take 1024000/44100 = 23 ms.
                SystemClock.sleep(size * 1000L / 44100);
                return size;
            }
        });

        click(done.findViewById(R.id.act_ref_details_tv_sound));
        Intent started = shadowOf(done).getNextStartedActivityForResult().intent;
        RecordMessage record = Robolectric.buildActivity(RecordMessage.class, started).setup().get();
        assertEquals("Notify Bob", text(record, R.id.a_recmsg_header));
        // Attach with nothing recorded does nothing.
        click(record.findViewById(R.id.a_recmsg_ll_send));
        assertFalse(record.isFinishing());

        click(record.findViewById(R.id.a_recmsg_iv_action));
        View wave = record.findViewById(R.id.a_recmsg_visualizer);
        assertEquals(View.VISIBLE, wave.getVisibility());
        // fftData on the visualizer becomes non-null once recorded sound has reached it, so
        // recording is under way when the second tap stops it.
        waitFor(() -> ReflectionHelpers.getField(wave, "fftData") != null);
        click(record.findViewById(R.id.a_recmsg_iv_action));
        // Reset discards the take: Attach then does nothing until a new one is made.
        click(record.findViewById(R.id.a_recmsg_ll_reset));
        click(record.findViewById(R.id.a_recmsg_ll_send));
        assertFalse(record.isFinishing());
        // Cleared by hand so that the next wait sees data from the new take and not from the
        // discarded one.
        ReflectionHelpers.setField(wave, "fftData", null);
        click(record.findViewById(R.id.a_recmsg_iv_action));
        waitFor(() -> ReflectionHelpers.getField(wave, "fftData") != null);
        click(record.findViewById(R.id.a_recmsg_iv_action));
        File wav = new File(android.os.Environment.getExternalStorageDirectory(), "ReferralRecording.wav");
        // 44 bytes is the size of a canonical WAV header, so the file must hold more than 1000
        // bytes of samples.
        assertTrue(wav.length() > 44 + 1000);

        click(record.findViewById(R.id.a_recmsg_ll_send));
        // Attach finishes the recorder with the recording as its result, which the details screen
        // then shows.
        returnResult(done, started, record);
        waitFor(() -> done.findViewById(R.id.act_ref_details_ll_sound_file).getVisibility() == View.VISIBLE);
        click(done.findViewById(R.id.act_ref_details_send));
        waitFor(done::isFinishing);
        JsonArray files = sharePosts(other, flierId).get(0).getAsJsonObject().getAsJsonArray("files");
        assertEquals(1, files.size());
        assertEquals("audio/wav", files.get(0).getAsJsonObject().get("encodingFormat").getAsString());
        // The source is static shadow state, so it is cleared here to keep it out of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void shareHistoryEditAndSaveLead() throws Exception
    {
        connect("Ann Lead", "Bob Lead");
        // Bob sends my flier to Hal: a lead of mine.
        JsonObject flier = call(me, "GET", "/users/me", null).getAsJsonObject("flier");
        JsonObject receiver = new JsonObject();
        receiver.addProperty("name", "Hal Lead");
        receiver.addProperty("email", "hal@example.com");
        JsonObject post = new JsonObject();
        post.addProperty("type", "shareFlierPost");
        post.addProperty("flierId", flier.get("id").getAsString());
        post.add("receiver", receiver);
        // A share post by Bob on my flier makes Hal a new lead of mine.
        call(other, "POST", "/posts", post);

        MainHolder main = start(me, 1);
        waitFor(() -> main.findViewById(R.id.frag_ccontainer_user_btn_new_leads).getVisibility() == View.VISIBLE);
        // The button text includes the number of unseen leads.
        assertEquals("NEW LEADS (1)", text(main, R.id.frag_ccontainer_user_btn_new_leads));
        click(main.findViewById(R.id.frag_ccontainer_user_btn_new_leads));
        ShareHistory history = next(ShareHistory.class, main);
        RecyclerView leads = (RecyclerView) history.findViewById(R.id.act_share_history_recyclerview);
        waitFor(() -> leads.getAdapter().getItemCount() == 1);
        settle();
        tap(leads, 0);
        SelectedShareHistory lead = next(SelectedShareHistory.class, history);
        assertEquals("Hal Lead", text(lead, R.id.act_share_history_fl_name));
        // Opening the lead marks it seen on the server.
        String postId = sharePosts(me, flier.get("id").getAsString()).get(0).getAsJsonObject().get("id").getAsString();
        // Polled because marking the lead seen is a separate request made when the screen opens.
        waitFor(() -> call0(() -> call(me, "GET", "/posts/" + postId, null).has("lastSeen")));

        ((FloatLabel) lead.findViewById(R.id.act_share_history_fl_name)).getEditText().setText("");
        // Saving with an empty name must leave the server's name as it was.
        click(lead.findViewById(R.id.act_share_history_sel_post_iv_save));
        // Asserted at once without a wait, since no change is expected.
        assertEquals("Hal Lead", call(me, "GET", "/posts/" + postId, null).getAsJsonObject("receiver").get("name").getAsString());

        ((FloatLabel) lead.findViewById(R.id.act_share_history_fl_name)).getEditText().setText("Hal Leadson");
        ((FloatLabel) lead.findViewById(R.id.act_share_history_fl_worksfor)).getEditText().setText("Hal's Garage");
        click(lead.findViewById(R.id.act_share_history_sel_post_iv_save));
        // Waits for the new name before checking worksFor, which the same save sent.
        waitFor(() -> call0(() -> "Hal Leadson".equals(call(me, "GET", "/posts/" + postId, null)
                .getAsJsonObject("receiver").get("name").getAsString())));
        settle();
        assertEquals("Hal Leadson", text(lead, R.id.act_share_history_fl_name));
        assertEquals("Hal's Garage", call(me, "GET", "/posts/" + postId, null).getAsJsonObject("receiver").get("worksFor").getAsString());

        // The lead is closed with an outcome; an empty amount counts as 0.
        click(lead.findViewById(R.id.act_share_history_tv_closed));
        ((EditText) lead.findViewById(R.id.act_share_history_outcome_et_outcome_input)).setText("1250.5");
        click(lead.findViewById(R.id.act_share_history_btn_outcome_done));
        // Once the outcome is confirmed, the post's leadDevelopment must read 2.
        waitFor(() -> call0(() -> call(me, "GET", "/posts/" + postId, null).get("leadDevelopment").getAsInt() == 2));
        // The amount is stored as a decimal, compared within 0.001.
        assertEquals(1250.5, call(me, "GET", "/posts/" + postId, null).getAsJsonObject("leadOutcome").get("amount").getAsDouble(), 0.001);
    }
}
