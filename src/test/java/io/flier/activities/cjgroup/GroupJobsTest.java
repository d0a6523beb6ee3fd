/*
 * Drives the group screens end to end under Robolectric. Each test makes accounts, sets up groups
 * and join requests through call(...), opens the main screen as a logged-in user, taps through the
 * activities and fragments, and then checks both the UI and the server's state. A launch is read
 * from the shadow of the activity that started it. A child's result is handed back by hand with
 * receiveResult, because here the test, not the framework, links a child's result to its parent.
 * The helpers below find views by their shown text, climb from a view to its row or its clickable
 * ancestor, and run the main looper so posted and delayed UI work is done before a check.
 */
package io.flier.activities.cjgroup;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import io.flier.FlierTestCase;
import io.flier.activities.AddFlier;
import io.flier.activities.EditGroup;
import io.flier.activities.Login;
import io.flier.activities.SingleConnectionHolder;
import io.flier.activities.popup.InviteMemberByEmail;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.fragments.connections.SelectedGroup;
import io.flier.imported.FloatLabel;
import io.flier.model.stores.StoreUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups. A tall screen, so that the lists under the stand-in layouts' stacked
 * headers show their rows.
 */
@Config(qualifiers = "h1600dp")
public class GroupJobsTest extends FlierTestCase
{
    // ------------------------------------------------------------------ 28-32: create or join

    @Test
    public void chooserOpensOnceForUserWithoutGroupAndLeadsToJoinOrCreate() throws Exception
    {
        // A fresh account belongs to no group, so the main screen launches the chooser by itself.
        // That launch may come after asynchronous work, which is why nextStarted waits for it.
        MainHolder main = openMain(newAccount("Nina New"));
        CreateOrJoinGroup chooser = nextStarted(CreateOrJoinGroup.class, main);
        chooser.findViewById(R.id.act_cre_join_btn_join_group).performClick();
        // The join button opens JoinGroup and the create button opens CreateGroupContainer, both
        // from the same chooser.
        started(JoinGroup.class, chooser);
        chooser.findViewById(R.id.act_cre_join_btn_create_group).performClick();
        started(CreateGroupContainer.class, chooser);
        chooser.findViewById(R.id.act_cre_join_btn_close).performClick();
        assertTrue(chooser.isFinishing());

        // Shown once: the groups page's "Join/Create" opens it from then on.
        MainHolder again = Robolectric.buildActivity(MainHolder.class).setup().get();
        // Waits for the connections container fragment, found by its tag, before checking
        // launches; otherwise the check below could pass only because nothing had run yet.
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("con.container.932") != null);
        settle();
        // A second start of the main screen must launch nothing, because the chooser is shown only
        // the first time.
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
        // From here the chooser is reached through the groups page: the left tab, then its search
        // action.
        again.findViewById(R.id.frag_ccontainer_tv_left).performClick();
        again.findViewById(R.id.frag_ccontainer_tv_search).performClick();
        started(CreateOrJoinGroup.class, again);
    }

    @Test
    public void joinByCodeReachesTheAdminsAndAWrongCodeIsRefused() throws Exception
    {
        Account admin = newAccount("Ada Admin");
        JsonObject group = newGroup(admin, "Chess Club");
        Account joiner = newAccount("Joe Joiner");
        CreateOrJoinGroup chooser = nextStarted(CreateOrJoinGroup.class, openMain(joiner));
        chooser.findViewById(R.id.act_cre_join_btn_join_group).performClick();
        JoinGroup join = started(JoinGroup.class, chooser);

        // An unknown code must be refused with a toast. The check waits because the toast appears
        // only after the server has answered.
        type(join, R.id.popup_joingroup_fl_shortcode, "nosuchcode");
        join.findViewById(R.id.popup_joingroup_btn_join).performClick();
        waitFor(() -> "The group code you've entered is not valid.".equals(ShadowToast.getTextOfLatestToast()));

        // The real code, upper-cased and padded with spaces, must still find the group, as the
        // assertions below require.
        type(join, R.id.popup_joingroup_fl_shortcode, " " + group.get("code").getAsString().toUpperCase() + " ");
        join.findViewById(R.id.popup_joingroup_btn_join).performClick();
        // On success the panel names the group whose admin still has to accept the request.
        waitFor(() -> text(join, R.id.popup_joingroup_tv_awaiting_groups).equals("Chess Club"));
        assertTrue(text(join, R.id.popup_joingroup_tv_success).contains("Chess Club"));
        // The admin's list of code requests now holds one entry, made by the joiner.
        JsonObject request = call(admin, "GET", "/groups/" + id(group) + "/groupcodes", null).getAsJsonArray("groupCodes").get(0).getAsJsonObject();
        assertEquals(joiner.email, request.getAsJsonObject("requester").get("email").getAsString());
        // The admin is also sent a push about the new request; this checks the type of the first
        // one.
        assertEquals("Flier.GroupCode.Request.Created", server.pushesFor(admin.id).get(0).get("type"));
    }

    @Test
    public void createGroupInThreeStepsRefusingAShortName() throws Exception
    {
        Account account = newAccount("Cara Create");
        CreateOrJoinGroup chooser = nextStarted(CreateOrJoinGroup.class, openMain(account));
        chooser.findViewById(R.id.act_cre_join_btn_create_group).performClick();
        CreateGroupContainer wizard = started(CreateGroupContainer.class, chooser);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.act_create_group_viewpager);

        // A one-character name is refused on the spot with a snackbar, and no group exists on the
        // server afterwards.
        type(wizard, R.id.frag_cre_gr_name_fl_name, "A");
        wizard.findViewById(R.id.act_create_group_btn_right).performClick();
        assertEquals("Name should be atleast 2 chars long.", snack(wizard));
        assertEquals(0, groupsOf(account).size());

        type(wizard, R.id.frag_cre_gr_name_fl_name, "Rocket Team");
        wizard.findViewById(R.id.act_create_group_btn_right).performClick();
        // A valid name moves the pager to the second page, where an image is picked. The wait
        // covers the page change.
        waitFor(() -> pager.getCurrentItem() == 1);
        // Lets the image tiles lay out, so that the third child below exists.
        settle();
        ViewGroup tiles = (ViewGroup) wizard.findViewById(R.id.frag_cre_gr_image_recyclerview);
        // The tile's listener may sit on an ancestor of the child view, so clickable climbs up to
        // the view that has it.
        clickable(tiles.getChildAt(2)).performClick();
        wizard.findViewById(R.id.act_create_group_btn_right).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);

        // By the time the third page (invite) shows, the server already has the group with the
        // chosen name and an image object.
        JsonObject group = groupsOf(account).get(0).getAsJsonObject();
        assertEquals("Rocket Team", group.get("name").getAsString());
        assertTrue(group.get("image").isJsonObject());
        assertEquals(group.get("code").getAsString(), text(wizard, R.id.frag_group_invite_tv_groupcode));
        // The right button on the last page finishes the wizard with RESULT_OK.
        wizard.findViewById(R.id.act_create_group_btn_right).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    @Test
    public void inviteFromTheAddressBookByEmailAndSms() throws Exception
    {
        Account admin = newAccount("Abe Book");
        JsonObject group = newGroup(admin, "Book Club");
        // Registers the Contacts provider below under the contacts authority and grants
        // READ_CONTACTS, so the address-book screen can read the two contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Adds an activity that handles VIEW intents for sms: URIs, so the invite's SMS intent
        // resolves to an activity.
        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(smsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(smsApp, smsFilter());
        CreateGroupContainer wizard = otherInviteOptions(openGroup(openMain(admin)));
        wizard.findViewById(R.id.frag_group_invite_btn_ab).performClick();
        // Peeking leaves the intent queued for started below. The intent is kept so the screen's
        // result can be delivered back to the wizard at the end.
        Intent abIntent = shadowOf(wizard).peekNextStartedActivity();
        InviteByAB ab = started(InviteByAB.class, wizard);

        // Confirming with nothing selected is refused with a snackbar.
        ab.findViewById(R.id.act_cregroup_invab_btn_right).performClick();
        assertEquals("You haven't selected any from the list.", snack(ab));

        // Lets the contact list load before its rows are searched by name.
        settle();
        clickable(find(ab.getWindow().getDecorView(), "Zoe Mail")).performClick();
        clickable(find(ab.getWindow().getDecorView(), "Sam Phone")).performClick();
        // The plus button opens a form for a contact that is not in the address book. Its result
        // is passed back by hand below, which adds it to the list.
        ab.findViewById(R.id.act_cregroup_invab_iv_add).performClick();
        Intent addIntent = shadowOf(ab).peekNextStartedActivity();
        InviteByABAddContact add = started(InviteByABAddContact.class, ab);
        type(add, R.id.act_cregroup_invab_ac_fl_name, "Max Manual");
        type(add, R.id.act_cregroup_invab_ac_fl_info, "max@example.com");
        add.findViewById(R.id.act_cregroup_invab_ac_btn_add).performClick();
        shadowOf(ab).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // Confirming invites all three. The email contact and the manual address get one email
        // each, and the phone contact gets an SMS intent whose body carries the group code.
        tap(ab, R.id.act_cregroup_invab_btn_right);
        waitFor(() -> shadowOf(ab).peekNextStartedActivity() != null);
        Intent sms = shadowOf(ab).getNextStartedActivity();
        assertEquals("sms:+4512345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(group.get("code").getAsString()));
        assertEquals(1, server.emailsTo("zoe@example.com").size());
        assertEquals(1, server.emailsTo("max@example.com").size());

        // Cancelling the SMS app finishes the address-book screen. Its result then reaches the
        // wizard, which counts three contacts shared: two by email and one by SMS.
        shadowOf(ab).receiveResult(sms, Activity.RESULT_CANCELED, null);
        assertTrue(ab.isFinishing());
        shadowOf(wizard).receiveResult(abIntent, shadowOf(ab).getResultCode(), shadowOf(ab).getResultIntent());
        assertEquals("SHARED TO: 3", text(wizard, R.id.frag_group_invite_tv_ab_share_count));
    }

    @Test
    public void inviteByLinkedInOrTheGroupCode() throws Exception
    {
        Account admin = newAccount("Lin Ked");
        JsonObject group = newGroup(admin, "Link Club");
        CreateGroupContainer wizard = otherInviteOptions(openGroup(openMain(admin)));

        // The group-code row shares by a chooser. The ACTION_SEND intent it wraps is stored in the
        // chooser's EXTRA_INTENT.
        wizard.findViewById(R.id.frag_group_invite_ll_groupcode).performClick();
        Intent chooser = shadowOf(wizard).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(group.get("code").getAsString()));


        // tap is used because a plain click right after the previous one would be ignored.
        tap(wizard, R.id.frag_group_invite_btn_linkedin);
        Intent liIntent = shadowOf(wizard).peekNextStartedActivity();
        InviteByLinkedIn linkedIn = started(InviteByLinkedIn.class, wizard);
        assertEquals("Join Link Club on Flier.", text(linkedIn, R.id.act_cregroup_invli_tv_header));
        // The right button asks for confirmation in a dialog. Its positive button, pressed on the
        // next line, finishes the screen.
        linkedIn.findViewById(R.id.act_cregroup_invli_btn_right).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(linkedIn.isFinishing());
        // The result comes back with no data, and the wizard then shows the shared label.
        shadowOf(wizard).receiveResult(liIntent, shadowOf(linkedIn).getResultCode(), null);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.frag_group_invite_tv_li_shared).getVisibility());
    }

    // ------------------------------------------------------------------ 33-38: a group and its admin

    @Test
    public void viewAGroupWithItsMembersAndFliers() throws Exception
    {
        Account admin = newAccount("Vic View");
        JsonObject group = newGroup(admin, "View Club");
        Account member = joined(group, admin, "Mia Member");
        // A flier is added through the API, so the group page must list it beside the accepted
        // member.
        call(admin, "POST", "/groups/" + id(group) + "/fliers", obj("name", "Club Flier"));

        SelectedGroup selected = openGroup(openMain(admin));
        waitFor(() -> shown(selected.getView(), "Mia Member") && shown(selected.getView(), "Club Flier"));
        // The header joins the group name and its code on two lines.
        assertEquals("View Club\nCode: " + group.get("code").getAsString(), text(selected.getView(), R.id.frag_sel_group_header));
    }

    @Test
    public void adminAddsAGroupFlierButNotWithoutAName() throws Exception
    {
        Account admin = newAccount("Fay Flier");
        JsonObject group = newGroup(admin, "Flier Club");
        MainHolder main = openMain(admin);
        // Position 0 of the admin's actions opens AddFlier. Its launch intent is kept so the
        // result can be returned to the main screen.
        groupAction(openGroup(main), 0);
        Intent request = shadowOf(main).peekNextStartedActivity();
        AddFlier add = started(AddFlier.class, main);

        // Advances the main looper's clock by two seconds, so work the screen posted with a delay
        // runs before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Sending without a name keeps the screen open.
        add.findViewById(R.id.a_add_flier_btn_send).performClick();
        assertFalse(add.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TextView) add.findViewById(R.id.a_add_flier_et_fliername)).setText("Club Offer");
        add.findViewById(R.id.a_add_flier_btn_send).performClick();
        // Once the named flier is returned to the main screen, the main screen opens
        // SingleConnectionHolder.
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SingleConnectionHolder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The group's first flier on the server now has the name typed above.
        assertEquals("Club Offer", groupsOf(admin).get(0).getAsJsonObject().getAsJsonArray("fliers").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void adminInvitesByEmailButNotToAnInvalidAddress() throws Exception
    {
        Account admin = newAccount("Ian Invite");
        newGroup(admin, "Mail Club");
        MainHolder main = openMain(admin);
        // Position 1 of the admin's actions opens the invite-by-email form.
        groupAction(openGroup(main), 1);
        InviteMemberByEmail invite = started(InviteMemberByEmail.class, main);

        type(invite, R.id.pop_inv_mem_fl_name, "Ivy");
        type(invite, R.id.pop_inv_mem_fl_email, "ivy.example.com");
        invite.findViewById(R.id.pop_inv_mem_btn_submit).performClick();
        settle();
        // An address without "@" leaves the form open and sends nothing.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.pop_inv_mem_fl_email).getVisibility());
        assertTrue(server.emailsTo("ivy.example.com").isEmpty());

        type(invite, R.id.pop_inv_mem_fl_email, "ivy@example.com");
        invite.findViewById(R.id.pop_inv_mem_btn_submit).performClick();
        // After a successful send the submit button becomes "Close", and the success text names
        // the address.
        waitFor(() -> text(invite, R.id.pop_inv_mem_btn_submit).equals("Close"));
        assertTrue(text(invite, R.id.pop_inv_mem_tv_success).contains("ivy@example.com"));
        assertTrue(server.emailsTo("ivy@example.com").get(0).get("subject").contains("Mail Club"));
    }

    @Test
    public void adminEditsTheGroupWithinTheNameAndCodeRules() throws Exception
    {
        Account admin = newAccount("Eve Edit");
        newGroup(admin, "Edit Club");
        MainHolder main = openMain(admin);
        // Tapping the group image opens EditGroup for the admin.
        openGroup(main).getView().findViewById(R.id.frag_sel_group_iv_groupimg).performClick();
        EditGroup edit = started(EditGroup.class, main);

        type(edit, R.id.act_edit_gr_fl_name, "E");
        edit.findViewById(R.id.act_edit_gr_iv_save).performClick();
        // A one-letter name is refused, and the code "ab" then fails the code format check.
        assertTrue(snack(edit).startsWith("Incorrect group name"));
        type(edit, R.id.act_edit_gr_fl_name, "Edit Masters");
        type(edit, R.id.act_edit_gr_fl_groupcode, "ab");
        edit.findViewById(R.id.act_edit_gr_iv_save).performClick();
        assertTrue(snack(edit).startsWith("Incorrect group code format"));

        // The code " Edit Masters 7 " is saved as "editmasters7": the spaces are removed and the
        // letters lower-cased. The name stays as typed.
        type(edit, R.id.act_edit_gr_fl_groupcode, " Edit Masters 7 ");
        edit.findViewById(R.id.act_edit_gr_iv_save).performClick();
        waitFor(() -> "Saved..".equals(snack(edit)));
        JsonObject group = groupsOf(admin).get(0).getAsJsonObject();
        assertEquals("Edit Masters", group.get("name").getAsString());
        assertEquals("editmasters7", group.get("code").getAsString());
    }

    @Test
    public void adminMakesAndUnmakesAnAdminThenRemovesTheMember() throws Exception
    {
        Account admin = newAccount("Rex Role");
        JsonObject group = newGroup(admin, "Role Club");
        Account member = joined(group, admin, "Ron Member");
        SelectedGroup selected = openGroup(openMain(admin));
        // The member row appears only after the group data has loaded and the list is laid out.
        waitFor(() -> shown(selected.getView(), "Ron Member"));

        // Each role change is checked both on screen (the admin badge on the row) and on the
        // server (roleOf). laidOut lets the list re-bind on every poll.
        memberAction(selected, "Ron Member", "Set as admin");
        waitFor(() -> laidOut() && adminBadge(selected, "Ron Member") && "ADMIN".equals(roleOf(admin, member)));
        memberAction(selected, "Ron Member", "Remove admin role");
        waitFor(() -> laidOut() && !adminBadge(selected, "Ron Member") && "MEMBER".equals(roleOf(admin, member)));
        // Removing a member asks for confirmation first. Once it is confirmed, the member has no
        // membership left in the group.
        memberAction(selected, "Ron Member", "Remove member");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> roleOf(admin, member) == null);
    }

    @Test
    public void adminAcceptsOrDeclinesJoinRequests() throws Exception
    {
        Account admin = newAccount("Pat Pending");
        JsonObject group = newGroup(admin, "Door Club");
        Account accepted = newAccount("Al Accepted");
        Account declined = newAccount("Dee Declined");
        Account late = newAccount("Lou Late");
        String code = group.get("code").getAsString();
        call(accepted, "POST", "/users/" + accepted.id + "/groupcodes", obj("code", code));
        call(declined, "POST", "/users/" + declined.id + "/groupcodes", obj("code", code));
        // The late request is kept so the admin can accept it through the API while the screen
        // still offers it.
        JsonObject lateRequest = call(late, "POST", "/users/" + late.id + "/groupcodes", obj("code", code));

        SelectedGroup selected = openGroup(openMain(admin));
        // The right tab counts the three open requests.
        waitFor(() -> text(selected.getView(), R.id.frag_sel_group_tabbar_tv_right).equals("Pending (3)"));
        selected.getView().findViewById(R.id.frag_sel_group_tabbar_tv_right).performClick();
        waitFor(() -> shown(selected.getView(), "Lou Late"));
        // Offline, a decision is not sent and the row can be decided again.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline check. Setting the active
        // network to null makes the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        decide(selected, "Al Accepted", R.id.row_pjg_accept);
        settle();
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        // The offline accept fails with a toast, and the row's accept button stays enabled.
        assertTrue(row(find(selected.getView().findViewById(R.id.frag_pjg_list_rcv), "Al Accepted")).findViewById(R.id.row_pjg_accept).isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);
        decide(selected, "Al Accepted", R.id.row_pjg_accept);
        decide(selected, "Dee Declined", R.id.row_pjg_decline);
        // Once the device is online, each row shows its outcome. Only the accepted user gains the
        // group, and the declined user's own request list becomes empty.
        waitFor(() -> status(selected, "Al Accepted").equals("Accepted") && status(selected, "Dee Declined").equals("Declined"));
        assertEquals(1, groupsOf(accepted).size());
        assertEquals(0, groupsOf(declined).size());
        assertEquals(0, call(declined, "GET", "/users/me/groupcodes", null).getAsJsonArray("groupCodes").size());

        // Decided elsewhere meanwhile: the server's message is shown.
        call(admin, "PATCH", "/groups/" + id(group) + "/groupcodes/" + id(lateRequest), obj("status", "accepted"));
        // Declining a request the admin has already accepted elsewhere shows the server's message
        // as a toast.
        decide(selected, "Lou Late", R.id.row_pjg_decline);
        waitFor(() -> "Request has already been accepted".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers
    /** Lets the requests the test left running end before the next test starts. */
    /** Plays the device's contacts provider: one contact with an email, one with a phone. */
    public static class Contacts extends ContentProvider
    {
        /**
         * Always reports a successful start, so the provider can be registered with no setup.
         */
        @Override
        public boolean onCreate()
        {
            return true;
        }

        /**
         * The contacts URI yields two contacts: one with HAS_PHONE_NUMBER "0" and one with "1".
         * Any other URI is read as a phone or email lookup keyed by the contact id in args[0]. A
         * phone lookup for id "2" returns the one number, an email lookup for id "1" returns the
         * one address, and every other id gets an empty cursor with only the column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
            {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"1", "Zoe Mail", "0"});
                c.addRow(new Object[]{"2", "Sam Phone", "1"});
                return c;
            }
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor c = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER
                    : ContactsContract.CommonDataKinds.Email.DATA});
            if (phones && "2".equals(args[0]))
                c.addRow(new Object[]{"+4512345678"});
            if (!phones && "1".equals(args[0]))
                c.addRow(new Object[]{"zoe@example.com"});
            return c;
        }

        /**
         * Always returns null. The same goes for insert below; delete and update always return 0.
         * The contacts screen only reads.
         */
        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /**
     * Matches VIEW intents in the default category with the sms scheme, which is the shape of the
     * SMS invite intent.
     */
    private static IntentFilter smsFilter()
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("sms");
        return filter;
    }

    /**
     * Stores the account's tokens and reloads the user store, then waits until the stored user is
     * this account before Login starts. Login then goes straight to MainHolder, as after a real
     * login.
     */
    private MainHolder openMain(Account account)
    {
        // As after a login: the tokens and the user are stored.
        storeTokens(account);
        StoreUser.getInstance().reloadStore(app);
        waitFor(() -> StoreUser.getInstance().getUser() != null && account.id.equals(StoreUser.getInstance().getUser().getId()));
        MainHolder main = started(MainHolder.class, Robolectric.buildActivity(Login.class).setup().get());
        // The main screen is usable only once the container fragment with this tag exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("con.container.932") != null);
        return main;
    }

    /**
     * Waits for the launch first, because the start may follow asynchronous work.
     */
    private <T extends Activity> T nextStarted(Class<T> type, Activity from)
    {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(type, from);
    }

    /** Opens the groups page and taps the first group tile, as the user does. */
    private SelectedGroup openGroup(MainHolder main)
    {
        // The group grid fills only after its data arrives, and its children exist only after
        // layout, so the code waits for both steps in turn.
        main.findViewById(R.id.frag_ccontainer_tv_left).performClick();
        View grid = main.findViewById(R.id.frag_groups_recycler);
        waitFor(() -> ((android.support.v7.widget.RecyclerView) grid).getAdapter().getItemCount() > 0);
        waitFor(() -> laidOut() && ((ViewGroup) grid).getChildCount() > 0);
        View tile = ((ViewGroup) grid).getChildAt(0);
        // The tile's centre, in the grid's coordinates, because getLeft and getTop are relative to
        // the parent. A down then an up 50 ms later at that point reaches the grid as a real tap.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The selected-group fragment is added after the tap, and its view is created later still,
        // so both are waited for.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SelectedGroup.ID_FRAG_SELECTED_GROUP) != null);
        SelectedGroup selected = (SelectedGroup) main.getSupportFragmentManager().findFragmentByTag(SelectedGroup.ID_FRAG_SELECTED_GROUP);
        waitFor(() -> selected.getView() != null);
        return selected;
    }

    /** Lets the frames that lay the views out pass (they wait for the clock); always true. */
    private static boolean laidOut()
    {
        // Advances the clock by 50 ms and runs what falls due. Returning true lets it sit inside
        // && conditions that waitFor polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** Picks an entry of the admin's "+" group actions. */
    private static void groupAction(SelectedGroup selected, int position)
    {
        // The "+" action opens a list dialog. Positions used here: 0 adds a flier, 1 invites by
        // email, 2 opens the wizard's invite page.
        selected.getView().findViewById(R.id.frag_sel_group_add_action).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), position);
    }

    private CreateGroupContainer otherInviteOptions(SelectedGroup selected)
    {
        groupAction(selected, 2);
        // The wizard is launched by the fragment's activity, and settle lets its invite page lay
        // out.
        CreateGroupContainer wizard = started(CreateGroupContainer.class, selected.getActivity());
        settle();
        return wizard;
    }

    /** Taps a member's row and picks the named action in the options it offers. */
    private static void memberAction(SelectedGroup selected, String member, String action)
    {
        clickable(find(selected.getView(), member)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compares each item's toString with the action and picks any item that matches. If none
        // matches, nothing is picked.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            if (action.equals(dialog.getListView().getAdapter().getItem(i).toString()))
                pick(dialog, i);
    }

    private static boolean adminBadge(SelectedGroup selected, String member)
    {
        // True when the row holding the member's name shows the admin icon.
        return row(find(selected.getView(), member)).findViewById(R.id.row_connection_iv_admin).getVisibility() == View.VISIBLE;
    }

    private static void pick(AlertDialog dialog, int position)
    {
        // Clicks the item without a view. Idling afterwards runs the work the click posted.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void decide(SelectedGroup selected, String requester, int button)
    {
        // Looks only inside the pending-requests list, so a name shown elsewhere is not matched.
        row(find(selected.getView().findViewById(R.id.frag_pjg_list_rcv), requester)).findViewById(button).performClick();
    }

    private static String status(SelectedGroup selected, String requester)
    {
        return text(row(find(selected.getView().findViewById(R.id.frag_pjg_list_rcv), requester)), R.id.row_pjg_status);
    }

    /** The row (a child of a list) holding the view. */
    private static View row(View view)
    {
        // The view must lie inside a RecyclerView; the loop climbs until the parent is that list.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The view itself or its nearest ancestor that reacts to a click. */
    private static View clickable(View view)
    {
        // The view must have an ancestor with a click listener, or the climb runs out of parents.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    /** Whether, once the frames have laid the views out, a shown text view under the root has the text. */
    private static boolean shown(View root, String text)
    {
        return laidOut() && find(root, text) != null;
    }

    /** The shown text view whose text is the given one, under the root. */
    private static TextView find(View root, String text)
    {
        // Searches depth first in child order and returns the first match. Hidden views never
        // match, so an off-screen row with the same text is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the view a moment after the last tap, as a user does (ButterKnife ignores a tap until the last one's reset ran). */
    private static void tap(Activity activity, int id)
    {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int floatLabel, String text)
    {
        ((FloatLabel) activity.findViewById(floatLabel)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id)
    {
        // Searches the whole window, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the activity shows last. */
    private static String snack(Activity activity)
    {
        // Runs posted work first so a snackbar just shown is attached. The children are then
        // scanned from last to first, because the newest snackbar is added last. Returns null when
        // there is none.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--)
        {
            TextView bar = (TextView) content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (bar != null)
                return bar.getText().toString();
        }
        return null;
    }

    private static JsonObject obj(String key, String value)
    {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String id(JsonObject o)
    {
        return o.get("id").getAsString();
    }

    /** A new user who asked to join by the group's code and was accepted by its admin. */
    private static Account joined(JsonObject group, Account admin, String name) throws Exception
    {
        // Two calls: the member asks to join by the group's code, then the admin marks that
        // request accepted.
        Account member = newAccount(name);
        JsonObject request = call(member, "POST", "/users/" + member.id + "/groupcodes", obj("code", group.get("code").getAsString()));
        call(admin, "PATCH", "/groups/" + id(group) + "/groupcodes/" + id(request), obj("status", "accepted"));
        return member;
    }

    private static com.google.gson.JsonArray groupsOf(Account account) throws Exception
    {
        // Lists the groups of the account behind the call's credentials.
        return call(account, "GET", "/users/me/groups", null).getAsJsonArray("groups");
    }

    /** The member's role in the admin's (first) group, or null when not a member. */
    private static String roleOf(Account admin, Account member)
    {
        // Checks only the admin's first group. Checked exceptions are wrapped because this runs
        // inside waitFor lambdas, which cannot throw them.
        try
        {
            for (JsonElement m : groupsOf(admin).get(0).getAsJsonObject().getAsJsonArray("memberships"))
                if (member.id.equals(m.getAsJsonObject().getAsJsonObject("user").get("id").getAsString()))
                    return m.getAsJsonObject().get("role").getAsString();
            return null;
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
