package io.flier.webview.configuration;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that tells its callback when a page starts and finishes loading.
 */
public class MyWebViewClient extends WebViewClient {

    @NonNull
    private MyWebViewClientCallback callback;

    public MyWebViewClient(Context con, @NonNull MyWebViewClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    /**
     * Implemented by the screens showing a WebView, e.g. to stop a loading animation.
     */
    public interface MyWebViewClientCallback {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }
}
