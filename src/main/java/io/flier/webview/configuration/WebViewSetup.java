/*
 * Applies a fixed set of settings to a given WebView: focus in touch mode, JavaScript, an app
 * cache inside the app's files directory, file access, DOM storage and database, overlay
 * scrollbars, and a layer type chosen by API level.
 */
package io.flier.webview.configuration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the WebView initialization
 * data.
 */

public class WebViewSetup {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setup(@NonNull Context con, @NonNull WebView webV){

        webV.setFocusable(true);
        webV.setFocusableInTouchMode(true);

        webV.getSettings().setJavaScriptEnabled(true);

        // The path is the files directory, then the package name, then "cache".
        webV.getSettings().setAppCachePath(con.getFilesDir().getPath() + "/" + con.getPackageName() + "/cache");
        webV.getSettings().setAllowFileAccess(true);
        webV.getSettings().setAppCacheEnabled(true);
        webV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webV.getSettings().setDomStorageEnabled(true);
        webV.getSettings().setDatabaseEnabled(true);
        //scrollbars are drawn over the content
        webV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // KitKat (API 19) and newer get a hardware layer; older versions get a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


    }
}
