/*
 * Drives the app's start, email and social login, signup, password recovery, invite links, logout,
 * account, settings, referral message, feedback and version check flows under Robolectric. Each
 * test checks its results in the app's stores, in what the app saves on disk, and through the
 * shared test server's own calls. Users and groups are set up directly on the server with the base
 * class's helpers. A test then builds Login or another screen and follows the activities it starts
 * with started. The private steps below wrap repeated UI sequences: openMain logs in from stored
 * tokens, menu opens a row of the More tab's drawer, and waitFor polls while requests finish on
 * their threads.
 */
package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.linkedin.platform.LISessionManager;
import com.sangcomz.fishbun.define.Define;
import com.soundcloud.android.crop.CropImageActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.flier.FlierTestCase;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.imported.FloatLabel;
import io.flier.model.callers.Caller;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account. */
public class AccountJobsTest extends FlierTestCase
{
    /**
     * Before any tokens are stored, Login stays open on its first screen. With stored tokens,
     * every bottom tab brings up its fragment, found by tag and resumed.
     */
    @Test
    public void startShowsLoginWithoutTokensAndMainHolderWithItsTabs() throws Exception
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.act_login_btn_have_account));

        // openMain stores the new account's tokens, so this Login passes straight on to
        // MainHolder.
        MainHolder main = openMain(newAccount("Ann Start"));
        clickTab(main, R.id.act_main_rl_messages, "io.flier.message.container.id.92384");
        clickTab(main, R.id.act_main_rl_events, "io.flier.fragment.eventarchive.1923");
        clickTab(main, R.id.act_main_rl_headlines, "io.flier.fragment.headlines.0439");
        clickTab(main, R.id.act_main_rl_more, "io.flier.home.menu.8437");
    }

    /**
     * The group holds the logged-in user and one other member, so the single connection the store
     * is expected to hold is that member.
     */
    @Test
    public void emailLoginStoresTokensLoadsUserGroupsConnectionsAndOpensMainHolder() throws Exception
    {
        Account ann = newAccount("Ann Login");
        Account bob = newAccount("Bob Contact");
        String groupId = groupWith(ann, "Login Club", bob);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, ann.email, ann.password);
        // Login finishes only after the server has answered. waitFor keeps idling the main looper
        // meanwhile, because the request runs on another thread.
        waitFor(login::isFinishing);
        started(MainHolder.class, login);
        assertTrue(Caller.isCallerValid(app));
        assertEquals(ann.id, StoreUser.getInstance().getUser(app).getId());
        // initLocal reads the groups the login loaded; the account's only group must be the one
        // made above.
        assertEquals(groupId, StoreGroups.getInstance().initLocal(app).getGroups().get(0).getId());
        assertEquals(1, StoreConnections.getInstance().getConnections().size());
    }

    @Test
    public void emailLoginRejectsWrongPasswordAndSendsNoShortEmail() throws Exception
    {
        Account ann = newAccount("Ann Wrong");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The malformed address is refused before any request. settle gives a request time to run,
        // yet no toast appears and the loader stays invisible, so nothing was sent.
        logIn(login, "a@b.", ann.password);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.act_login_loader).getVisibility());

        // A real address with a wrong password does reach the server and is refused. The toast
        // shows, Login stays open and no caller tokens are kept.
        logIn(login, ann.email, "wrong-password");
        waitFor(() -> ShadowToast.showedToast("Please ensure that your email and password is correctly entered."));
        assertFalse(login.isFinishing());
        assertFalse(Caller.isCallerValid(app));
    }

    @Test
    public void facebookLoginSendsFacebooksTokenToTheServerAndOpensMainHolder() throws Exception
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.act_login_btn_facebook).performClick();
        // The Facebook SDK opens its login screen for a result. The test answers in its place
        // through facebookHandsBack, with a random token so that each run makes a new social user.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        String token = "fb-" + UUID.randomUUID();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, facebookHandsBack(facebook, token));

        waitFor(login::isFinishing);
        started(MainHolder.class, login);
        // socialUserId asks the server itself which user the token maps to, and the app's stored
        // user must be that same one.
        assertEquals(socialUserId("facebook", token), StoreUser.getInstance().getUser(app).getId());
    }

    @Test
    public void linkedInLoginSendsTheSessionTokenToTheServerAndOpensMainHolder() throws Exception
    {
        // The SDK session's access token must map to the user the app logged in as.
        String id = logInWithLinkedIn();
        String token = LISessionManager.getInstance(app).getSession().getAccessToken().getValue();
        assertEquals(socialUserId("linkedin", token), id);

        // Logged out and in again, the device's LinkedIn member gets back the same account.
        clearApp();
        // clearApp empties the tokens and stores first, so the id returned here comes from a fresh
        // login and not from the user left in StoreUser.
        assertEquals(id, logInWithLinkedIn());
    }

    /**
     * Walks the four signup pages as a user would. It then logs in as the new user directly on the
     * server to check that the name, flier colour, keywords, details and image all arrived.
     */
    @Test
    public void signupInFourStepsStoresUserFlierAndDetailsOnTheServer() throws Exception
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.act_login_btn_signup).performClick();
        // peek leaves the intent queued, so started can still take it on the next line. The intent
        // is kept to hand Signup's result back to Login later.
        Intent signupIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        Signup signup = started(Signup.class, login);
        ViewPager pager = (ViewPager) signup.findViewById(R.id.act_signup_viewpager);
        String email = "eve." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

        // Page 0: the account.
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_email)).setText(email);
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_password)).setText("secret123");
        // Creating the account is a server request, so the pager reaches page 1 only after the
        // answer comes back.
        signup.findViewById(R.id.frag_signup_creacc_btn_create).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);

        // Page 1: a photo from the picker, cropped, and the personal details.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With the storage and camera permissions granted, the photo button opens the picker for a
        // result. The picker is answered with the file that photo() writes.
        signup.findViewById(R.id.frag_signup_iv_add_photo).performClick();
        Intent picker = shadowOf(signup).getNextStartedActivityForResult().intent;
        shadowOf(signup).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Collections.singletonList(photo().getPath()))));
        Intent crop = shadowOf(signup).getNextStartedActivityForResult().intent;
        // Unlike photoPicked in the base class, the crop screen really runs here and Done is
        // pressed. Its own result code and intent are then passed back to Signup.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        settle();
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        waitFor(cropper::isFinishing);
        shadowOf(signup).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        type(signup, R.id.frag_signup_fl_fname, "Eve");
        type(signup, R.id.frag_signup_fl_lname, "Signer");
        type(signup, R.id.frag_signup_phonenumber, "+4512345678");
        // next lets posted work finish, presses the right-hand button and waits for page 2.
        next(signup, pager, 2);

        // Page 2: the flier's colour and work.
        signup.findViewById(R.id.frag_signup_finfo_change_color).performClick();
        ColorPicker colorPicker = (ColorPicker) signup.findViewById(R.id.frag_signup_finfo_colorpicker);
        colorPicker.setColor(Color.parseColor("#AA3300"));
        // The expected string is read back from the picker. Masking with 0xFFFFFF drops the alpha
        // byte, and %06X pads to six upper-case hex digits, so 0xFFAA3300 gives #AA3300.
        String color = String.format("#%06X", 0xFFFFFF & colorPicker.getColor());
        settle();
        signup.findViewById(R.id.frag_signup_finfo_colorpicker_btn_select).performClick();
        type(signup, R.id.frag_signup_finfo_fl_jobtitle, "Chief Tester");
        type(signup, R.id.frag_signup_finfo_fl_company, "Acme Signups");
        type(signup, R.id.frag_signup_finfo_fl_website, "https://eve.example");
        next(signup, pager, 3);

        // Page 3: description and keywords.
        type(signup, R.id.frag_signup_desc_fl_fewwords, "Makes signups work");
        type(signup, R.id.frag_signup_desc_fl_keywords, "testing signups");
        settle();
        // On the last page the right-hand button completes signup, and Signup finishing marks the
        // end of it.
        signup.findViewById(R.id.act_signup_btn_right).performClick();
        waitFor(signup::isFinishing);
        // Signup was started for a result, so its result goes back to Login, which then starts
        // MainHolder.
        shadowOf(login).receiveResult(signupIntent, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        started(MainHolder.class, login);

        // logInAs gets a fresh token pair for the new address from the server rather than reusing
        // the app's.
        Account eve = logInAs(email, "secret123");
        // Polls /users/me until the description is on the server, then reads the whole user once
        // for the other checks.
        waitFor(() -> me(eve).toString().contains("Makes signups work"));
        JsonObject me = me(eve);
        JsonObject flier = me.getAsJsonObject("flier");
        assertEquals("Eve Signer", me.getAsJsonObject("details").get("name").getAsString());
        assertEquals(color, flier.getAsJsonObject("style").get("baseColor").getAsString());
        assertEquals("testing signups", flier.get("keywords").getAsString());
        String details = flier.get("details").toString();
        for (String typed : new String[]{"+4512345678", "Chief Tester", "Acme Signups", "https://eve.example"})
            assertTrue(typed + " in " + details, details.contains(typed));
        // The flier's image must become a JSON object on the server before the test ends.
        waitFor(() -> me(eve).getAsJsonObject("flier").get("image").isJsonObject());
    }

    @Test
    public void signupRejectsEmailWithoutDomainAndShortPassword() throws Exception
    {
        // Signup is built directly, without Login, since both checks stay on the first page.
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_email)).setText("eve@example");
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_password)).setText("secret123");
        // The address has no top-level domain, so the toast quotes the required form.
        signup.findViewById(R.id.frag_signup_creacc_btn_create).performClick();
        assertEquals("Your email must follow: abc@domain.topdomain", ShadowToast.getTextOfLatestToast());

        // Lets the first click's posted work run, the click guard's reset among it, so the second
        // click is not swallowed.
        settle();
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_email)).setText("eve@example.com");
        ((EditText) signup.findViewById(R.id.frag_signup_creacc_fl_password)).setText(" 12345 ");
        // The password is seven characters counting its spaces and five without, and the test
        // expects the length rule to refuse it.
        signup.findViewById(R.id.frag_signup_creacc_btn_create).performClick();
        assertEquals("Your password should be at least 6 chars long", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither refused attempt may move the pager off the first page.
        assertEquals(0, ((ViewPager) signup.findViewById(R.id.act_signup_viewpager)).getCurrentItem());
    }

    @Test
    public void recoverPasswordFromLoginMailsTheUser() throws Exception
    {
        Account ann = newAccount("Ann Recover");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.act_login_tv_recover).performClick();
        RecoverPass recover = started(RecoverPass.class, login);

        // No user has this random address, so the server's refusal shows as text on the screen and
        // RecoverPass stays open.
        type(recover, R.id.act_recover_pass_fl_email, "nobody." + UUID.randomUUID() + "@example.com");
        recover.findViewById(R.id.act_recover_pass_btn_send).performClick();
        waitFor(() -> shows(recover.getWindow().getDecorView(), "No account uses this email."));
        assertFalse(recover.isFinishing());

        type(recover, R.id.act_recover_pass_fl_email, ann.email);
        recover.findViewById(R.id.act_recover_pass_btn_send).performClick();
        waitFor(recover::isFinishing);
        // The test server records the mails it would send; the first one to this user must be the
        // reset mail.
        assertEquals("Reset your password", server.emailsTo(ann.email).get(0).get("subject"));
    }

    @Test
    public void inviteLinkOpensMainHolderWhichJoinsTheGroup() throws Exception
    {
        Account owner = newAccount("Olga Owner");
        Account guest = newAccount("Gus Guest");
        String groupId = newGroup(owner, "Invite Club").get("id").getAsString();
        JsonObject invite = invite(owner, guest, groupId);
        JsonObject send = new JsonObject();
        send.addProperty("id", invite.get("id").getAsString());
        // Asks the server to mail the invite. The body of the recorded mail is then used as the
        // link.
        call(owner, "POST", "/messages/emails/invite", send);
        String link = server.emailsTo(guest.email).get(0).get("body");

        // Tokens are stored first, so Login passes straight on to MainHolder together with the
        // link.
        storeTokens(guest);
        Login login = Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        MainHolder main = started(MainHolder.class, login);
        // The join dialog must name the group before it is confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite Club"));
        confirm();

        waitFor(() -> shows(main.getWindow().getDecorView(), "You've joined Invite Club successfully."));
        // Membership is checked on the server, not only in the app.
        String groups = call(guest, "GET", "/users/" + guest.id + "/groups", null).toString();
        assertTrue(groups, groups.contains(groupId));
        // The app takes the new member at once: Messages offers a new message.
        click(main.findViewById(R.id.act_main_rl_messages));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_msg_container_add).getVisibility());
    }

    @Test
    public void unknownInviteKeyGivesTheInvalidMessage() throws Exception
    {
        // The key is one the server does not know, so after MainHolder starts the app must show
        // the invalid-invite toast.
        storeTokens(newAccount("Gus Unknown"));
        Login login = Robolectric.buildActivity(Login.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/invite/nosuchkey"))).setup().get();
        started(MainHolder.class, login);
        waitFor(() -> ShadowToast.showedToast("Invitation was invalid. Might already have been used."));
    }

    @Test
    public void logoutFromMoreClearsTokensAndStoresAndShowsLogin() throws Exception
    {
        Account liam = newAccount("Liam Logout");
        MainHolder main = openMain(liam);
        waitForUser(liam);
        // Row 5 of the More drawer is logout; its delete button is waited for before clicking.
        menu(main, 5);
        waitFor(() -> main.findViewById(R.id.f_menu_logout_delete) != null);
        main.findViewById(R.id.f_menu_logout_delete).performClick();

        // No wait follows the click: tokens, the user store and the screens must already be
        // cleared when it returns.
        assertFalse(Caller.isCallerValid(app));
        assertNull(StoreUser.getInstance().getUser());
        assertTrue(main.isFinishing());
        Login login = started(Login.class, main);
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountSaveStoresTheNameOnTheServerAndShowsIt() throws Exception
    {
        Account nina = newAccount("Nina Name");
        MainHolder main = openMain(nina);
        waitForUser(nina);
        // Row 0 is the account form, whose email field is filled from the loaded user.
        menu(main, 0);
        waitFor(() -> main.findViewById(R.id.f_menu_acc_btn_save) != null);
        assertEquals(nina.email, ((FloatLabel) main.findViewById(R.id.f_menu_acc_fl_email)).getEditText().getText().toString());
        type(main, R.id.f_menu_acc_fl_firstname, "Nora");
        type(main, R.id.f_menu_acc_fl_lastname, "Newname");
        main.findViewById(R.id.f_menu_acc_btn_save).performClick();

        waitFor(() -> shows(main.getWindow().getDecorView(), "Saved..."));
        // The new name must be on the server, in the user saved on disk, and in the contacts tab's
        // header.
        assertEquals("Nora Newname", me(nina).getAsJsonObject("details").get("name").getAsString());
        assertEquals("Nora Newname", LocalOperations.getUserFromJSON(app).getDetails().getName());
        clickTab(main, R.id.act_main_rl_contacts, "con.container.932");
        assertEquals("Nora Newname", ((TextView) main.findViewById(R.id.frag_ccontainer_user_tv_name)).getText().toString());
    }

    @Test
    public void advancedSettingsKeepMuteAndOpenEventSync() throws Exception
    {
        Account mia = newAccount("Mia Mute");
        AdvancedSettings settings = openAdvancedSettings(mia);
        Switch mute = (Switch) settings.findViewById(R.id.act_adv_settings_mute_all);
        // A checked switch goes with displayNotifications true for a new user. One click must turn
        // it false both on the server and in the user on disk.
        assertTrue(mute.isChecked());
        mute.performClick();
        waitFor(() -> !me(mia).getAsJsonObject("settings").get("displayNotifications").getAsBoolean());
        waitFor(() -> !LocalOperations.getUserFromJSON(app).getSettings().isDisplayNotifications());
        // A second screen must read the stored setting back rather than start from the checked
        // state.
        AdvancedSettings again = Robolectric.buildActivity(AdvancedSettings.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.act_adv_settings_mute_all)).isChecked());

        again.findViewById(R.id.act_adv_settings_sync_enabled).performClick();
        // The sync row starts EventSync for a result.
        assertEquals(EventSync.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void advancedSettingsClearRemovesExportedEventsFromTheCalendar() throws Exception
    {
        AdvancedSettings settings = openAdvancedSettings(newAccount("Cal Clear"));
        // The calendar provider's part: access granted, one event exported earlier.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Seeds what an earlier export stores: a calendar id, and a map from the app's event id to
        // calendar row 41.
        EventToCalendarLinker.storeCalendarId(3, app);
        Map<String, Long> known = new HashMap<>();
        known.put("event-1", 41L);
        EventToCalendarLinker.saveKnownEvents(known, app);

        settings.findViewById(R.id.act_adv_settings_clear_known_events).performClick();
        confirm();

        assertTrue(EventToCalendarLinker.getKnownEvents(app).isEmpty());
        // Clearing must empty the stored map and delete that row through the content resolver, as
        // Events.CONTENT_URI with 41 appended.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris()
                .contains(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 41)));
    }

    @Test
    public void customizeReferralMessageIsSavedAndRestoredToTheDefault() throws Exception
    {
        Account rita = newAccount("Rita Referral");
        MainHolder main = openMain(rita);
        waitForUser(rita);
        menu(main, 2);
        CustomizeMessage custom = started(CustomizeMessage.class, main);
        // The default texts are read before any edit, for comparison after the restore.
        String defaultSubject = text(custom, R.id.act_ref_msgtv_subject);
        String defaultMessage = text(custom, R.id.act_ref_msgtv_message);

        type(custom, R.id.act_ref_msgtv_subject, "Meet ");
        // Tag buttons insert their tag at the cursor, so insertAtEnd moves the cursor to the end
        // first. The expected texts are the typed prefixes followed by the tags in button order.
        insertAtEnd(custom, R.id.act_ref_msgtv_subject, R.id.act_ref_msg_btn_subject_referral);
        type(custom, R.id.act_ref_msgtv_message, "Hi, look: ");
        for (int button : new int[]{R.id.act_ref_msg_btn_msg_recipient, R.id.act_ref_msg_btn_msg_referral, R.id.act_ref_msg_btn_msg_link})
            insertAtEnd(custom, R.id.act_ref_msgtv_message, button);
        String subject = text(custom, R.id.act_ref_msgtv_subject);
        String message = text(custom, R.id.act_ref_msgtv_message);
        assertEquals("Meet " + LocalOperations.getReplaceTagReferral(app), subject);
        assertEquals("Hi, look: " + LocalOperations.getReplaceTagReceiver(app) + LocalOperations.getReplaceTagReferral(app)
                + LocalOperations.getReplaceTagLink(app), message);
        settle();
        custom.findViewById(R.id.act_ref_msgsave).performClick();
        // Save finishes the screen at once, since this message carries the link tag, unlike the
        // refused one in the next test.
        assertTrue(custom.isFinishing());
        assertEquals(subject, LocalOperations.getReferralSubject(app));
        assertEquals(message, LocalOperations.getReferralMessage(app));

        // With true, the screen shows the referral message just saved. Restore, once confirmed,
        // puts both fields back to the defaults read earlier.
        CustomizeMessage again = Robolectric.buildActivity(CustomizeMessage.class,
                new Intent(app, CustomizeMessage.class).putExtra(CustomizeMessage.TAG_BUNDLE_PERSONAL_TYPE, true)).setup().get();
        assertEquals(message, text(again, R.id.act_ref_msgtv_message));
        again.findViewById(R.id.act_ref_msg_restore).performClick();
        confirm();
        assertEquals(defaultSubject, text(again, R.id.act_ref_msgtv_subject));
        assertEquals(defaultMessage, text(again, R.id.act_ref_msgtv_message));
    }

    @Test
    public void customizeMessageWithoutTheLinkKeywordIsNotSaved() throws Exception
    {
        Account pia = newAccount("Pia Personal");
        storeTokens(pia);
        // There is no MainHolder here, so the user store is reloaded by hand and awaited before
        // the screen opens.
        StoreUser.getInstance().reloadStore(app);
        waitForUser(pia);
        CustomizeMessage custom = Robolectric.buildActivity(CustomizeMessage.class,
                new Intent(app, CustomizeMessage.class).putExtra(CustomizeMessage.TAG_BUNDLE_PERSONAL_TYPE, false)).setup().get();
        // The personal message as stored now, to prove the refused save leaves it unchanged.
        String saved = LocalOperations.getPersonalMessage(app);
        // The message has the receiver tag but no link tag. Save must be refused with a toast, the
        // screen must stay, and the stored message must not change.
        type(custom, R.id.act_ref_msgtv_message, "Hi " + LocalOperations.getReplaceTagReceiver(app));
        custom.findViewById(R.id.act_ref_msgsave).performClick();

        assertEquals("Please make sure you've added all keywords in the message.", ShadowToast.getTextOfLatestToast());
        assertFalse(custom.isFinishing());
        assertEquals(saved, LocalOperations.getPersonalMessage(app));
    }

    @Test
    public void feedbackOpensSupportWithTheUsersIdentity() throws Exception
    {
        Account fay = newAccount("Fay Feedback");
        MainHolder main = openMain(fay);
        waitForUser(fay);
        menu(main, 4);
        ContactZendeskActivity support = started(ContactZendeskActivity.class, main);
        // The support form's text must show the user's name and email and the test server's
        // address.
        String shown = texts(support.getWindow().getDecorView());
        assertTrue(shown, shown.contains("From Fay Feedback <" + fay.email + "> to http://127.0.0.1:" + server.getPort()));

        // An empty message is refused on the spot; a written one reaches the support account.
        ViewGroup form = (ViewGroup) ((ViewGroup) support.findViewById(android.R.id.content)).getChildAt(0);
        // The form is the content view's first child, and its children are taken by position:
        // child 1 is the message field, child 2 the send button.
        click(form.getChildAt(2));
        assertEquals("Please write a message first.", ShadowToast.getTextOfLatestToast());
        assertFalse(support.isFinishing());
        ((EditText) form.getChildAt(1)).setText("The map does not load");
        click(form.getChildAt(2));
        waitFor(support::isFinishing);
        // The last support request the server received must carry the user's name, email and typed
        // message.
        Map<String, String> sent = server.supportRequests().get(server.supportRequests().size() - 1);
        assertEquals("Fay Feedback|" + fay.email + "|The map does not load", sent.get("name") + "|" + sent.get("email") + "|" + sent.get("message"));
    }

    @Test
    public void versionCheckOffersANewerVersionInADialog() throws Exception
    {
        // The app's versionName 1.0 counts as 10.
        try
        {
            // With the values 10 and 11, the app's 10 is below only the second one, so the offer
            // dialog is expected and UpdateNeeded is not.
            server.setAppVersions(10, 11);
            MainHolder main = openMain(newAccount("Vic Version"));
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "There is a new version available."));
            // Confirming the dialog is what starts the market link checked below.
            confirm();
            // A user without a group may have been offered CreateOrJoinGroup before, as soon as the user loaded.
            ArrayList<String> started = new ArrayList<>();
            // Drains every start recorded on MainHolder. Intents without a component, such as the
            // market link, are listed by their data string.
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity())
                started.add(next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName());
            assertTrue(started.toString(), started.contains("market://details?id=io.flier.flierapp"));
            assertFalse(started.toString(), started.contains(UpdateNeeded.class.getName()));
        } finally
        {
            // The server is shared by every test, so the values are put back to 0, 0 even when an
            // assertion fails.
            server.setAppVersions(0, 0);
        }
    }

    @Test
    public void versionBelowTheMinimumOpensUpdateNeeded() throws Exception
    {
        try
        {
            // Both values are above the app's 10, and the test expects UpdateNeeded to start.
            server.setAppVersions(11, 11);
            MainHolder main = openMain(newAccount("Val Version"));
            waitFor(() -> startedIntent(main, UpdateNeeded.class) != null);
        } finally
        {
            server.setAppVersions(0, 0);
        }
    }

    // ------------------------------------------------------------------ steps

    /** Waits until the app has the account's user, in the store and on disk. */
    private void waitForUser(Account account)
    {
        // Both the store and the user saved on disk must hold this account, because later steps
        // read one or the other.
        waitFor(() -> StoreUser.getInstance().getUser() != null && account.id.equals(StoreUser.getInstance().getUser().getId())
                && LocalOperations.getUserFromJSON(app) != null && account.id.equals(LocalOperations.getUserFromJSON(app).getId()));
    }

    /** Clicks a tag button with the cursor at the end of the field. */
    private static void insertAtEnd(Activity activity, int floatLabel, int button)
    {
        // Earlier posted work runs first, so it cannot undo the selection set below.
        settle();
        ((FloatLabel) activity.findViewById(floatLabel)).getEditText().setSelection(text(activity, floatLabel).length());
        activity.findViewById(button).performClick();
    }

    /** All the text under root, for messages. */
    private static String texts(View root)
    {
        // Each TextView's text is followed by a bar, and the walk is depth-first in child order.
        // Two TextViews "A" and "B" in one group give "A|B|".
        StringBuilder all = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "|" : "");
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.append(texts(((ViewGroup) root).getChildAt(i)));
        return all.toString();
    }

    /** The positive button of the dialog on screen. */
    private static void confirm()
    {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs what the button's click posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through stored tokens from the launcher, as a returning user does. */
    private MainHolder openMain(Account account)
    {
        storeTokens(account);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With stored tokens, Login finishes during setup itself, so this holds with no wait.
        assertTrue(login.isFinishing());
        MainHolder main = started(MainHolder.class, login);
        // The contacts fragment's tag marks MainHolder's first tab as shown.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("con.container.932") != null);
        return main;
    }

    private static void clickTab(MainHolder main, int tab, String fragmentTag)
    {
        settle();
        main.findViewById(tab).performClick();
        // The tag alone is not enough: the fragment must also be resumed before the test reads its
        // views.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null
                && main.getSupportFragmentManager().findFragmentByTag(fragmentTag).isResumed());
    }

    /** More tab, then the drawer's row. */
    private static void menu(MainHolder main, int row)
    {
        clickTab(main, R.id.act_main_rl_more, "io.flier.home.menu.8437");
        waitFor(() -> main.findViewById(R.id.f_home_more_menu_lv) != null);
        ListView rows = (ListView) main.findViewById(R.id.f_home_more_menu_lv);
        // A null view is passed, so the drawer's listener gets only the position and id.
        rows.performItemClick(null, row, row);
        settle();
    }

    private AdvancedSettings openAdvancedSettings(Account account)
    {
        MainHolder main = openMain(account);
        waitForUser(account);
        // Row 1 of the drawer starts AdvancedSettings.
        menu(main, 1);
        return started(AdvancedSettings.class, main);
    }

    /** The launcher's LinkedIn button, until MainHolder opens; the id of the user the app then holds. */
    private String logInWithLinkedIn()
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.act_login_btn_linkedin).performClick();
        waitFor(login::isFinishing);
        started(MainHolder.class, login);
        // Read after Login has finished, once the login has loaded the user.
        return StoreUser.getInstance().getUser(app).getId();
    }

    /** "I have an account", then the form; waits out the screen's one-second double-tap guard first. */
    private static void logIn(Login login, String email, String password)
    {
        // idleFor moves the looper's clock two seconds on, past the guard, without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.act_login_btn_have_account).performClick();
        ((EditText) login.findViewById(R.id.act_login_fl_email)).setText(email);
        ((EditText) login.findViewById(R.id.act_login_fl_password)).setText(password);
        login.findViewById(R.id.act_login_btn_login).performClick();
    }

    private static void next(Signup signup, ViewPager pager, int page)
    {
        // Lets the previous page's posted work run before the button is pressed.
        settle();
        signup.findViewById(R.id.act_signup_btn_right).performClick();
        waitFor(() -> pager.getCurrentItem() == page);
    }

    /**
     * Sets the EditText inside the FloatLabel directly, without key events.
     */
    private static void type(Activity activity, int floatLabel, String text)
    {
        ((FloatLabel) activity.findViewById(floatLabel)).getEditText().setText(text);
    }

    private static String text(Activity activity, int floatLabel)
    {
        return ((FloatLabel) activity.findViewById(floatLabel)).getEditText().getText().toString();
    }
    /** The intent from started for the given screen, if it has started one. */
    private static Intent startedIntent(Activity from, Class<? extends Activity> type)
    {
        // Intents are taken off the queue as they are read, so a later call sees only later
        // starts. Intents without a component are skipped.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity())
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))
                return next;
        return null;
    }

    // ------------------------------------------------------------------ the server and the hosts

    private static JsonObject me(Account account)
    {
        try
        {
            return call(account, "GET", "/users/me", null);
        } catch (Exception e)
        {
            // Checked exceptions are wrapped because me runs inside waitFor's BooleanSupplier
            // lambdas, which may not throw them.
            throw new AssertionError(e);
        }
    }

    /**
     * The same password grant as newAccount, for an address that already exists; the account gets
     * no id or name.
     */
    private static Account logInAs(String email, String password) throws Exception
    {
        JsonObject login = new JsonObject();
        login.addProperty("grant_type", "password");
        login.addProperty("username", email);
        login.addProperty("password", password);
        JsonObject tokens = call(null, "POST", "/oauth/token", login);
        // Account's implicit constructor is protected like the class, and this test is in another
        // package, so it is reachable only through an anonymous subclass's super call.
        Account account = new Account() { };
        account.email = email;
        account.accessToken = tokens.get("access_token").getAsString();
        account.macKey = tokens.get("mac_key").getAsString();
        return account;
    }

    /** The id of the server's user for a social identity (the server's own token call). */
    private static String socialUserId(String grant, String token) throws Exception
    {
        // The grant names the social provider and carries its token. The returned pair is then
        // used on /users/me to get the user's id.
        JsonObject login = new JsonObject();
        login.addProperty("grant_type", grant);
        login.addProperty("token", token);
        JsonObject tokens = call(null, "POST", "/oauth/token", login);
        Account account = new Account() { };
        account.accessToken = tokens.get("access_token").getAsString();
        account.macKey = tokens.get("mac_key").getAsString();
        return me(account).get("id").getAsString();
    }

    /** The result Facebook's login screen hands back: the request it was given and a token for it. */
    private static Intent facebookHandsBack(Intent facebookActivity, String token) throws Exception
    {
        // The request the SDK put into the intent is reused, so the result answers that same
        // request.
        Bundle extras = facebookActivity.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        // A web-view token for the SDK's own application id with the email and public_profile
        // permissions.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.WEB_VIEW, null, null);
        // Facebook knows the profile too, so the SDK asks no one for it.
        Method profile = Class.forName("com.facebook.internal.ProfileInformationCache")
                .getDeclaredMethod("putProfileInformation", String.class, JSONObject.class);
        // The cache method is not public, so reflection has to open it before the call.
        profile.setAccessible(true);
        profile.invoke(null, token, new JSONObject().put("id", "10001").put("name", "Fay Book"));
        // createTokenResult builds the Parcelable result the login screen returns, and it is put
        // under the result key the SDK reads.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
    }
}
