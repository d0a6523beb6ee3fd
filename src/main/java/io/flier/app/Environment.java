package io.flier.app;

/**
 * The app's settings: public URLs and keys, and where its servers are.
 * <p>
 * One setting, the system property {@code io.flier.server} (for example {@code http://127.0.0.1:8080}),
 * points every server call (the API, the URL shortener, the video search, support requests) at another server; without it
 * the app talks to its usual hosts.
 */
public final class Environment
{
    private static final String SERVER = System.getProperty("io.flier.server");

    public static final String API_URL = SERVER != null ? SERVER : "https://api.service.example:443";
    public static final String YOUTUBE_URL = SERVER != null ? SERVER : "https://www.googleapis.com";
    public static final String ZENDESK_URL = SERVER != null ? SERVER : "https://flier.zendesk.example";

    private static final String APP_URL = "https://app.example";

    private Environment()
    {
    }

    public static String getGetAppUrl()
    {
        return APP_URL + "/app";
    }

    public static String getAppIconUrl()
    {
        return APP_URL + "/img/icon.png";
    }

    public static String getImageUrlForSharing()
    {
        return APP_URL + "/img/share.png";
    }

    public static String getMixpanelToken()
    {
        return "flier-mixpanel-token";
    }
}
