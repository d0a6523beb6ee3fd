package io.flier;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sangcomz.fishbun.define.Define;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Observable;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import io.flier.app.NotificationCenter;
import io.flier.backend.FlierServer;
import io.flier.fragments.menu.MenuLogout;
import io.flier.model.callers.Caller;
import io.flier.model.external.AsyncRequest;
import io.flier.model.stores.*;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the replacement server of stubs/server, started once on
 * 127.0.0.1 and named by the setting io.flier.server. Plays the host's part: the device has no Google
 * Play services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlierTestCase
{
    protected static FlierServer server;
    protected Application app;

    /** A user made through the server's own sign-up and login calls. */
    protected static class Account
    {
        public String email, password, name, id, accessToken, macKey;
    }

    /** Runs before the first test's app starts, so that every URL the app takes from io.flier.app.Environment names this server. */
    @BeforeClass
    public static void startServer() throws Exception
    {
        if (server == null)
        {
            server = FlierServer.start(0);
            System.setProperty("io.flier.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    @Before
    public void startApp()
    {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void clearApp()
    {
        // Requests the test left running end, and what it left queued (e.g. ButterKnife's click guard
        // reset) runs first; then the screens the test opened close, as the system would close them.
        settle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED))
            instrumentation.callActivityOnPause(activity);
        for (Stage stage : new Stage[]{Stage.PAUSED, Stage.STARTED})
            for (Activity activity : monitor.getActivitiesInStage(stage))
                instrumentation.callActivityOnStop(activity);
        for (Stage stage : new Stage[]{Stage.STOPPED, Stage.CREATED})
            for (Activity activity : monitor.getActivitiesInStage(stage))
                instrumentation.callActivityOnDestroy(activity);
        // The stores are singletons that outlive a test: the app's own logout empties them, and the
        // screens of this test stop observing them.
        MenuLogout.logout(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Observable store : new Observable[]{NotificationCenter.getInstance(), StoreAdminJoinGroupRequests.getInstance(),
                StoreAdminJoinSpecificGroupRequest.getInstance(), StoreConnections.getInstance(), StoreConversations.getInstance(),
                StoreEventRegistrations.getInstance(), StoreEvents.getInstance(), StoreGroups.getInstance(),
                StoreMyJoinGroupRequests.getInstance(), StorePosts.getInstance(), StorePostsForFlier.getInstance(),
                StoreUnreadPostsCount.getInstance(), StoreUser.getInstance()})
            store.deleteObservers();
    }

    /** Idles the main looper until the condition holds, while requests run on their threads. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 30 s");
    }

    /** Idles the main looper for a while, so that requests started now can finish. */
    protected static void settle()
    {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new user up and logs them in through the server's calls. */
    protected static Account newAccount(String name) throws Exception
    {
        Account account = new Account();
        account.name = name;
        account.email = name.toLowerCase().replace(" ", ".") + "." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        account.password = "secret123";
        String token = call(null, "GET", "/users/signupToken", null).get("signupToken").getAsString();
        JsonObject signup = new JsonObject();
        signup.addProperty("name", name);
        signup.addProperty("email", account.email);
        signup.addProperty("password", account.password);
        signup.addProperty("signupToken", token);
        account.id = call(null, "POST", "/users", signup).get("id").getAsString();
        JsonObject login = new JsonObject();
        login.addProperty("grant_type", "password");
        login.addProperty("username", account.email);
        login.addProperty("password", account.password);
        JsonObject tokens = call(null, "POST", "/oauth/token", login);
        account.accessToken = tokens.get("access_token").getAsString();
        account.macKey = tokens.get("mac_key").getAsString();
        return account;
    }

    /** Stores the account's tokens where the app keeps them, as a login does. */
    protected void storeTokens(Account account)
    {
        Caller.storeAccessToken(account.accessToken, app);
        Caller.storeMacToken(account.macKey, app);
    }

    /** A group made by the admin through the server's calls, as the server answers it. */
    protected static JsonObject newGroup(Account admin, String name) throws Exception
    {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        return call(admin, "POST", "/groups", group);
    }

    /** The admin invites the member to the group by e-mail through the server's calls; gives the server's invite. */
    protected static JsonObject invite(Account admin, Account member, String groupId) throws Exception
    {
        JsonObject recipient = new JsonObject();
        recipient.addProperty("email", member.email);
        recipient.addProperty("name", member.name);
        JsonObject invite = new JsonObject();
        invite.add("recipient", recipient);
        return call(admin, "POST", "/groups/" + groupId + "/invites", invite);
    }

    /** The member joins the admin's group through an invitation by e-mail, made through the server's calls. */
    protected static void joinByInvite(Account admin, Account member, String groupId) throws Exception
    {
        JsonObject join = new JsonObject();
        join.addProperty("token", invite(admin, member, groupId).get("token").getAsString());
        call(member, "POST", "/groups/" + groupId + "/memberships", join);
    }

    /** The admin makes a group through the server's calls and each member joins it by invitation; gives its id. */
    protected static String groupWith(Account admin, String name, Account... members) throws Exception
    {
        String groupId = newGroup(admin, name).get("id").getAsString();
        for (Account member : members)
            joinByInvite(admin, member, groupId);
        return groupId;
    }

    /**
     * Calls the server as the given account (signed as the app signs) or unsigned (null), and returns
     * the JSON answer; fails on a status of 400 or more.
     */
    protected static JsonObject call(Account as, String method, String path, JsonObject body) throws Exception
    {
        String url = "http://127.0.0.1:" + server.getPort() + path;
        Request.Builder request = new Request.Builder().url(url).method(method, "GET".equals(method) ? null
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null ? "" : body.toString()));
        if (as != null)
        {
            String ts = "" + System.currentTimeMillis() / 1000;
            String nonce = "" + Math.abs(new Random().nextLong());
            String mac = AsyncRequest.createSigned(new String[]{ts, nonce, method, url.replace(":443", ""), "api.service.example", "443"}, as.macKey);
            request.header("Authorization", "MAC id=\"" + as.accessToken + "\", ts=\"" + ts + "\", nonce=\"" + nonce
                    + "\", mac=\"" + Base64.getEncoder().encodeToString(mac.getBytes(StandardCharsets.UTF_8)) + "\"");
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute())
        {
            String text = response.body().string();
            if (response.code() >= 400)
                fail(method + " " + path + " answered " + response.code() + ": " + text);
            return text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        }
    }

    protected static <T extends Activity> T started(Class<T> type, Activity from)
    {
        android.content.Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        return org.robolectric.Robolectric.buildActivity(type, next).setup().get();
    }

    /** A photo as the picker hands it over: a file on the device. */
    protected File photo() throws Exception
    {
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the photo album that the screen has just opened with photo(); returns the crop this starts, its output written. */
    protected Intent photoPicked(Activity screen) throws Exception
    {
        Intent album = Shadows.shadowOf(screen).getNextStartedActivity();
        File picture = photo();
        Shadows.shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Define.INTENT_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        Intent crop = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Files.copy(picture.toPath(), Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                StandardCopyOption.REPLACE_EXISTING);
        return crop;
    }

    /** Answers the crop with the output it wrote. */
    protected static void cropped(Activity screen, Intent crop)
    {
        Shadows.shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    }

    /** Picks a photo, then answers its crop after the screen was recreated meanwhile (turned, say); returns the new screen. */
    protected <T extends Activity> T photoCroppedAfterARecreation(ActivityController<T> screen) throws Exception
    {
        Intent crop = photoPicked(screen.get());
        T recreated = screen.recreate().get();
        cropped(recreated, crop);
        return recreated;
    }

    /** Chooses the item at this position in the app's latest list dialog. */
    protected static void choose(int item)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        settle();
    }

    /** A finger's tap on the row at this position of a list that reads taps by touch. */
    protected static void tap(RecyclerView list, int position)
    {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Clicks the view and runs what the click posted (ButterKnife's click guard lets the next click
     * through only once its posted reset has run).
     */
    protected static void click(View view)
    {
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a TextView under root shows the text. */
    protected static boolean shows(View root, String text)
    {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }
}
