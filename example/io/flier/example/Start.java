package io.flier.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import io.flier.app.Environment;
import io.flier.backend.FlierServer;

/**
 * Starts the program as its host would: the replacement server from stubs/ on this machine, then the
 * activity of the manifest's launch intent under Robolectric; prints what the screen shows.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    private static FlierServer server;

    /** Before the app is created, as it reads io.flier.server then. */
    @BeforeClass
    public static void startServer() throws Exception
    {
        server = FlierServer.start(0);
        System.setProperty("io.flier.server", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Test
    public void start() throws Exception
    {
        // The host has no Google Play services: the Facebook SDK's bind to its ad-id service fails there.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Server: " + Environment.API_URL);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
