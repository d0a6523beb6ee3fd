/*
 * Screen for attaching or editing a YouTube video on a flier: it shows the video in an embedded
 * WebView, lets the user type a caption, and saves the result to the server. onCreateView fills
 * the screen from the current content holder and uses its content id to decide whether a save
 * creates or updates. saveClicked then routes to addYoutube or updateYoutube, whose asynchronous
 * replies refresh the held content, notify the container through mCallback and go back. The url
 * field ties these together: it is set when a stored video is shown or when setSelectedVideoId
 * receives a chosen id, and both save paths send it.
 */
package io.flier.fragments.fliers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.callers.FliersContents;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.Youtube;
import io.flier.model.external.ApiResponseStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

public class YoutubeView extends ContentView {


    public static final String ID_FRAG_YOUTUBEVIEW = "io.flier.youtube.view.394834";

    /**
     * Picks the save path: true sends an add request, false an edit. It becomes false when the
     * loaded content already has a content id or after a successful add, so a later save on the
     * same screen edits instead of adding again.
     */
    private boolean newYoutube = true;

    // container activity must implement this interface
    private YoutubeViewActions mCallback;

    /**
     * The Youtube held by the current content; stays null when that content is of another type.
     */
    private Youtube tube;
    /**
     * Embed address of the video now in the WebView, always built by createUrl; when null or
     * empty, both save paths send nothing.
     */
    private String url;

    @BindView(R.id.frag_youtube_loader)      Pulse            loader;
    @BindView(R.id.frag_youtube_iv_icon)     CircularImageView      ivIcon;
    @BindView(R.id.frag_youtube_desc)        FloatLabel       flDesc;
    @BindView(R.id.frag_youtube_wv_movie)             WebView wvVideo;

    // Container Activity must implement this interface
    public interface YoutubeViewActions extends ContentViewActions{
        /**
         * Invoked from searchClicked; the container carries out the search itself.
         */
        void clickedSearhOnYoutube ();
    }

    @Override
    public void onAttach (@NonNull Context context) {
        super.onAttach (context);
        try {
            // The hosting context becomes the callback, and a context lacking YoutubeViewActions
            // makes attach fail at once with a message naming the interface.
            mCallback = (YoutubeViewActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException (context.toString() + " must implement " +
                                                  YoutubeViewActions.class.getName ());
        }
    }

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate (R.layout.frag_youtube, container, false);
        // Binding must come before the lines below, which all use the bound fields.
        ButterKnife.bind (this, rlContainer);

        ivIcon.addShadow ();
        ivIcon.setBorderWidth (0);
        // Configured before any loadUrl so the first page already uses this client and these
        // settings.
        configureWebView (wvVideo);

        if (getContent ().getContent ().getType () == FlierContent.ContentType.YOUTUBE) {
            tube = (Youtube) getContent ().getContent ();

            if (tube.getUrl () != null && tube.getUrl ().length () > 0) {
                // A stored link is reduced to its id and rebuilt, so url is in the embed form even
                // if the stored link was a watch link.
                url = createUrl (extractYTId (tube.getUrl ()));
                wvVideo.loadUrl (url);

                wvVideo.setVisibility (View.VISIBLE);
                ivIcon.setVisibility (View.INVISIBLE);

            }

            if (tube.getCaption () != null) {
                flDesc.getEditText ().setText (tube.getCaption ());
            }

            // A non-empty content id means the item already exists on the server, so save will
            // edit it.
            if (tube.getContentId () != null && tube.getContentId ().length () > 0) {
                newYoutube = false;
            }
        }
        return rlContainer;
    }
    
        

    // reload the web view so the video stops while paused
    @Override
    public void onPause () {
        wvVideo.reload ();
        super.onPause ();

    }

    // open the youtube search
    @OnClick (R.id.frag_youtube_btn_search)
    public void searchClicked () {
        mCallback.clickedSearhOnYoutube ();
    }


    @OnClick (R.id.frag_youtube_save)
    public void saveClicked () {

        KeyboardHelper.closeKeyboard (getActivity (), flDesc.getEditText ());

        // Which request goes out depends on newYoutube, set in onCreateView and after a successful
        // add.
        if (newYoutube) {
            addYoutube ();
        } else {
            updateYoutube ();
        }
    }


    @OnClick (R.id.frag_youtube_back)
    public void backClicked () {
        String caption = tube.getCaption () != null ? tube.getCaption () : "";
        // Leaves only when nothing changed: the id from the stored link must equal the id from the
        // WebView's current address, and the typed caption must equal the stored one, with a null
        // caption counting as empty. For example, a stored watch?v=abc123 link and a loaded
        // embed/abc123 address both give abc123. Otherwise notSavedAlert is shown.
        if (extractYTId (tube.getUrl ()).equals (extractYTId (wvVideo.getUrl ())) && caption.equals (flDesc.getEditText ()
                                                                                                                      .getText ()
                                                                                                                      .toString ())) {

            getActivity ().onBackPressed ();
        } else {
            notSavedAlert ();
        }
    }
    
    @OnClick(R.id.frag_youtube_delete)
    public void deleteClicked (){
        // Deletion is handed to the container's content menu for this content.
        mCallback.initContentMenu (getContent ());
        
    }


    // save new youtube
    public void addYoutube () {
        // With no network an error is shown; with a network but an empty url, nothing happens and
        // no message appears.
        if (Connected.isNetworkConnected (getActivity ())) {
            if (url != null && url.length () > 0) {
                loader.startAnimating ();
                // Caption and url are written onto the held tube before sending, so they stay on
                // it even if the request fails.
                tube.setCaption (flDesc.getEditText ().getText ().toString ());
                tube.setUrl (url);

                FliersContents contentsApi = new FliersContents (new OnAsyncRequestDone () {

                    @Override
                    public void AsyncRequestDone (String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk ()) {

                            // The reply replaces the content holder, and tube is re-pointed at the
                            // Youtube inside it, so later edits start from the server's copy with
                            // its content id.
                            setContent (GsonHelper.generateProperGson ().create ().fromJson (returnedData, ContentHolder.class));
                            YoutubeView.this.tube = (Youtube) getContent ().getContent ();

                            // ArrayUtils.add returns a new array one element longer with the
                            // holder at the end; it is set back on the flier because arrays cannot
                            // grow in place.
                            getOnFlier ().setContent ((ContentHolder[]) ArrayUtils.add (getOnFlier ().getContent (), getContent ()));

                            mCallback.contentWasAdded (getContent ());

                            // From here on, a further save on this screen goes to updateYoutube.
                            newYoutube = false;
                            Marsbar.showSnackbar (getActivity (), "Saved..", Marsbar.Types.SUCCESS);

                            // The fragment can be detached by the time the reply arrives, and
                            // getActivity is then null.
                            if (getActivity () != null) {
                                getActivity ().onBackPressed ();
                            }

                        } else {
                            Marsbar.showError (getActivity (), "Couldn't update the youtube.\nPlease check your connection.");

                        }
                        // Runs on success and failure alike, ending the animation started before
                        // the request.
                        loader.stopAnimating ();
                    }
                }, getActivity ());
                // 100 is passed as the request tag; the callback above does not read it.
                contentsApi.addYoutube (tube, getOnFlier (), 100);
            }
        } else {
            Marsbar.showError (getActivity (), "No network connection.");
        }
    }


    // update the saved youtube
    public void updateYoutube () {

        Gson gson = GsonHelper.generateProperGson ().create ();

        // Serialising tube to JSON and reading it back yields a separate Youtube, so the edited
        // caption and url go only to the copy while tube keeps its values.
        String currentData = gson.toJson (tube, Youtube.class);

        final Youtube tempHolder = gson.fromJson (currentData, Youtube.class);

        tempHolder.setCaption (flDesc.getEditText ().getText ().toString ());
        tempHolder.setUrl (url);
        tempHolder.setContentId (tube.getContentId ());

        if (Connected.isNetworkConnected (getActivity ())) {
            // As in addYoutube, an empty url sends nothing and shows nothing.
            if (url != null && url.length () > 0) {
                loader.startAnimating ();
                FliersContents contentsApi = new FliersContents (new OnAsyncRequestDone () {
                    @Override
                    public void AsyncRequestDone (String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk ()) {

                            // The reply is passed to GsonHelper.populate together with the current
                            // holder, instead of replacing the holder with setContent as
                            // addYoutube does.
                            GsonHelper.populate (returnedData, ContentHolder.class, getContent ());

                            mCallback.contentWasUpdated (getContent ());

                            Marsbar.showSnackbar (getActivity (), "Saved..", Marsbar.Types.SUCCESS);

                            if (getActivity () != null) {
                                getActivity ().onBackPressed ();
                            }

                        } else {
                            Marsbar.showError (getActivity (), "Couldn't update the youtube.\nPlease check your connection.");
                        }
                        loader.stopAnimating ();
                    }
                }, getActivity ());
                contentsApi.editYoutube (tempHolder, getOnFlier (), 100);
            }
        } else {

            Marsbar.showError (getActivity (), "No network connection.");
        }
    }

    // extracting youtube video id from url
    public static String extractYTId (@Nullable String ytUrl) {
        String vId = "";
        // A null address, or one the pattern does not match, yields the empty string.
        if (ytUrl != null) {

            // The greedy leading .* makes the pattern use the last known marker in the address,
            // and the id runs up to a #, & or ? or to the end. For example, a link ending in
            // watch?v=abc123&t=5 gives abc123, and an address from createUrl gives back its own
            // id.
            Pattern pattern = Pattern.compile (".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*)" + ".*");
            Matcher matcher = pattern.matcher (ytUrl);
            // matches requires the whole string to fit, which the trailing .* allows.
            if (matcher.matches ()) {
                vId = matcher.group (1);
            }
        }
        return vId;
    }


    // creating an url from given youtube video id
    @NonNull
    public String createUrl (String videoId) {
        // Puts the id into the embed path and appends fixed player options; an empty id still
        // yields an address, with nothing between embed/ and the query.
        return "https://www.youtube.com/embed/" + videoId + "?modestbranding=1" + "&showinfo=0" +
                "&rel=0" + "&controls=0";
    }


    // load the video chosen through the youtube search
    public void setSelectedVideoId (String videoId) {
        // Replacing url here is what makes the next save send the newly chosen video; the caption
        // field is left as it is.
        url = createUrl (videoId);
        wvVideo.loadUrl (url);
        wvVideo.setVisibility (View.VISIBLE);
        ivIcon.setVisibility (View.INVISIBLE);
    }


    // configure WebView
    @SuppressLint ("SetJavaScriptEnabled")
    public void configureWebView (@NonNull final WebView webV) {

        webV.setWebChromeClient (new WebChromeClient ());
        webV.setFocusable (true);
        webV.setWebViewClient (new WebViewClient () {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {

                webV.loadUrl (url);
                return true;
            }
        });
        webV.getSettings ().setPluginState (WebSettings.PluginState.ON);
        webV.setFocusableInTouchMode (true);
        // The embedded player page relies on JavaScript, so it is switched on along with DOM
        // storage.
        webV.getSettings ().setJavaScriptEnabled (true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
        webV.getSettings ()
            .setCacheMode (WebSettings.LOAD_NO_CACHE);
        webV.getSettings ().setDomStorageEnabled (true);
        webV.getSettings ().setDatabaseEnabled (true);
        webV.setScrollBarStyle (View.SCROLLBARS_INSIDE_OVERLAY);

        CookieSyncManager.createInstance (getActivity ());
        CookieManager cookieManager = CookieManager.getInstance ();
        // Removes every cookie in the app's WebView cookie store each time a view is configured,
        // so the player starts without earlier sessions.
        cookieManager.removeAllCookie ();
    }
}
