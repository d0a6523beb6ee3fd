/*
 * Swaps a WebView for a full-screen custom view, such as playing video, shown in a supplied
 * container, and swaps back when that view is hidden. onShowCustomView hides the WebView, adds the
 * view to the container and keeps its callback. onHideCustomView undoes those steps and then
 * signals the kept callback. At most one custom view is held, tracked in mCustomView.
 */
package io.flier.webview.configuration;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import io.flier.flierapp.R;

public class MyWebChromeClient extends WebChromeClient {

    private Bitmap mDefaultVideoPoster;
    private View mVideoProgressView;
    private android.webkit.WebChromeClient.CustomViewCallback mCallback;
    @Nullable
    private View mCustomView;
    private WebView webView;
    private FrameLayout customViewContainer;
    private Context con;



    public MyWebChromeClient(Context con, WebView webView, FrameLayout customViewContainer) {
        this.webView = webView;
        this.customViewContainer = customViewContainer;
        this.con = con;

    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, @NonNull CustomViewCallback callback) {
        // The requested orientation is ignored, so this is handled the same as the two-argument
        // form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, @NonNull CustomViewCallback callback) {
        // Without a container nothing is shown and the callback is not kept.
        if (customViewContainer != null) {
            // A second request while one view is showing is refused at once through its own
            // callback, and the first view stays.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewContainer.bringToFront();
            // Kept so onHideCustomView can tell the WebView later that the view has gone.
            mCallback = callback;
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on the first call only, then the same view is reused.
        if (mVideoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(con);
            mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
        }
        return mVideoProgressView;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Both are set together in onShowCustomView, so mCallback is non-null here.
        if (customViewContainer != null && mCustomView != null) {
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            mCallback.onCustomViewHidden();
            // Clearing this lets the next onShowCustomView succeed.
            mCustomView = null;
        }
    }
}
