/*
 * Full-screen activity that shows one remote file, named by the Intent extra
 * BUNDLE_TAG_SELECTED_URL, in a WebView while a Pulse animates. Image URLs load directly with
 * pinch zoom, and any other URL is encoded and passed to an embedded online document viewer.
 * MyWebViewClient reports page events back through the callback methods, and onPageFinished stops
 * the Pulse once loading ends.
 */
package io.flier.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;
import io.flier.layout.Pulse;
import io.flier.webview.configuration.MyWebViewClient;
import io.flier.webview.configuration.WebViewSetup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ViewFile extends Activity implements MyWebViewClient.MyWebViewClientCallback {

    private String url = "";
    public static final String BUNDLE_TAG_SELECTED_URL = "io.flier.file.url";

    @BindView(R.id.act_view_file_webview)
    WebView webView;
    @BindView(R.id.act_view_file_pulse)
    Pulse loadingPulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //anchor the window to the top of the screen
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        setContentView(R.layout.act_view_file);
        // Stretches the window to full width and height after the content has been set.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);

        loadingPulse.startAnimating();
        // Zero is a fully transparent color, so the WebView draws no background of its own.
        webView.setBackgroundColor(0);
        setupWebView(webView);

        if (getIntent() != null && getIntent().hasExtra(BUNDLE_TAG_SELECTED_URL)) {
            this.url = getIntent().getStringExtra(BUNDLE_TAG_SELECTED_URL);
            try {
                String urlUrl;

                // A plain substring test on the whole URL: photo.jpg loads as is with zoom
                // enabled, while report.pdf goes to the viewer.
                if (url.contains("png") || url.contains("jpg")) {
                    urlUrl = url;
                    // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                } else {
                    // The file URL is percent-encoded as UTF-8 so its own query characters don't
                    // break the viewer's url parameter; the trailing empty string adds nothing.
                    urlUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + URLEncoder.encode(url, "utf-8") + "";
                }
                webView.loadUrl(urlUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no URL to load, no page will ever finish, so the Pulse is stopped here instead.
            loadingPulse.stopAnimating();
        }

    }

    @OnClick(R.id.act_view_file_iv_close)
    public void closeClicked() {
        finish();
    }

    public void setupWebView(@NonNull WebView webV) {
        WebViewSetup.setup(this, webV);
        // This activity fills both constructor arguments; because it implements
        // MyWebViewClientCallback, page events reach the two methods below.
        webV.setWebViewClient(new MyWebViewClient(this, this));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loadingPulse.stopAnimating();
        // Invalidates the activity's root content view so that it redraws once the page is in.
        findViewById(android.R.id.content).invalidate();
    }

}
