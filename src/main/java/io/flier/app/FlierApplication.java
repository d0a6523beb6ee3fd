package io.flier.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.flier.div.MyLifecycleHandler;

/**
 * The app's Application: tracks which activities are in the foreground and initialises the
 * Facebook and Zendesk SDKs once per process.
 */
public class FlierApplication extends Application {

    /**
     * Zendesk account the support screen (ContactZendeskActivity) talks to.
     */
    private static final String ZENDESK_URL = Environment.ZENDESK_URL;
    private static final String ZENDESK_APPLICATION_ID = "flier-zendesk-application-id";
    private static final String ZENDESK_OAUTH_CLIENT_ID = "flier-zendesk-oauth-client-id";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any activity starts, so the foreground count is right from the first
        // screen on (GcmIntentService reads it).
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        FacebookSdk.sdkInitialize(getApplicationContext());
        ZendeskConfig.INSTANCE.init(this, ZENDESK_URL, ZENDESK_APPLICATION_ID, ZENDESK_OAUTH_CLIENT_ID);
    }
}
