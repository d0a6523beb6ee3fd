/*
 * Robolectric tests for conversations and messages: each builds accounts and a group over the API,
 * logs in through the Login form in messagesTab, drives the Messages tab or the NewMessage screen,
 * and checks the server's JSON. groupId is state shared between helpers, set by group and compared
 * in groupMessageNeedsASubject. conversations, the account version of find, lastBody and display
 * read one account's view of its conversations and turn failures into AssertionError, so they can
 * sit inside waitFor conditions. pick, answer and the ViewGroup version of find work the contact
 * completion field and the text dialogs.
 */
package io.flier.fragments.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import java.time.Duration;

import io.flier.FlierTestCase;
import io.flier.activities.ConversationParticipants;
import io.flier.activities.Login;
import io.flier.activities.NewMessage;
import io.flier.app.NotificationCenter;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.layout.ContactsCompletionView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations and messages. */
public class MessageJobsTest extends FlierTestCase
{
    /**
     * Set by every group call, so it holds the id of the group made last.
     */
    private String groupId;

    @Test
    public void browseConversationsAndMuteOneBySwiping() throws Exception
    {
        Account ann = newAccount("Ann Browse");
        Account bob = newAccount("Bob Browse");
        group(ann, bob);
        // Here cid is a conversation id, made by the other account so that its first message
        // reaches the logged-in one.
        String cid = conversation(bob, "Hi Ann", ann);

        MainHolder main = messagesTab(ann);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.frag_arch_msg_list);
        // The row must exist and show the last message before its names are checked.
        waitFor(() -> list.getChildCount() == 1 && "Hi Ann".equals(text(list.getChildAt(0), R.id.row_conversation_last_msg)));
        assertEquals("Bob Browse", text(list.getChildAt(0), R.id.row_conversation_names));

        ((SwipeLayout) list.getChildAt(0).findViewById(R.id.row_conversation_swipelayout)).open(false);
        click(list.getChildAt(0).findViewById(R.id.row_conversation_back_action_mute));
        // Muting shows on the server as this account's participant display flag turning false.
        waitFor(() -> !display(ann, cid));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.row_conversation_iv_muted).getVisibility());
    }

    /** On a phone of common height, so that the answer shows below the first message. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void newMessageToAConnectionRefusesAnEmptyMessage() throws Exception
    {
        Account ann = newAccount("Ann Writer");
        Account bob = newAccount("Bob Reader");
        group(ann, bob);

        NewMessage screen = newMessageScreen(ann);
        // The header of a conversation not made yet has nothing to show.
        click(screen.findViewById(R.id.act_new_msg_tv_header));
        View send = screen.findViewById(R.id.act_new_msg_send);
        // With no text and no receiver, send starts disabled.
        assertFalse(send.isEnabled());
        click(send);
        settle();
        // The receiving account's listing staying empty shows nothing reached the server.
        assertEquals(0, conversations(bob).size());

        // Without a receiver nothing is sent, and the field takes text again.
        EditText input = (EditText) screen.findViewById(R.id.act_new_msg_input);
        input.setText("Hello");
        click(send);
        settle();
        assertTrue(input.isEnabled());
        assertEquals(0, conversations(bob).size());

        // pick checks that the receiver field gained exactly one entry.
        pick(screen, "Bob");
        input.setText("Hello Bob");
        assertTrue(send.isEnabled());
        click(send);
        waitFor(() -> conversations(bob).size() == 1);
        JsonObject conv = conversations(bob).get(0).getAsJsonObject();
        assertEquals("Hello Bob", conv.getAsJsonObject("lastMessage").get("body").getAsString());
        // Two participants: the sender and the one picked.
        assertEquals(2, conv.getAsJsonArray("participants").size());

        // Bob's answer, announced as the push service does, shows in the conversation just made.
        String cid = conv.get("id").getAsString();
        JsonObject answer = obj("type", "simpleText");
        answer.addProperty("body", "Hi Ann");
        Bundle push = new Bundle();
        push.putString(GcmProperties.General.pType, GcmTypes.MESSAGE_ADDED.getRawValue());
        push.putString(GcmProperties.Conversation.pConversationId, cid);
        // The push carries the type, the conversation id and the id of the message the server just
        // created for the answer.
        push.putString(GcmProperties.Conversation.pMessageId, call(bob, "POST", "/conversations/" + cid + "/messages", answer).get("id").getAsString());
        NotificationCenter.getInstance().setChanged();
        NotificationCenter.getInstance().notifyObservers(push);
        waitFor(() -> shows(screen.findViewById(R.id.act_new_msg_conversation), "Hi Ann"));
    }

    @Test
    public void groupMessageNeedsASubject() throws Exception
    {
        Account ann = newAccount("Ann Group");
        Account bob = newAccount("Bob Group");
        Account cid = newAccount("Cid Group");
        group(ann, bob, cid);

        NewMessage screen = newMessageScreen(ann);
        // Typing Team matches the group, whose name group built as Team followed by the admin's
        // name.
        pick(screen, "Team");
        ((EditText) screen.findViewById(R.id.act_new_msg_input)).setText("Meeting at noon");
        View send = screen.findViewById(R.id.act_new_msg_send);
        click(send);
        settle();
        // Without a subject, a message to a group creates no conversation and the topic field is
        // shown.
        assertEquals(0, conversations(cid).size());

        EditText topic = (EditText) screen.findViewById(R.id.act_new_msg_topic);
        assertEquals(View.VISIBLE, topic.getVisibility());
        topic.setText("Lunch");
        click(send);
        waitFor(() -> conversations(cid).size() == 1);
        JsonObject conv = conversations(cid).get(0).getAsJsonObject();
        assertEquals("Lunch", conv.get("topic").getAsString());
        // groupId, set by group, ties the conversation to that group; its three participants are
        // the admin and both members.
        assertEquals(groupId, conv.get("groupId").getAsString());
        assertEquals(3, conv.getAsJsonArray("participants").size());
        assertEquals("Meeting at noon", conv.getAsJsonObject("lastMessage").get("body").getAsString());
    }

    /** On a phone of common height: Robolectric's default 470 dp leaves this screen's list room for one message. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void openConversationReadReplyMuteRenameAndSeeParticipants() throws Exception
    {
        Account ann = newAccount("Ann Open");
        Account bob = newAccount("Bob Open");
        Account cid = newAccount("Cid Open");
        group(ann, bob, cid);
        // A conversation with both members and then a reply from one of them, so the screen has to
        // show two messages.
        String conv = conversation(ann, "Welcome all", bob, cid);
        message(bob, conv, "Thanks Ann");

        MainHolder main = messagesTab(ann);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.frag_arch_msg_list);
        waitFor(() -> list.getChildCount() == 1);
        // Tapping the front of the row opens NewMessage for the conversation that already exists.
        click(list.getChildAt(0).findViewById(R.id.row_conversation_info_container_front));
        NewMessage screen = started(NewMessage.class, main);
        RecyclerView messages = (RecyclerView) screen.findViewById(R.id.act_new_msg_conversation);
        waitFor(() -> shows(messages, "Thanks Ann") && shows(messages, "Welcome all"));

        ((EditText) screen.findViewById(R.id.act_new_msg_input)).setText("See you there");
        click(screen.findViewById(R.id.act_new_msg_send));
        // The reply is checked through the other participant's view of the last message.
        waitFor(() -> "See you there".equals(lastBody(bob, conv)));

        ((SwitchCompat) screen.findViewById(R.id.act_new_msg_switch_mute_conversation)).setChecked(false);
        waitFor(() -> !display(ann, conv));

        click(screen.findViewById(R.id.act_new_msg_tv_header));
        // Entry 0 of the header menu asks for a subject; the empty answer is refused with a
        // message before the second try renames.
        choose(0);
        answer("");
        assertTrue(shown(screen, "Subject can't be empty."));
        click(screen.findViewById(R.id.act_new_msg_tv_header));
        choose(0);
        answer("Party plans");
        // The other participant has one conversation, so index 0 is this one.
        waitFor(() -> "Party plans".equals(conversations(bob).get(0).getAsJsonObject().get("topic").getAsString()));

        click(screen.findViewById(R.id.act_new_msg_tv_header));
        // Entry 1 opens ConversationParticipants, whose window must show the other two members by
        // name.
        choose(1);
        ConversationParticipants people = started(ConversationParticipants.class, screen);
        settle();
        assertTrue(shows(people.getWindow().getDecorView(), "Bob Open") && shows(people.getWindow().getDecorView(), "Cid Open"));
    }

    /** Ann makes a group and every other account joins it through an invitation. */
    private void group(Account admin, Account... members) throws Exception
    {
        // groupWith returns the new group's id, kept for later comparisons.
        groupId = groupWith(admin, "Team " + admin.name, members);
    }

    /**
     * Creates a conversation as from with the given participants, sends first into it, and returns
     * its id.
     */
    private String conversation(Account from, String first, Account... to) throws Exception
    {
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        for (Account a : to)
            ids.add(a.id);
        body.add("participants", ids);
        String id = call(from, "POST", "/conversations", body).get("id").getAsString();
        message(from, id, first);
        return id;
    }

    private void message(Account from, String conversationId, String text) throws Exception
    {
        JsonObject body = obj("type", "simpleText");
        body.addProperty("body", text);
        call(from, "POST", "/conversations/" + conversationId + "/messages", body);
    }

    private static JsonArray conversations(Account as)
    {
        try
        {
            // Asks for the listing with the query this helper uses and wraps exceptions, so the
            // call fits inside waitFor conditions.
            return call(as, "GET", "/conversations?state=read&include=messages", null).getAsJsonArray("conversations");
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static JsonObject find(Account as, String conversationId)
    {
        // Looks up one conversation in the account's listing; a missing one fails the test.
        for (JsonElement c : conversations(as))
            if (conversationId.equals(c.getAsJsonObject().get("id").getAsString()))
                return c.getAsJsonObject();
        throw new AssertionError("no conversation " + conversationId);
    }

    private static String lastBody(Account as, String conversationId)
    {
        return find(as, conversationId).getAsJsonObject("lastMessage").get("body").getAsString();
    }

    /** Whether the account's own participant entry shows the conversation (not muted). */
    private static boolean display(Account as, String conversationId)
    {
        for (JsonElement p : find(as, conversationId).getAsJsonArray("participants"))
            if (as.id.equals(p.getAsJsonObject().get("id").getAsString()))
                return p.getAsJsonObject().get("display").getAsBoolean();
        throw new AssertionError("not a participant");
    }

    /**
     * A JsonObject with one string property, used as the start of a message body.
     */
    private static JsonObject obj(String key, String value)
    {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /**
     * Logs the account in on the Login screen (which loads the user, groups and connections, then
     * hands on to MainHolder) and opens the Messages tab.
     */
    private MainHolder messagesTab(Account account)
    {
        // Login ignores taps within a second of boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Built after the idle so the taps below are not ignored.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // This button shows the email and password form that the next lines fill.
        click(login.findViewById(R.id.act_login_btn_have_account));
        ((EditText) login.findViewById(R.id.act_login_fl_email)).setText(account.email);
        ((EditText) login.findViewById(R.id.act_login_fl_password)).setText(account.password);
        click(login.findViewById(R.id.act_login_btn_login));
        // Login finishes once sign-in is done, and the MainHolder it started is taken next.
        waitFor(login::isFinishing);
        MainHolder main = started(MainHolder.class, login);
        click(main.findViewById(R.id.act_main_rl_messages));
        // The list view is awaited because it appears only after the tab tap has been handled.
        waitFor(() -> main.findViewById(R.id.frag_arch_msg_list) != null);
        return main;
    }

    /** The "+" of the Messages tab, shown once the user's memberships are known. */
    private NewMessage newMessageScreen(Account account)
    {
        MainHolder main = messagesTab(account);
        // The add button shows only once memberships are known; until then each check taps the tab
        // again, giving the fragment another chance to show it.
        waitFor(() ->
        {
            if (main.findViewById(R.id.frag_msg_container_add).getVisibility() == View.VISIBLE)
                return true;
            click(main.findViewById(R.id.act_main_rl_messages));
            return false;
        });
        click(main.findViewById(R.id.frag_msg_container_add));
        return started(NewMessage.class, main);
    }

    /** Types the start of a name into the receiver field and takes the suggestion, as the keyboard's enter does. */
    private static void pick(NewMessage screen, String typed)
    {
        ContactsCompletionView field = (ContactsCompletionView) screen.findViewById(R.id.act_new_msg_searchview);
        // The count before typing lets the last check prove exactly one receiver was added.
        int before = field.getObjects().size();
        field.requestFocus();
        field.append(typed);
        // Suggestions must be in the adapter before performCompletion can take one.
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.performCompletion();
        settle();
        assertEquals(before + 1, field.getObjects().size());
    }

    private static void answer(String text)
    {
        // The latest dialog is the text prompt opened through choose; its EditText is found by
        // type and the positive button submits the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find((ViewGroup) dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
    }

    /**
     * Depth-first search for the first descendant of the given type, returning null when there is
     * none.
     */
    private static View find(ViewGroup root, Class<?> type)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt(i);
            if (type.isInstance(child))
                return child;
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null)
                return find((ViewGroup) child, type);
        }
        return null;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
    private static boolean shown(Activity activity, String text)
    {
        // settle first, so a message just shown is part of the view tree before it is searched.
        settle();
        return shows(activity.getWindow().getDecorView(), text);
    }
    /** The screen that `from` started, built and set up. */
}
