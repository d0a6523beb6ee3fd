/*
 * Robolectric tests that drive the flier editor through its screens and check each change twice:
 * on the server, through the `call` helpers that read the flier back, and in the user held by
 * `StoreUser`. Each test makes a fresh account, opens the editor through the same taps a user
 * makes, then edits colour, order, picture, content, details or a group flier's menu. The step
 * helpers stand in for the parts that do not run under Robolectric: web page loads, system drag
 * events, pickers, croppers and results handed between activities. Server changes happen
 * asynchronously, so checks poll with `waitFor` instead of asserting once.
 */
package io.flier.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daimajia.swipe.SwipeLayout;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import io.flier.FlierTestCase;
import io.flier.activities.AddContent;
import io.flier.activities.Login;
import io.flier.activities.YoutubeFinder;
import io.flier.activities.SingleConnectionHolder;
import io.flier.div.IntentHelper;
import io.flier.flierapp.R;
import io.flier.fragmentholders.EditFlierHolder;
import io.flier.fragmentholders.MainHolder;
import io.flier.fragments.connections.SelectedGroup;
import io.flier.fragments.fliers.FlierEdit;
import io.flier.fragments.fliers.SharedFilesView;
import io.flier.fragments.fliers.YoutubeView;
import io.flier.imported.FloatLabel;
import io.flier.model.stores.StoreUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing fliers. */
public class FlierJobsTest extends FlierTestCase
{
    /** Words of a video in the server's catalogue (stubs/server/data/videos.json). */
    private static final String VIDEO_QUERY = "networking introduce";

    /**
     * Maps each editor built by `editOwnFlier` to its controller, so `addContent` can pause and
     * resume that editor around the `AddContent` screen.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /**
     * Covers colour, preview layering, drag reordering and the picture flow on the user's own
     * flier, which starts with a details row and one video added through the server.
     */
    @Test
    public void editOwnFlierColourPictureOrderAndPreview() throws Exception
    {
        Account ann = newAccount("Ann Flier");
        String flierId = flierOf(ann).get("id").getAsString();
        // The video is added on the server before the editor opens, so it appears as row 1, after
        // the details row at row 0.
        String videoId = addVideo(ann, flierId, "dQw4w9WgXcQ");
        EditFlierHolder edit = editOwnFlier(ann);
        FlierEdit flier = flierEdit(edit);

        // Colour: the palette, a colour, select.
        ((ViewGroup) edit.findViewById(R.id.f_flier_rl_flier_color)).getChildAt(0).performClick();
        ((ColorPicker) edit.findViewById(R.id.f_flier_colorpicker)).setColor(Color.rgb(0x12, 0x34, 0x56));
        edit.findViewById(R.id.f_flier_colorpicker_btn_select).performClick();
        // `Color.rgb(0x12, 0x34, 0x56)` is stored as the hex string "#123456", once on the server
        // and once in the local user.
        waitFor(() -> "#123456".equals(style(ann, flierId).get("baseColor").getAsString()));
        waitFor(() -> "#123456".equals(StoreUser.getInstance().getUser().getFlier().getStyle().getBaseColor()));

        // Preview: the flier's page in the web view, in front.
        edit.findViewById(R.id.f_flier_segment_preview).performClick();
        WebView preview = (WebView) edit.findViewById(R.id.f_flier_wv_preview);
        ViewGroup layers = (ViewGroup) edit.findViewById(R.id.f_flier_webview_container).getParent();
        // Later children of a ViewGroup are drawn on top, so the top bar being last and the web
        // view container second to last means the preview sits in front of everything except the
        // bar.
        assertEquals(R.id.f_flier_topbar, layers.getChildAt(layers.getChildCount() - 1).getId());
        assertEquals(R.id.f_flier_webview_container, layers.getChildAt(layers.getChildCount() - 2).getId());
        // Robolectric does not render pages, so the check uses the URL the view was last told to
        // load, which must carry this flier's id.
        assertTrue(shadowOf(preview).getLastLoadedUrl(), shadowOf(preview).getLastLoadedUrl().contains("fid=" + flierId));
        edit.findViewById(R.id.f_flier_segment_edit).performClick();
        settle();

        // Reorder: the video row is dragged above the details row (the system's drag plays its part).
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.f_flier_contentlist);
        // Row 1 is the video; after it is dropped over row 0, the server's `contentOrder` must
        // list the video's id first.
        View videoRow = rows.findViewHolderForAdapterPosition(1).itemView;
        videoRow.performLongClick();
        drag(rows, DragEvent.ACTION_DRAG_STARTED, null);
        drag(rows, DragEvent.ACTION_DRAG_LOCATION, rows.findViewHolderForAdapterPosition(0).itemView);
        drag(rows, DragEvent.ACTION_DRAG_ENDED, null);
        waitFor(() -> videoId.equals(style(ann, flierId).getAsJsonArray("contentOrder").get(0).getAsString()));

        // Picture: Gallery, the picker's photo, the crop's square; uploaded and set on the flier.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) edit.findViewById(R.id.f_flier_container)).findViewWithTag(283).performClick();
        // Option 1 of the dialog is chosen here, the one the comment above calls Gallery.
        pickOption(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker result is an 800×800 PNG; the editor then starts a crop activity for result.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("photo.png", 800))));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so a 300×300 square is written to the output path the crop intent
        // named, before the crop result is handed back.
        copy(png("square.png", 300), new File(cropped.getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitFor(() -> flier(ann, flierId).get("image") != null);
        waitFor(() -> StoreUser.getInstance().getUser().getFlier().getImage() != null);
    }

    /**
     * Adds an image with a caption through `AddContent` row 0, then tries a PDF through row 1 that
     * must be refused for its size.
     */
    @Test
    public void addAnImageWithCaptionAndRefuseADocumentOverTenMegabytes() throws Exception
    {
        Account ada = newAccount("Ada Content");
        String flierId = flierOf(ada).get("id").getAsString();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditFlierHolder edit = editOwnFlier(ada);

        addContent(edit, 0);
        pick(edit, png("team.png", 400));
        waitFor(() -> snack(edit.getWindow().getDecorView()).contains("Add a description if you wish."));
        // The server stores the picked file under its original name, `team.png`.
        assertEquals("team.png", Json(content(ada, flierId, "sharedFile").getAsJsonObject("file"), "originalFilename"));
        type(edit, R.id.frag_sharedfiles_desc, "Our team");
        edit.findViewById(R.id.frag_sharedfiles_save).performClick();
        waitFor(() -> "Our team".equals(Json(content(ada, flierId, "sharedFile"), "caption")));
        waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag(SharedFilesView.ID_FRAG_SHAREDFILES) == null);
        // The new flier has one item (the delete test below returns to a count of 1), so the image
        // makes 2.
        assertEquals(2, StoreUser.getInstance().getUser().getFlier().getContent().length);

        // The device has a document picker.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        // The shadow package manager answers this exact `ACTION_GET_CONTENT` intent with a
        // document picker, so the editor finds an app to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType(IntentHelper.allTypes).addCategory(Intent.CATEGORY_OPENABLE), picker);
        addContent(edit, 1);
        File big = new File(app.getCacheDir(), "big.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw"))
        {
            // The file is exactly 10 × 1024 × 1024 = 10,485,760 bytes, and the test expects it to
            // be refused.
            file.setLength(10 * 1024 * 1024);
        }
        pick(edit, big);
        waitFor(() -> snack(edit.getWindow().getDecorView()).contains("File is to big. We support up to 10 mb."));
        // The refused file adds nothing, so the server still lists the 2 items from before.
        assertEquals(2, flier(ada, flierId).getAsJsonArray("content").size());
    }

    /**
     * Opens the details row (position 0): an invalid email is refused with a toast, then a valid
     * email saves the job title to the details content and the keywords to the flier itself.
     */
    @Test
    public void editDetailsNeedsAnEmailAndSavesDetailsAndKeywords() throws Exception
    {
        Account dan = newAccount("Dan Details");
        String flierId = flierOf(dan).get("id").getAsString();
        EditFlierHolder edit = editOwnFlier(dan);
        openRow(edit, 0);

        type(edit, R.id.frag_details_title, "Chief Baker");
        type(edit, R.id.frag_details_email, "not-an-email");
        edit.findViewById(R.id.frag_details_save).performClick();
        settle();
        // `settle()` runs the click's work so the refusal toast is the latest one; no server state
        // is checked here.
        assertEquals("Fliers must have an email.", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.frag_details_email, "dan@bakery.example");
        type(edit, R.id.frag_details_keywords, "bread, cakes");
        edit.findViewById(R.id.frag_details_save).performClick();
        waitFor(() -> "Saved..".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject details = content(dan, flierId, "details");
        assertEquals("Chief Baker", Json(details, "jobTitle"));
        assertEquals("dan@bakery.example", Json(details, "email"));
        // Keywords are stored on the flier, not in the details content item.
        assertEquals("bread, cakes", Json(flier(dan, flierId), "keywords"));
        assertEquals("bread, cakes", StoreUser.getInstance().getUser().getFlier().getKeywords());
    }

    /**
     * `AddContent` row 2 opens the YouTube editor; its search launches `YoutubeFinder`, whose
     * result is handed back by hand.
     */
    @Test
    public void findAYoutubeVideoThroughTheSearchAndAddIt() throws Exception
    {
        Account yan = newAccount("Yan Tube");
        String flierId = flierOf(yan).get("id").getAsString();
        EditFlierHolder edit = editOwnFlier(yan);
        addContent(edit, 2);
        edit.findViewById(R.id.frag_youtube_btn_search).performClick();
        Intent search = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The finder the editor launched is taken as a running activity so the search can be
        // driven on it.
        YoutubeFinder finder = started(YoutubeFinder.class, edit);

        finder.findViewById(R.id.act_youtubefinder_lookup).performClick();
        settle();
        RecyclerView videos = (RecyclerView) finder.findViewById(R.id.act_youtubefinder_videolist);
        // A lookup with the input still empty yields an empty list.
        assertEquals(0, videos.getAdapter().getItemCount());
        type(finder, R.id.act_youtubefinder_fl_input, VIDEO_QUERY);
        finder.findViewById(R.id.act_youtubefinder_lookup).performClick();
        waitFor(() -> videos.getAdapter().getItemCount() > 0);
        // Advances the main looper 100 ms so work posted after the list filled runs before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(videos, 0);
        assertTrue(finder.isFinishing());
        String picked = shadowOf(finder).getResultIntent().getStringExtra(YoutubeFinder.RETURN_TAG_SELECTED_VIDEOID);
        // Robolectric does not pass results between activities, so the finder's code and intent
        // are given to the editor's pending request.
        shadowOf(edit).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        settle();

        edit.findViewById(R.id.frag_youtube_save).performClick();
        waitFor(() -> content(yan, flierId, "youtubeLink") != null);
        // The id pulled from the stored URL must match the id the finder returned.
        assertEquals(picked, YoutubeView.extractYTId(Json(content(yan, flierId, "youtubeLink"), "url")));
    }

    /**
     * Deletes the video added through the server, confirming in the delete dialog; server and
     * local store both fall back to the one original item.
     */
    @Test
    public void deleteContentFromTheFlier() throws Exception
    {
        Account del = newAccount("Del Content");
        String flierId = flierOf(del).get("id").getAsString();
        addVideo(del, flierId, "dQw4w9WgXcQ");
        EditFlierHolder edit = editOwnFlier(del);
        openRow(edit, 1);
        edit.findViewById(R.id.frag_youtube_delete).performClick();
        settle();
        // The first click only opens a confirmation; this click deletes.
        edit.findViewById(R.id.f_menu_content_delete_delete).performClick();
        waitFor(() -> content(del, flierId, "youtubeLink") == null);
        waitFor(() -> StoreUser.getInstance().getUser().getFlier().getContent().length == 1);
    }

    /**
     * A group flier is created through the server; menu row 0 renames it, row 1 sets keywords, row
     * 2 deletes it and closes the editor.
     */
    @Test
    public void groupFlierMenuRenamesSetsKeywordsAndDeletes() throws Exception
    {
        Account gus = newAccount("Gus Group");
        String groupId = newGroup(gus, "Gus Club").get("id").getAsString();
        JsonObject name = new JsonObject();
        name.addProperty("name", "Club Offer");
        String flierId = call(gus, "POST", "/groups/" + groupId + "/fliers", name).get("id").getAsString();
        EditFlierHolder edit = editGroupFlier(gus);

        menu(edit, 0);
        type(edit, R.id.f_menu_finput_fl_input, "");
        click(edit.findViewById(R.id.f_menu_finput_save));
        // An empty title is refused with a toast, and the server name stays "Club Offer".
        assertEquals("Flier must have a title.", ShadowToast.getTextOfLatestToast());
        assertEquals("Club Offer", Json(flier(gus, flierId), "name"));
        type(edit, R.id.f_menu_finput_fl_input, "Club Deals");
        click(edit.findViewById(R.id.f_menu_finput_save));
        waitFor(() -> "Club Deals".equals(Json(flier(gus, flierId), "name")));

        menu(edit, 1);
        type(edit, R.id.f_menu_finput_fl_input, "cars, repairs");
        click(edit.findViewById(R.id.f_menu_finput_save));
        waitFor(() -> "cars, repairs".equals(Json(flier(gus, flierId), "keywords")));
        // Saving keywords leaves the name set by the rename unchanged.
        assertEquals("Club Deals", Json(flier(gus, flierId), "name"));

        menu(edit, 2);
        click(edit.findViewById(R.id.f_menu_flier_delete_delete));
        waitFor(edit::isFinishing);
        // After the delete, the admin's first group lists no fliers.
        assertEquals(0, call(gus, "GET", "/users/me/groups", null).getAsJsonArray("groups").get(0).getAsJsonObject()
                .getAsJsonArray("fliers").size());
    }

    // ------------------------------------------------------------------ steps

    /** The app started as a login leaves it, with the user loaded. */
    private MainHolder openMain(Account account)
    {
        // Tokens are stored before `Login` is built, so the login screen moves straight on to the
        // main screen.
        storeTokens(account);
        MainHolder main = started(MainHolder.class, Robolectric.buildActivity(Login.class).setup().get());
        // Waits until the user and flier are loaded and the header picture exists, since the
        // editing steps start from that picture.
        waitFor(() -> StoreUser.getInstance().getUser() != null && StoreUser.getInstance().getUser().getFlier() != null
                && main.findViewById(R.id.frag_ccontainer_user_iv_con) != null);
        return main;
    }

    /** Own picture in the connections header, then "Edit flier". */
    private EditFlierHolder editOwnFlier(Account account)
    {
        // Opens the main screen, clicks the user's own picture to open the connection page, then
        // clicks its "Edit flier" button.
        MainHolder main = openMain(account);
        settle();
        main.findViewById(R.id.frag_ccontainer_user_iv_con).performClick();
        SingleConnectionHolder holder = pageLoaded(() -> started(SingleConnectionHolder.class, main), R.id.frag_single_con_webview_webview);
        holder.findViewById(R.id.act_single_user_edit_flier).performClick();
        return pageLoaded(() -> {
            // The plain started-activity entry is taken first; the for-result entry then supplies
            // the intent the editor is built from.
            shadowOf(holder).getNextStartedActivity();
            Intent next = shadowOf(holder).getNextStartedActivityForResult().intent;
            ActivityController<EditFlierHolder> controller = Robolectric.buildActivity(EditFlierHolder.class, next);
            EditFlierHolder edit = controller.setup().get();
            // Keeps the controller so `addContent` can pause and resume this editor.
            controllers.put(edit, controller);
            return edit;
        }, R.id.f_flier_wv_preview);
    }

    /** The groups page, the group's tile, its flier's row, then "Edit flier" once the flier is loaded. */
    private EditFlierHolder editGroupFlier(Account admin)
    {
        // Goes from the groups tab to the first group tile, then to the group's first flier row,
        // its connection page and "Edit flier".
        MainHolder main = openMain(admin);
        main.findViewById(R.id.frag_ccontainer_tv_left).performClick();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.frag_groups_recycler);
        // `laidOut()` always returns true; calling it in the condition moves the clock 50 ms on
        // each poll, so frames run while waiting.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && laidOut() && grid.getChildCount() > 0);
        tap(grid, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SelectedGroup.ID_FRAG_SELECTED_GROUP) != null);
        View group = main.getSupportFragmentManager().findFragmentByTag(SelectedGroup.ID_FRAG_SELECTED_GROUP).getView();
        waitFor(() -> laidOut() && group.findViewById(R.id.frag_cons_recyclerview) != null
                && ((RecyclerView) group.findViewById(R.id.frag_cons_recyclerview)).findViewHolderForAdapterPosition(0) != null);
        View row = ((RecyclerView) group.findViewById(R.id.frag_cons_recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        // The row reacts to taps on the swipe layout's surface view, so the click goes there, not
        // to the row itself.
        click(((SwipeLayout) row.findViewById(R.id.row_connection_swipelayout)).getSurfaceView());
        SingleConnectionHolder holder = pageLoaded(() -> started(SingleConnectionHolder.class, main), R.id.frag_single_con_webview_webview);
        click(holder.findViewById(R.id.act_single_user_edit_flier));
        // The editor starts after the click's work runs, so this waits until a start is recorded.
        waitFor(() -> shadowOf(holder).peekNextStartedActivity() != null);
        return pageLoaded(() -> {
            shadowOf(holder).getNextStartedActivity();
            return Robolectric.buildActivity(EditFlierHolder.class, shadowOf(holder).getNextStartedActivityForResult().intent).setup().get();
        }, R.id.f_flier_wv_preview);
    }

    /** The group flier's menu icon, then this row of the menu the drawer shows. */
    private static void menu(EditFlierHolder edit, int row)
    {
        // The drawer menu is opened from this icon, so the icon must be visible before it is
        // clicked.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.f_flier_iv_menu).getVisibility());
        click(edit.findViewById(R.id.f_flier_iv_menu));
        ((ListView) edit.findViewById(R.id.f_menu_flier_listview)).performItemClick(null, row, row);
        settle();
    }
    /** Lets the frames that lay the views out pass (they wait for the clock); always true. */
    private static boolean laidOut()
    {
        // Frames wait on the clock, so the main looper is advanced 50 ms to let layout passes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /**
     * Builds the screen with the frames stepped by hand, and plays the web engine's part: its web
     * view reports the page as loaded (a loader animates until then).
     */
    private static <T extends Activity> T pageLoaded(Supplier<T> open, int webView)
    {
        // With the Choreographer paused, frames run only when the clock is advanced, so the 200 ms
        // below runs a controlled set of frames.
        ShadowChoreographer.setPaused(true);
        T screen;
        try
        {
            screen = open.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            WebView web = (WebView) screen.findViewById(webView);
            // Robolectric loads no real pages; if the screen asked for one, the client's
            // `onPageFinished` is called with that URL, which ends the loader.
            if (shadowOf(web).getLastLoadedUrl() != null)
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        } finally
        {
            // Unpausing in `finally` keeps later tests from running with frames stopped even if
            // opening the screen throws.
            ShadowChoreographer.setPaused(false);
        }
        // The frame asked for while paused waits for the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        return screen;
    }

    /** The "+" of the flier screen, then a row of AddContent handed back as its result. */
    private void addContent(EditFlierHolder edit, int row)
    {
        // Scans the container for a child whose class is exactly `ImageView` (not a subclass) and
        // has no id; the last such child is taken as the "+" button.
        settle();
        View plus = null;
        ViewGroup container = (ViewGroup) edit.findViewById(R.id.f_flier_container);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).getClass() == ImageView.class && container.getChildAt(i).getId() == View.NO_ID)
                plus = container.getChildAt(i);
        plus.performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The `AddContent` screen the "+" launched; clicking one of its rows sets its result.
        AddContent add = started(AddContent.class, edit);
        ((ListView) add.findViewById(R.id.a_addcon_listview)).performItemClick(null, row, row);
        // The system pauses the editor while AddContent is on top and resumes it after the result.
        controllers.get(edit).pause();
        shadowOf(edit).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        controllers.get(edit).resume();
        settle();
    }

    /** Plays the file picker: hands the editor the chosen file. */
    private static void pick(EditFlierHolder edit, File file)
    {
        // Takes the latest activity started for result, which must be the picker, and answers it
        // with `RESULT_OK` and the file's `Uri`.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the content row at this position of the flier screen. */
    private static void openRow(EditFlierHolder edit, int position)
    {
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.f_flier_contentlist);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Plays the system's drag and drop: an event over the view's middle (or none) sent to the list. */
    private static void drag(RecyclerView list, int action, View over)
    {
        // The adapter is the drag's local state; for `over`, the point is the view's centre, e.g.
        // left 0, width 480, top 96, height 96 gives (240, 144); without a view it is (0, 0).
        DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(list.getAdapter())
                .setX(over == null ? 0 : over.getLeft() + over.getWidth() / 2f).setY(over == null ? 0 : over.getTop() + over.getHeight() / 2f).build();
        // The event is dispatched to the list directly, then `settle()` runs whatever it posts.
        list.dispatchDragEvent(event);
        settle();
    }

    /** Picks an item of the options list on screen. */
    private static void pickOption(int position)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // Works only while an `AlertDialog` is the latest dialog; otherwise the cast fails.
        settle();
    }

    /**
     * Sets the text inside a `FloatLabel`'s edit text; it clicks nothing and does not settle.
     */
    private static void type(Activity activity, int floatLabel, String text)
    {
        ((FloatLabel) activity.findViewById(floatLabel)).getEditText().setText(text);
    }

    /** The texts of the snackbars the view shows. */
    private static String snack(View view)
    {
        // Walks the view tree depth first; each snackbar text is followed by "|", e.g. two
        // snackbars give "A|B|", and all other views add nothing.
        if (view.getId() == android.support.design.R.id.snackbar_text)
            return ((TextView) view).getText() + "|";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(snack(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** A picture as a picker hands it over: a file on the device. */
    private File png(String name, int size) throws Exception
    {
        // Writes a solid blue size×size PNG into the app's cache directory, replacing any file
        // with that name; PNG is lossless, so the quality of 100 has no effect.
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void copy(File from, File to) throws Exception
    {
        // Overwrites the destination if it already exists.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static FlierEdit flierEdit(EditFlierHolder edit)
    {
        // Finds the editing fragment by its tag; the result is null if that fragment is not
        // attached.
        return (FlierEdit) edit.getSupportFragmentManager().findFragmentByTag(FlierEdit.ID_FRAG_FLIER_EDITATION);
    }

    // ------------------------------------------------------------------ the server

    private static JsonObject flierOf(Account account) throws Exception
    {
        // The signed-in user's own flier, taken from the `/users/me` response.
        return call(account, "GET", "/users/me", null).getAsJsonObject("flier");
    }

    private static JsonObject flier(Account account, String flierId)
    {
        // Checked exceptions are turned into an `AssertionError`, so this can be called inside
        // `waitFor` lambdas.
        try
        {
            return call(account, "GET", "/fliers/" + flierId, null);
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static JsonObject style(Account account, String flierId)
    {
        // The style object of the flier as the server returns it; it holds `baseColor` and
        // `contentOrder`.
        return flier(account, flierId).getAsJsonObject("style");
    }

    /** The flier's first content item of this type, or null. */
    private static JsonObject content(Account account, String flierId, String type)
    {
        // Returns the first item whose `type` matches; the delete test waits for this to return
        // null.
        for (JsonElement c : flier(account, flierId).getAsJsonArray("content"))
            if (type.equals(Json(c.getAsJsonObject(), "type")))
                return c.getAsJsonObject();
        return null;
    }

    private static String Json(JsonObject o, String key)
    {
        // Returns null for a missing key or a JSON null, otherwise the value as a string.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /**
     * Posts a `youtubeLink` item with a watch URL built from the video id, and returns the new
     * content item's id.
     */
    private static String addVideo(Account account, String flierId, String video) throws Exception
    {
        JsonObject body = new JsonObject();
        body.addProperty("type", "youtubeLink");
        body.addProperty("url", "https://www.youtube.com/watch?v=" + video);
        return call(account, "POST", "/fliers/" + flierId + "/content", body).get("id").getAsString();
    }
}
