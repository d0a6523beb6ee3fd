/*
 * Robolectric tests that drive the headlines screen against a server through the Account helpers
 * of FlierTestCase. Each test seeds posts over the API with call, opens MainHolder through
 * openHeadlines, taps views, and then checks both the rows on screen and the server's JSON for the
 * same data. openHeadlines waits until StoreUser holds the given account and StorePosts holds
 * exactly the number of posts the test seeded, so every test passes that count. StorePosts is a
 * shared singleton whose only-mine filter survives a test, which is why filterOff resets it after
 * each one. rows and row read only the RecyclerView's attached children, so the tall screen
 * qualifier keeps every seeded row laid out.
 */
package io.flier.fragments.headlines;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flier.FlierTestCase;
import io.flier.activities.CreatePost;
import io.flier.activities.Login;
import io.flier.activities.NetworkAssistancePostDetails;
import io.flier.activities.SelectContact;
import io.flier.activities.ViewFile;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.model.domains.ContactHolder;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Headlines, posts, reactions and files. A tall screen shows every row. */
@Config(qualifiers = "h1600dp")
public class HeadlineJobsTest extends FlierTestCase
{
    /**
     * Set by each openHeadlines call and read afterwards to reach the activities MainHolder
     * started; a second openHeadlines in one test replaces it.
     */
    private MainHolder main;

    @Test
    public void browseHeadlinesAndFilterOnlyMine() throws Exception
    {
        Account me = newAccount("Ann Head");
        Account other = newAccount("Bob Post");
        groupWith(me, "Harbour Crew", other);
        post(other, "searchingPost", "Who knows a good plumber?");
        post(me, "celebratingPost", "We moved office");

        // Two posts were seeded, so openHeadlines waits for exactly two in the store before the
        // rows are read.
        Headlines headlines = openHeadlines(me, 2);
        List<String> rows = rows(headlines);
        assertTrue(rows.toString(), rows.contains("You are celebrating\nWe moved office"));
        assertTrue(rows.toString(), rows.contains("Bob Post is searching for\nWho knows a good plumber?"));

        // The filter icon switches to this account's posts only; the store is reloaded with the
        // one own post, so the wait watches the store's size and settle then lets the list lay out
        // before its rows are read.
        click(headlines.getView().findViewById(R.id.frag_headlines_iv_filter));
        waitFor(() -> StorePosts.getInstance().getPosts().size() == 1);
        settle();
        assertEquals(1, rows(headlines).size());
        assertTrue(rows(headlines).get(0).startsWith("You are celebrating"));
        assertEquals(View.VISIBLE, headlines.getView().findViewById(R.id.frag_headlines_tv_filter).getVisibility());

        // A second tap turns the filter off, the store goes back to both posts and the filter
        // label is hidden again.
        click(headlines.getView().findViewById(R.id.frag_headlines_iv_filter));
        waitFor(() -> StorePosts.getInstance().getPosts().size() == 2);
        settle();
        assertEquals(2, rows(headlines).size());
        assertEquals(View.GONE, headlines.getView().findViewById(R.id.frag_headlines_tv_filter).getVisibility());

        // Offline, the filter's reload fails and its loader goes away.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connection can be put back once the offline check is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(headlines.getView().findViewById(R.id.frag_headlines_iv_filter));
        settle();
        assertEquals(View.INVISIBLE, headlines.getView().findViewById(R.id.frag_headlines_pgb_loader).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void createSearchingPostWithPdf() throws Exception
    {
        Account me = newAccount("Cleo Create");
        groupWith(me, "Harbour Crew", newAccount("Dan Reader"));
        // Nothing is seeded, so the store has to reach zero posts before the screen counts as
        // open.
        Headlines headlines = openHeadlines(me, 0);
        click(headlines.getView().findViewById(R.id.frag_headlines_tv_create));
        click(headlines.getView().findViewById(R.id.frag_headlines_create_post_ask_for_help));
        // The ask-for-help choice opens CreatePost, taken here from the activities main started.
        CreatePost create = started(CreatePost.class, main);

        // An empty text is refused on the spot.
        click(create.findViewById(R.id.act_create_post_btn_create));
        // The screen must still be open and the server must list no post for this account, so the
        // empty text never left the device.
        settle();
        assertFalse(create.isFinishing());
        assertEquals(0, myPosts(me).size());

        ((EditText) create.findViewById(R.id.act_create_post_et_message)).setText("Looking for a sailmaker");
        ((EditText) create.findViewById(R.id.act_create_post_et_reward)).setText("A dinner");
        // Add file opens a dialog that pickPdf answers; the button relabelled Remove file is the
        // sign the attachment is held.
        click(create.findViewById(R.id.act_create_post_btn_add_file));
        pickPdf(create);
        waitFor(() -> "Remove file".equals(((Button) create.findViewById(R.id.act_create_post_btn_add_file)).getText().toString()));
        click(create.findViewById(R.id.act_create_post_btn_create));
        // The screen closing is awaited before the server is queried, so the post exists by then.
        waitFor(create::isFinishing);

        // Only one post was created, so index 0 is the post just sent.
        JsonObject post = myPosts(me).get(0).getAsJsonObject();
        assertEquals("searchingPost", post.get("type").getAsString());
        assertEquals("Looking for a sailmaker", post.get("message").getAsString());
        assertEquals("A dinner", post.get("reward").getAsString());
        JsonObject file = post.getAsJsonArray("files").get(0).getAsJsonObject();
        // The name and type come from the file pickPdf wrote in the cache, which shows the picked
        // file was the one uploaded.
        assertEquals("offer.pdf", file.get("originalFilename").getAsString());
        assertEquals("application/pdf", file.get("encodingFormat").getAsString());
        // settle lets the headlines list refresh with the new post before its rows are checked.
        settle();
        assertTrue(rows(headlines).toString(), rows(headlines).contains("You are searching for\nLooking for a sailmaker"));
    }

    @Test
    public void attachAPhotoCroppedWhileTheScreenWasRecreated() throws Exception
    {
        Account me = newAccount("Ida Image");
        groupWith(me, "Harbour Crew", newAccount("Dan Reader"));
        // The id is kept to read this post back from the server once the photo has been saved.
        String id = post(me, "offeringPost", "Spare chairs").get("id").getAsString();
        Headlines headlines = openHeadlines(me, 1);
        // All three permissions are granted before the add-file flow, so its permission checks
        // pass both times it runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);

        // A new post: the photo is attached.
        click(headlines.getView().findViewById(R.id.frag_headlines_tv_create));
        click(headlines.getView().findViewById(R.id.frag_headlines_create_post_ask_for_help));
        // Built as a controller rather than taken as an activity, because
        // photoCroppedAfterARecreation receives the controller and returns the activity to look in
        // afterwards.
        ActivityController<CreatePost> create = Robolectric.buildActivity(CreatePost.class, shadowOf(main).getNextStartedActivity()).setup();
        click(create.get().findViewById(R.id.act_create_post_btn_add_file));
        // Entry 0 of the add-file dialog; pickPdf uses entry 1 for its PDF.
        choose(0);
        // The button is read from the activity that photoCroppedAfterARecreation returns, not from
        // the one first set up.
        Button attach = photoCroppedAfterARecreation(create).findViewById(R.id.act_create_post_btn_add_file);
        waitFor(() -> "Remove file".equals(attach.getText().toString()));

        // An own post: the photo is saved with it.
        click(row(headlines, "You have an offer"));
        ActivityController<NetworkAssistancePostDetails> details = Robolectric.buildActivity(NetworkAssistancePostDetails.class,
                shadowOf(main).getNextStartedActivity()).setup();
        click(details.get().findViewById(R.id.act_post_details_btn_addfile));
        choose(0);
        photoCroppedAfterARecreation(details);
        // The photo is saved with the existing post, so success shows as the server copy's files
        // array reaching one entry.
        waitFor(() -> serverPost(me, id).getAsJsonArray("files").size() == 1);
    }

    @Test
    public void reactWithHelpMessageAndLike() throws Exception
    {
        Account me = newAccount("Eve React");
        Account other = newAccount("Finn Asks");
        groupWith(me, "Harbour Crew", other);
        String searching = post(other, "searchingPost", "Need a boat trailer").get("id").getAsString();
        String celebrating = post(other, "celebratingPost", "Ten years today").get("id").getAsString();
        // The other account's two posts are the ones the store has to hold.
        Headlines headlines = openHeadlines(me, 2);

        // The button container of the searching row opens the reaction panel, where a written
        // message is then sent as the help answer.
        click(row(headlines, "Finn Asks is searching for").findViewById(R.id.row_headline_btn_container));
        click(headlines.getView().findViewById(R.id.frag_headlines_add_reaction_write_msg));
        ((EditText) headlines.getView().findViewById(R.id.frag_headlines_add_reaction_et_msg)).setText("My uncle has one");
        click(headlines.getView().findViewById(R.id.frag_headlines_add_reaction_tv_send));
        // On the celebrating row the action container sends the like directly, with no panel in
        // between.
        click(row(headlines, "Finn Asks is celebrating").findViewById(R.id.row_headline_action_container));

        // Both reactions are awaited together because both were sent without any wait between
        // them.
        waitFor(() -> reactions(me, searching).size() == 1 && reactions(me, celebrating).size() == 1);
        JsonObject help = reactions(me, searching).get(0).getAsJsonObject();
        // Types as the server stores them: 1 for the help answer and 0 for the like, while
        // reactWithContactCard gets 2.
        assertEquals(1, help.get("type").getAsInt());
        assertEquals("My uncle has one", help.get("message").getAsString());
        assertEquals(me.id, help.getAsJsonObject("creator").get("id").getAsString());
        assertEquals(0, reactions(me, celebrating).get(0).getAsJsonObject().get("type").getAsInt());
        // At least one push to the post's owner must be of the reaction-created type.
        assertTrue(server.pushesFor(other.id).stream().anyMatch(p -> "Flier.Reaction.Created".equals(p.get("type"))));

        // The owner sees the like as a count on the post, and the help as a post of its own.
        clearApp();
        // The owner sees three posts: the two it made plus the help answer, which is listed as a
        // post of its own.
        Headlines own = openHeadlines(other, 3);
        assertEquals("1", ((TextView) row(own, "You are celebrating").findViewById(R.id.row_headline_action_text)).getText().toString());
        View offer = row(own, "Eve React can help");
        assertTrue(rows(own).toString(), rows(own).contains("Eve React can help\nMy uncle has one"));
        // The snippet quotes the owner's searching post that the help answers.
        assertEquals("You wrote: Need a boat trailer", ((TextView) offer.findViewById(R.id.row_headline_tv_snippet)).getText().toString());
    }

    @Test
    public void reactWithContactCard() throws Exception
    {
        Account me = newAccount("Gus Contact");
        Account other = newAccount("Hal Offers");
        groupWith(me, "Harbour Crew", other);
        String offering = post(other, "offeringPost", "Free desk space").get("id").getAsString();
        Headlines headlines = openHeadlines(me, 1);

        // The button container of the offering row opens the same reaction panel used for help
        // answers.
        click(row(headlines, "Hal Offers has an offer").findViewById(R.id.row_headline_btn_container));
        click(headlines.getView().findViewById(R.id.frag_headlines_add_reaction_send_contact));
        // The contact picker answers with the chosen contact, as SelectContact does.
        Intent picked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectContact.class.getName(), picked.getComponent().getClassName());
        ContactHolder contact = new ContactHolder();
        contact.setName("Ida Broker");
        contact.setEmails(new ArrayList<>(Collections.singletonList("ida@example.com")));
        contact.setPhoneNumbers(new ArrayList<>(Collections.singletonList("+45 1234 5678")));
        // With RESULT_OK and the ContactHolder under this extra key, the fragment writes the
        // contact into the message field.
        shadowOf(main).receiveResult(picked, Activity.RESULT_OK, new Intent().putExtra("io.flier.return.result.contact.holder", contact));
        EditText text = headlines.getView().findViewById(R.id.frag_headlines_add_reaction_et_msg);
        // Name, email and phone each become a labelled line, each ending in a newline.
        assertEquals("Name: Ida Broker\nEmail: ida@example.com\nPhone: +45 1234 5678\n", text.getText().toString());
        click(headlines.getView().findViewById(R.id.frag_headlines_add_reaction_tv_send));

        waitFor(() -> reactions(me, offering).size() == 1);
        JsonObject interest = reactions(me, offering).get(0).getAsJsonObject();
        // An answer to an offering post is stored with type 2, where a help answer to a searching
        // post had 1.
        assertEquals(2, interest.get("type").getAsInt());
        assertTrue(interest.get("message").getAsString().contains("ida@example.com"));
    }

    @Test
    public void editAndCloseOwnPost() throws Exception
    {
        Account me = newAccount("Jo Owner");
        groupWith(me, "Harbour Crew", newAccount("Kim Member"));
        String id = post(me, "offeringPost", "Spare chairs").get("id").getAsString();
        Headlines headlines = openHeadlines(me, 1);
        // Tapping the own row opens NetworkAssistancePostDetails, with the message in an editable
        // field.
        click(row(headlines, "You have an offer"));
        NetworkAssistancePostDetails details = started(NetworkAssistancePostDetails.class, main);
        EditText message = details.findViewById(R.id.act_post_details_et_message);
        assertEquals("Spare chairs", message.getText().toString());

        message.setText("Spare chairs and a table");
        click(details.findViewById(R.id.act_post_details_iv_save));
        // The save is checked on the server copy, not in the field, because the field already
        // holds the new text.
        waitFor(() -> "Spare chairs and a table".equals(serverPost(me, id).get("message").getAsString()));
        click(details.findViewById(R.id.act_post_details_btn_deactivate));
        waitFor(() -> serverPost(me, id).get("deactivated").getAsBoolean());
        // The deactivate button is hidden once deactivation is done, and the list then words the
        // row in the past tense with the saved text.
        waitFor(() -> details.findViewById(R.id.act_post_details_btn_deactivate).getVisibility() == View.GONE);
        assertTrue(rows(headlines).toString(), rows(headlines).get(0).startsWith("You had an offer\nSpare chairs and a table"));

        // An emptied text is not saved.
        message.setText("");
        click(details.findViewById(R.id.act_post_details_iv_save));
        settle();
        // The server still holds the last text that was saved.
        assertEquals("Spare chairs and a table", serverPost(me, id).get("message").getAsString());
    }

    @Test
    public void viewPdfOfAPost() throws Exception
    {
        Account me = newAccount("Lea Viewer");
        Account other = newAccount("Max Files");
        groupWith(me, "Harbour Crew", other);
        // Built by hand rather than with post, because this post needs a files array holding the
        // id that uploadPdf returns.
        JsonObject body = new JsonObject();
        body.addProperty("type", "offeringPost");
        body.addProperty("message", "Our price list");
        JsonArray files = new JsonArray();
        files.add(uploadPdf(other));
        body.add("files", files);
        // The server's answer carries the file's webContentLink, which the expected viewer address
        // below is built from.
        String link = call(other, "POST", "/posts", body).getAsJsonArray("files").get(0).getAsJsonObject().get("webContentLink").getAsString();
        Headlines headlines = openHeadlines(me, 1);

        click(row(headlines, "Max Files has an offer").findViewById(R.id.row_headline_file));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewFile.class.getName(), next.getComponent().getClassName());
        // Only created, not started, so the address loaded during create can be checked before the
        // page-finished callback is played.
        ActivityController<ViewFile> view = Robolectric.buildActivity(ViewFile.class, next).create();
        WebView web = view.get().findViewById(R.id.act_view_file_webview);
        // URLEncoder turns the link's reserved characters into percent escapes, so the whole link
        // fits in one query parameter.
        String viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + URLEncoder.encode(link, "utf-8");
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
        // The web view's part: the page has loaded, so the loading pulse stops.
        shadowOf(web).getWebViewClient().onPageFinished(web, viewer);
        // Running the rest of the lifecycle after onPageFinished shows the pulse stays hidden once
        // the screen is visible.
        view.start().resume().visible();
        assertEquals(View.INVISIBLE, view.get().findViewById(R.id.act_view_file_pulse).getVisibility());
    }

    @After
    public void filterOff()
    {
        // The store outlives a test, and so would a filter a failed test left on.
        StorePosts.getInstance().setOnlyMine(false);
    }

    /**
     * Creates a post of the given type and message as the account and returns the server's JSON
     * for it; tests keep its id.
     */
    private static JsonObject post(Account as, String type, String message) throws Exception
    {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("message", message);
        return call(as, "POST", "/posts", body);
    }

    /** Starts the app with the account's tokens and opens the Headlines tab, once it shows count posts. */
    private Headlines openHeadlines(Account account, int count)
    {
        // The tokens are stored before Login is built, so its setup finds them.
        storeTokens(account);
        main = started(MainHolder.class, Robolectric.buildActivity(Login.class).setup().get());
        // The id must match, not just be present, so a user of another account still held by the
        // singleton store does not end the wait.
        waitFor(() -> StoreUser.getInstance().getUser() != null && account.id.equals(StoreUser.getInstance().getUser().getId()));
        click(main.findViewById(R.id.act_main_rl_headlines));
        // Both conditions are needed: with count 2, as in browseHeadlinesAndFilterOnlyMine, an
        // empty or partly loaded store keeps the wait going.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(Headlines.ID_FRAG_HEADLINES) != null
                && StorePosts.getInstance().getPosts().size() == count);
        settle();
        return (Headlines) main.getSupportFragmentManager().findFragmentByTag(Headlines.ID_FRAG_HEADLINES);
    }

    /** The header texts of the rows the list shows, top first. */
    private static List<String> rows(Headlines headlines)
    {
        // Only attached children are read, so a row scrolled off screen would be left out.
        RecyclerView list = headlines.getView().findViewById(R.id.frag_headlines_recyclerview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.row_headline_tv_header)).getText().toString());
        return texts;
    }

    /** The row whose header starts with the text. */
    private static View row(Headlines headlines, String header)
    {
        RecyclerView list = headlines.getView().findViewById(R.id.frag_headlines_recyclerview);
        // The first row whose header starts with the text is returned; on a miss the error lists
        // every header seen.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.row_headline_tv_header)).getText().toString().startsWith(header))
                return list.getChildAt(i);
        throw new AssertionError("no row " + header + " in " + rows(headlines));
    }

    private static JsonArray myPosts(Account me) throws Exception
    {
        // The server's own-posts listing, read directly rather than through the app.
        return call(me, "GET", "/posts/type/myPosts", null).getAsJsonArray("posts");
    }

    private static JsonObject serverPost(Account as, String id)
    {
        try
        {
            // Checked exceptions are wrapped in an AssertionError, so callers, including the
            // waitFor conditions, need not declare them.
            return call(as, "GET", "/posts/" + id, null);
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static JsonArray reactions(Account as, String postId)
    {
        // The reactions array of the post as the server returns it to this account.
        return serverPost(as, postId).getAsJsonArray("reactions");
    }

    /** Plays the system's file picker: "Pdf" is chosen in the app's dialog and the picker returns a PDF file. */
    private void pickPdf(Activity activity) throws Exception
    {
        // Read access is granted first, so the app goes on to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf").addCategory(Intent.CATEGORY_OPENABLE);
        // Registering a resolver for the GET_CONTENT intent gives the package manager an activity
        // to handle it; pickerInfo describes the platform's document picker.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(get, pickerInfo());
        // Entry 1 of the add-file dialog.
        choose(1);
        // The intent the activity started for a result is taken and then answered with the file's
        // URI.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File pdf = new File(app.getCacheDir(), "offer.pdf");
        // The file is written to the app's cache so its file URI points at real content; its name
        // reappears as originalFilename in createSearchingPostWithPdf.
        Files.write(pdf.toPath(), "%PDF-1.4 offer".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
    }

    /**
     * Describes the platform's document picker activity as a ResolveInfo by package and class
     * name.
     */
    private static ResolveInfo pickerInfo()
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.documentsui";
        info.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        return info;
    }

    /** Uploads a PDF as the account, through the server's upload calls, and returns its file id. */
    private static String uploadPdf(Account as) throws Exception
    {
        byte[] bytes = "%PDF-1.4 prices".getBytes(StandardCharsets.UTF_8);
        JsonObject file = new JsonObject();
        file.addProperty("name", "prices.pdf");
        file.addProperty("contentType", "application/pdf");
        // size is the byte count of this content and is sent with the name and type to ask for an
        // upload.
        file.addProperty("size", bytes.length);
        // The answer holds the new file's id and a signed URL to send the bytes to.
        JsonObject signed = call(as, "POST", "/users/" + as.id + "/files", file);
        String id = signed.get("fileId").getAsString();
        // The bytes are PUT to the signed URL with a plain OkHttp client, apart from the app's
        // API, and the response is closed.
        new OkHttpClient().newCall(new Request.Builder().url(signed.getAsJsonObject("signedRequest").get("signedUrl").getAsString())
                .put(RequestBody.create(MediaType.parse("application/pdf"), bytes)).build()).execute().close();
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("uploaded", true);
        // After marking the file uploaded, the returned id is what viewPdfOfAPost puts into its
        // files array.
        call(as, "PATCH", "/users/" + as.id + "/files/" + id, uploaded);
        return id;
    }
}
