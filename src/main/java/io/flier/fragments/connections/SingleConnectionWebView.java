/*
 * Shows a flier's web preview in a WebView, either for a SharedFlier or for a user's own Flier
 * passed as a parcelable argument. onCreate picks which one from the arguments, and onCreateView
 * binds the views and calls setupWebView. setupWebView configures the WebView, attaches the
 * clients and loads the preview URL when a network is available. A pulse animation runs while a
 * page loads, driven by the page start and finish events this fragment receives as
 * MyWebViewClient's callback. The host's SingleConnectionViewYoutubeFix provides a container for
 * the chrome client and is told when back navigation becomes possible.
 */
package io.flier.fragments.connections;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.div.Connected;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.domains.Flier;
import io.flier.model.domains.pojo.SharedFlier;
import io.flier.webview.configuration.MyWebChromeClient;
import io.flier.webview.configuration.MyWebViewClient;
import io.flier.webview.configuration.WebViewSetup;

public class SingleConnectionWebView extends Fragment implements MyWebViewClient.MyWebViewClientCallback {
    /**
     * Set by newInstance rather than stored in the arguments; setupWebView and onPageFinished
     * check it for null before use.
     */
    public SingleConnectionViewYoutubeFix mCallback;
    @BindView(R.id.frag_single_con_webview_pulse)
    Pulse loadingPulse;
    @BindView(R.id.frag_single_con_webview_webview)
    WebView wvFlierPresentation;
    @BindView(R.id.frag_single_con_webview_noflier_container)
    RelativeLayout rlConnectionNoFlier;
    private static final String BUNDLE_SHARING_FLIER = "io.flier.sharing.flier.for.ya";
    private static final String BUNDLE_SHARING_USER_FLIER = "io.flier.sharing.user.flier.for.ya";
    @Nullable
    private SharedFlier sharingFlier = null;
    @Nullable
    private Flier flier = null;
    /**
     * True whenever the user-flier key was present, even if its flier is null, so a missing user
     * flier can be told apart from a missing shared flier.
     */
    private boolean useUserFlier = false;

    @NonNull
    public static SingleConnectionWebView newInstance(Flier flier, final SingleConnectionViewYoutubeFix callback) {
        final SingleConnectionWebView sConWebView = new SingleConnectionWebView();

        sConWebView.setCallback(callback);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHARING_USER_FLIER, flier);

        sConWebView.setArguments(bundle);

        return sConWebView;
    }


    @NonNull
    public static SingleConnectionWebView newInstance(SharedFlier flier, final SingleConnectionViewYoutubeFix callback) {
        final SingleConnectionWebView sConWebView = new SingleConnectionWebView();

        sConWebView.setCallback(callback);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SHARING_FLIER, flier);

        sConWebView.setArguments(bundle);

        return sConWebView;
    }


    public void setCallback(final SingleConnectionViewYoutubeFix callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            final Bundle bun = getArguments();
            // The shared-flier key is checked first, so it wins if both keys are present.
            if (bun.containsKey(BUNDLE_SHARING_FLIER)) {
                sharingFlier = bun.getParcelable(BUNDLE_SHARING_FLIER);
            } else if (bun.containsKey(BUNDLE_SHARING_USER_FLIER)) {
                flier = bun.getParcelable(BUNDLE_SHARING_USER_FLIER);
                useUserFlier = true;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_single_con_webview, container, false);
        ButterKnife.bind(this, view);

        //load the pulse layout
        loadingPulse.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dark_circle));

        wvFlierPresentation.setVisibility(View.VISIBLE);

        setupWebView(wvFlierPresentation);

        // A missing user flier hides the web view and shows the no-flier layout.
        if (flier == null && useUserFlier) {
            wvFlierPresentation.setVisibility(View.INVISIBLE);
            rlConnectionNoFlier.setVisibility(View.VISIBLE);
            rlConnectionNoFlier.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.clearcolor));
        }
        if (sharingFlier == null && !useUserFlier) {
            wvFlierPresentation.setVisibility(View.INVISIBLE);
            rlConnectionNoFlier.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setupWebView(@NonNull final WebView webV) {
        // Skipped while the fragment has no activity, since the clients below need one.
        if (getActivity() != null) {
            WebViewSetup.setup(getContext(), webV);

            //if there is a callback configured, use it
            if (mCallback != null && mCallback.getYoutubeContainer() != null) {
                webV.setWebChromeClient(new MyWebChromeClient(getActivity(), webV, mCallback.getYoutubeContainer()));
            }

            // Passing this registers the fragment for the page start and finish callbacks that
            // drive the pulse.
            webV.setWebViewClient(new MyWebViewClient(getActivity(), this));

            // With neither flier there is nothing to load, so the pulse is stopped.
            if (sharingFlier == null && flier == null)
                loadingPulse.stopAnimating();
            else {
                if (useUserFlier) {
                    if (flier != null) {
                        if (Connected.isNetworkConnected(getContext())) {
                            webV.loadUrl(flier.getFlierURL(getContext(), Flier.ShareType.PREVIEW));
                            loadingPulse.startAnimating();
                        } else {
                            Marsbar.showError(getActivity(), "No network connection.");
                            loadingPulse.stopAnimating();
                        }
                    }
                } else if (sharingFlier != null && sharingFlier.getPreview(getContext()).length() != 0) {
                    if (Connected.isNetworkConnected(getContext())) {
                        //start loading the content
                        webV.loadUrl(sharingFlier.getPreview(getContext()));

                        //start loading animation
                        loadingPulse.startAnimating();
                    } else {
                        Marsbar.showError(getActivity(), "No network connection.");
                        loadingPulse.stopAnimating();
                    }
                } else {
                    rlConnectionNoFlier.setVisibility(View.VISIBLE);
                    loadingPulse.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reloads the current page and hides the no-flier layout, because a reload means content is
     * expected.
     */
    public void reloadWebView() {
        if (wvFlierPresentation != null) {
            wvFlierPresentation.reload();
            rlConnectionNoFlier.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets the host decide whether back navigation should go through the web view first.
     */
    public boolean canGoBack() {
        return wvFlierPresentation != null && // if the webview exists in the context
                wvFlierPresentation.canGoBack(); // if can go back
    }

    public void goBack() {
        if (wvFlierPresentation != null) // if webview exists
            wvFlierPresentation.goBack();
    }

    @Override
    public void onPageFinished(@NonNull final WebView view, final String url) {
        //stop the loading animation
        loadingPulse.stopAnimating();
        // The host is told only when the web view has history to go back to.
        if (view.canGoBack() && mCallback != null) {
            mCallback.showCanGoBack();
        }

        //refresh the view
        view.invalidate();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Restarts the pulse for every page load, including loads started by links inside the
        // preview.
        loadingPulse.startAnimating();
    }

    /**
     * Implemented by the host: it supplies the container given to the chrome client and reacts
     * when the web view can go back.
     */
    public interface SingleConnectionViewYoutubeFix {
        void showCanGoBack();

        FrameLayout getYoutubeContainer();
    }
}
