/*
 * Shows one flier for editing and keeps its server copy, the local store and an HTML preview in
 * step. onCreate reads the flier from the arguments, and onCreateView binds the views, adds the
 * profile picture and add-content button, fills the content list and loads the preview URL. The
 * Edit/Preview segment control swaps which container is in front. Reordering items by drag and
 * picking a colour each send a Fliers request. On success the change is applied to selectedFlier,
 * saved to StoreGroups or StoreUser by the group flag, and the preview reloads; on failure the UI
 * is reset from selectedFlier, which is still unchanged. The host activity must implement
 * Callback, or onAttach throws.
 */
package io.flier.fragments.fliers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.flier.adapters.ContentAdapter;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.fragmentholders.EditFlierHolder;
import io.flier.fragments.menu.MenuFlier;
import io.flier.imported.SegmentedGroup;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Fliers;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Flier;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;
import io.flier.webview.configuration.MyWebChromeClient;
import io.flier.webview.configuration.MyWebViewClient;
import io.flier.webview.configuration.WebViewSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Implementing MyWebViewClientCallback lets the web client created in configureWebView report page
 * events back here, so a finished page load can stop the swipe-refresh spinner.
 */
public class FlierEdit extends Fragment implements MyWebViewClient.MyWebViewClientCallback {

    public static final String ID_FRAG_FLIER_EDITATION = "io.flier.editation.1231203";
    /**
     * Argument key that onCreate requires; if it is absent, onCreate throws
     * MissingResourceException instead of editing an empty Flier.
     */
    public static final String TAG_BUNDLE_SELECTED_FLIER = "io.flier.selected.flier";

    /* ------------------------------
        Member Variables
    ------------------------------ */

    /**
     * @Description callback to parent activity.
     */
    private Callback mCallback;

    /**
     * @Informs the FlierView which flier it is representing.
     */
    @NonNull
    private Flier selectedFlier = new Flier();

    /**
     * @Required for updating the list when a drag has happend
     */
    private ContentAdapter mAdapter;

    /**
     * @Required to see whether the last item should be displayed with a fade in animation.
     */
    private boolean fadeInLastView = false;

    /**
     * @Variables used in order to orchestrate webview/color-picker and layout views.
     */
    private boolean webViewIsVisible = false;

    /* ------------------------------
        Binded Views
    ------------------------------ */
    @BindView(R.id.f_flier_webview_swipelayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before that, which
     * is why insetValuesIntoView, setFlier and setLoading check views for null before touching
     * them.
     */
    @BindView(R.id.frag_flier_segmentcontrol)
    SegmentedGroup sGroup;
    @BindView(R.id.f_flier_segment_edit)
    RadioButton rbEdit;

    @BindView(R.id.f_flier_wv_preview)
    WebView wvPreview;

    @BindView(R.id.f_flier_rl_flier_color)
    RelativeLayout rlFlierColor;
    @BindView(R.id.f_flier_youtube_container)
    FrameLayout youtubeContainer;
    @BindView(R.id.f_flier_contentlist)
    RecyclerView recView;

    @BindView(R.id.f_flier_container)
    RelativeLayout rlFlierCon;
    @BindView(R.id.f_flier_webview_container)
    RelativeLayout rlWebViewContainer;
    @BindView(R.id.f_flier_topbar)
    RelativeLayout rlTopBar;
    @BindView(R.id.f_flier_iv_menu)
    ImageView ivMenu;

    @BindView(R.id.f_flier_pgb_loader)
    ProgressBar pgbLoader;

    /**
     * The colour picker panel is hidden by animating its bottom margin to minus 410dp and shown by
     * animating it back to 0.
     */
    @BindView(R.id.f_flier_ll_colorpicker_container)
    LinearLayout llColorPicker;
    @BindView(R.id.f_flier_colorpicker)
    ColorPicker colorPicker;
    @BindView(R.id.f_flier_svbar)
    SVBar svBar;
    @BindView(R.id.f_flier_iv_close_colorpicker)
    ImageView ivCloseColorPicker;
    @BindView(R.id.f_flier_ll_colorpicker_overlay)
    View vOverlay;

    /*
        Programmatically Added Variables
     */
    private CircularImageView ivPPic;

    /* ------------------------------------------------------------------
        Listeners
    ------------------------------------------------------------------- */

    /* --- The listener for the adapter, that reacts when
    an movable element has been moved, and when an item has been clicked     */
    @NonNull
    private ContentAdapter.ItemDrag listener = new ContentAdapter.ItemDrag() {
        // Called with the adapter's list after a drag ends; the new order is only committed
        // locally once the server accepts it.
        @Override
        public void itemWasDropped(@NonNull List<ContentHolder> content) {
            // copy the flier and apply the new content order to the copy
            Gson gson = GsonHelper.generateProperGson().create();
            // A Gson round trip gives a deep copy, so the new content order goes onto tempFlier
            // while selectedFlier keeps the old order for a rollback.
            final Flier tempFlier = gson.fromJson(gson.toJson(selectedFlier, Flier.class), Flier.class);
            tempFlier.setContent(content.toArray(new ContentHolder[content.size()]));
            // The id is set again on the copy so the request carries selectedFlier's id whatever
            // the round trip kept.
            tempFlier.setId(selectedFlier.getId());
            // Connectivity sanity check
            if (Connected.isNetworkConnected(getActivity())) {
                // The request is sent with tag 100, which arrives as returnTag; this callback does
                // not read it.
                new Fliers(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if(status.isOk()) {
                            // apply the new order locally, then refresh the web-view to show the updated structure
                            selectedFlier.getStyle().setContentOrder(tempFlier.generateSortOrder());
                            selectedFlier.sortContentByContentOrder();
                            // Group fliers are saved in the group store and all others in the
                            // user's store, so later screens read the updated order.
                            if(selectedFlier.isGroupFlier()) {
                                StoreGroups.getInstance().updateFlier(selectedFlier, getContext());
                            } else {
                                StoreUser.getInstance().updateUserFlier(selectedFlier, getContext());
                            }
                            refreshWebView();
                        } else {
                            // The response can arrive after the fragment is detached; the toast is
                            // skipped then, but the adapter is still reset.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Couldn't sort. Rolling back to original sort. Please check your connection.", Toast.LENGTH_SHORT).show();
                            // Rollback: selectedFlier still holds the pre-drag order, so a fresh
                            // list built from it puts the rows back where they were.
                            mAdapter.setData(new ArrayList<>(Arrays.asList(selectedFlier.getContent())));
                        }
                    }
                }, getActivity()).updateContentOrder(tempFlier, 100);
            } else {
                Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                mAdapter.setData(new ArrayList<>(Arrays.asList(selectedFlier.getContent())));
            }
        }

        @Override
        public void itemWasClicked(@NonNull ContentHolder content) {
            // Clicks lead somewhere only when the host is an EditFlierHolder; under any other
            // activity they are ignored.
            if(getActivity() instanceof EditFlierHolder) {
                // First prepare the bundle for the fragment
                Bundle bun = new Bundle();
                // The clicked item and the whole flier both go into the bundle as parcelables
                // under fixed keys.
                bun.putParcelable("io.flier.contentview.content.323", content);
                bun.putParcelable("io.flier.contentview.flier.3498", selectedFlier);

                // Decide which fragment to initiate
                switch (content.getContent().getType()) {
                    case DETAILS:
                        ((EditFlierHolder)getActivity()).commitFragment(DetailsView.class, false, bun, "io.flier.details.23494");
                        break;
                    case YOUTUBE:
                        ((EditFlierHolder)getActivity()).commitFragment(YoutubeView.class, false, bun, "io.flier.youtube.view.394834");
                        break;
                    case SHAREDFILE:
                        ((EditFlierHolder)getActivity()).commitFragment(SharedFilesView.class, false, bun, "io.files.sharedfiles.32441");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /* ------------------------------------------------------------------
        Methods For Setup
    ------------------------------------------------------------------- */
    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host is cast once here; a host that does not implement Callback fails at attach
            // time with a message naming it.
            this.mCallback = (Callback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Callback");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The flier argument is a precondition, checked before super.onCreate runs.
        if (getArguments() == null || !getArguments().containsKey(TAG_BUNDLE_SELECTED_FLIER)) {
            throw new MissingResourceException("Missing selected flier", FlierEdit.class.getName(), TAG_BUNDLE_SELECTED_FLIER);
        }
        this.selectedFlier = getArguments().getParcelable(TAG_BUNDLE_SELECTED_FLIER);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        // The picture is found again by the tag set in onCreateView rather than through ivPPic. If
        // it is present, it is redrawn, made visible and raised above its siblings before the
        // fragment stops.
        CircularImageView ivProfilePic = (CircularImageView)rlFlierCon.findViewWithTag(283);
        if(ivProfilePic != null) {
            ivProfilePic.invalidate();
            ivProfilePic.setVisibility(View.VISIBLE);
            ivProfilePic.bringToFront();
        }
        super.onStop();
    }

    /* ------------------------------------------------------------------
        On-Create-View, where everything happens
     */
    public void refreshWebView() {
        // Reloading ends in onPageFinished, which is what clears the swipe-refresh spinner after a
        // pull.
        wvPreview.reload();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 1. Inflate the layout
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_flier, container, false);
        // Binding must come before any bound field is used below.
        ButterKnife.bind(this, rlContainer);

        // 2. Ensure that the default is that the layout holder will suppose to be shown anyway.
        rbEdit.performClick();
        sGroup.setTintColor(ContextCompat.getColor(getContext(), android.R.color.white),  ContextCompat.getColor(getContext(), R.color.flier_background));

        // 3. Initialize Variables to reposition elements
        int width = ScreenHelper.getScreenWidth(getActivity().getApplication());
        int height = ScreenHelper.getScreenHeight(getActivity().getApplication());

        // 4. Setup Swipe Layout;
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only if theres a network connection shall we continue
                if (Connected.isNetworkConnected(getActivity())) {
                    refreshWebView();
                } else {
                    Toast.makeText(getActivity(), "No network connected", Toast.LENGTH_SHORT).show();
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        swipeLayout.setColorSchemeResources(R.color.flier_btn_green, R.color.flier_btn_red, R.color.flier_btn_green, R.color.flier_btn_red);

        // 4. Shape the flier color div
        rlFlierColor.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.18)));

        ivPPic = new CircularImageView(getActivity());
        // The picture is a square whose side is the screen width divided by 2.4; a width of 1080
        // gives 450.
        RelativeLayout.LayoutParams profilePictureParams = new RelativeLayout.LayoutParams((int) (width / 2.4), (int) (width / 2.4));
        profilePictureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The picture's centre sits at 17.5% of the height, just above the header's lower edge.
        // For 1080 by 1920: 336 - 225 = 111, so the centre is at 336 while the header ends at 345.
        int originalY = (int) ((height * 0.175) - (width / 2.4 / 2));
        ivPPic.setY(originalY);
        ivPPic.setBorderWidth(0);
        ivPPic.setLayoutParams(profilePictureParams);

        ivPPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCallback.changePictureClicked();
            }
        });
        // This tag is how onStop finds the picture again.
        ivPPic.setTag(283);

        // 5. Add The Views
        rlFlierCon.addView(ivPPic);

        // 7. Add in the add content button dynamically.
        int size = ScreenHelper.intToDp(70, getActivity());
        ImageView addContent = new ImageView(getActivity());
        addContent.setLayoutParams(new SlidingPaneLayout.LayoutParams(size, size));
        addContent.setImageResource(R.drawable.ic_add_content_selector);
        addContent.setX(ScreenHelper.getScreenWidth(getActivity().getApplication()) - 25 - size);
        addContent.setY(ScreenHelper.getScreenHeight(getActivity().getApplication()) - size - ScreenHelper.intToDp(90, getActivity()));
        addContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.addContentClicked();
            }
        });

        // 8. Insert generated views
        rlFlierCon.addView(addContent);


        // 2. Insert the values in the fliers.
        insetValuesIntoView(selectedFlier);

        // 3. Init RecViews
        mAdapter = new ContentAdapter(recView, new ArrayList<>(Arrays.asList(selectedFlier.getContent())), listener);
        recView.setAdapter(mAdapter);
        recView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The fade-in runs once per setFlier(…, true): the flag is cleared at the first
                // idle state. It animates the last attached child, which after the scroll to the
                // bottom is the newest item.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && fadeInLastView) {
                    fadeInLastView = false;
                    View bottomView = recyclerView.getChildAt((recyclerView.getChildCount() - 1));
                    if(bottomView != null) {
                        Animation fadeIn = new AlphaAnimation(0.f,1.f);
                        fadeIn.setDuration(1000);
                        bottomView.setAnimation(fadeIn);
                        recyclerView.invalidate();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(layoutManager);


        // WebView configuration
        configureWebView(wvPreview, selectedFlier.getPreview(getActivity()));

        // 4. Color chart side
        int bubbleSize = ScreenHelper.intToDp(50, getActivity());
        int padding = ScreenHelper.intToDp(12, getActivity());
        ImageView iv = new ImageView(getActivity());
        iv.setLayoutParams(new RelativeLayout.LayoutParams(bubbleSize, bubbleSize));
        iv.setImageResource(R.drawable.ic_color_pailet);
        iv.setClickable(true);
        iv.setPadding(padding, padding, padding, padding);
        iv.setX(ScreenHelper.intToDp(10, getActivity()));
        iv.setY(ScreenHelper.intToDp(50, getActivity()));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColorClicked();
            }
        });
        // The SV bar is linked to the picker. The starting colour is the flier's base colour
        // string, which Color.parseColor rejects with IllegalArgumentException if it is malformed.
        colorPicker.addSVBar(svBar);
        colorPicker.setColor(selectedFlier != null ? Color.parseColor(selectedFlier.getStyle().getBaseColor()) : Color.parseColor("#0070ae"));
        // With the old centre colour hidden, the picker's centre shows only the colour being
        // chosen.
        colorPicker.setShowOldCenterColor(false);

        rlFlierColor.addView(iv);

        // 5. If menu should be shown or not
        if(selectedFlier != null && selectedFlier.isGroupFlier()) {
            this.ivMenu.setVisibility(View.VISIBLE);
        } else {
            this.ivMenu.setVisibility(View.GONE);
        }

        // 6. Return the formed view.
        return rlContainer;
    }

    /**
     * Can be called before the views exist; each step runs only if its view or adapter is present,
     * and a null flier does nothing.
     */
    public void insetValuesIntoView(@Nullable Flier flier) {
        if (flier != null) {
            if (rlFlierColor != null) {
                rlFlierColor.setBackgroundColor(Color.parseColor(flier.getStyle().getBaseColor()));
            }
            if (ivPPic != null) {
                // A 300-size thumbnail is requested. An empty result falls back to the no-picture
                // resource, and Picasso shows that same resource while a real image loads.
                if (flier.getImage() != null && !flier.getImage().getThumbnailWithFallback(getActivity(), 300).isEmpty()) {
                    Picasso.with(getActivity()).load(flier.getImage().getThumbnailWithFallback(getActivity(), 300)).placeholder(R.drawable.ic_no_profile_picture).into(ivPPic);
                } else {
                    ivPPic.setImageResource(R.drawable.ic_no_profile_picture);
                }

            }
            if(mAdapter != null) {
                mAdapter.setData(new ArrayList<>(Arrays.asList(flier.getContent())));
            }
            if(wvPreview != null) {
                refreshWebView();
            }
        }
    }

    /**
     * @Description this method is used to tell the flier mEdit fragment, which flier to present the information for.
     * @param flier the once which is supposed to be changed to presented.
     */
    public void setFlier(@NonNull Flier flier, boolean toBottom) {
        // Replaces the edited flier and refreshes every view that already exists.
        this.selectedFlier = flier;
        insetValuesIntoView(selectedFlier);
        // The scroll happens only for more than two items and covers 90dp per item; 5 items scroll
        // by 450dp, and fadeInLastView makes the scroll listener fade in the last row once
        // scrolling stops.
        if(toBottom && recView != null && selectedFlier.getContent() != null && selectedFlier.getContent().length > 2) {
            this.fadeInLastView = true;
            recView.smoothScrollBy(0, ScreenHelper.intToDp(90, getActivity()) * selectedFlier.getContent().length);
        }
    }

    /**
     * @param webV the webview which is supposed to be pulled up
     * @param url the url to be pulled up
     * @Description fills out information, such as webview client, web view chrome client, settings etc.
     */

    public void configureWebView(@NonNull WebView webV, String url) {
        // The chrome client receives the YouTube container view alongside the web view.
        webV.setWebChromeClient(new MyWebChromeClient(getActivity(), webV, this.youtubeContainer));

        // Passing this as the callback routes page events to onPageStarted and onPageFinished
        // below.
        MyWebViewClient webClient = new MyWebViewClient(getActivity(), this);
        webV.setWebViewClient(webClient);

        // Settings are applied before loadUrl so they already hold for the first page load.
        WebViewSetup.setup(getActivity(), webV);

        webV.loadUrl(url);
    }

    /* ------------------------------------------------------------------
        Button Clicks
    ------------------------------------------------------------------- */

    /* ---------
        Segment Control Actions
    ---------- */
    @OnClick(R.id.f_flier_segment_edit)
    public void setEdit() {
        webViewIsVisible = false;
        // Order is determined by bringToFront calls: the flier layout first, then the top bar, so
        // the bar stays above it. requestLayout on the parent makes the new stacking take effect,
        // and the preview is reloaded so later switches to Preview show current data.
        rlFlierCon.bringToFront();
        rlTopBar.bringToFront();
        rlWebViewContainer.getParent().requestLayout();
        refreshWebView();
    }

    @OnClick(R.id.f_flier_segment_preview)
    public void setPreview() {
        // The flag makes the back button navigate inside the web view while the preview is shown.
        // The top bar is raised last so it stays above the web view container.
        webViewIsVisible = true;
        rlWebViewContainer.bringToFront();
        rlWebViewContainer.getParent().requestLayout();
        rlTopBar.bringToFront();
    }


    /* ---------
        Back CLick
    ---------- */
    @OnClick(R.id.f_flier_iv_back)
    public void backCLicked() {
        // In preview mode with history, back steps within the page. Otherwise the preview is
        // reloaded and the back press goes to the activity.
        if (webViewIsVisible && wvPreview.canGoBack()) {
            wvPreview.goBack();
        } else {
            refreshWebView();
            getActivity().onBackPressed();
        }
    }


    /* ---------
        Menu Will Show
    ---------- */
    @OnClick(R.id.f_flier_iv_menu)
    public void presentMenu() {
        // The menu opens only when the host activity also implements MenuFlierActions; otherwise
        // the tap does nothing.
        if(mCallback instanceof MenuFlier.MenuFlierActions) {
            ((MenuFlier.MenuFlierActions)mCallback).initMenu();
        }
    }

    /* ---------
        Color Picker Clicks
    ---------- */
    @OnClick(R.id.f_flier_iv_close_colorpicker)
    public void closeColorPickerClicked() {
        // Slides the panel back below the screen and hides the close button and overlay at once,
        // with no fade-out.
        ViewPropertyObjectAnimator
                .animate(llColorPicker)
                .bottomMargin(-ScreenHelper.intToDp(410, getActivity()))
                .start();
        ivCloseColorPicker.setVisibility(View.GONE);
        vOverlay.setVisibility(View.GONE);
    }

    public void changeColorClicked() {
        // The overlay starts transparent and fades in. Raising the overlay, then the panel, then
        // the close button stacks them in that order, so the button stays tappable above the
        // panel.
        vOverlay.setAlpha(0.f);
        vOverlay.setVisibility(View.VISIBLE);
        vOverlay.bringToFront();
        llColorPicker.bringToFront();
        ivCloseColorPicker.bringToFront();
        ViewPropertyObjectAnimator
                .animate(vOverlay)
                .alpha(1.f)
                .start();
        ViewPropertyObjectAnimator
                .animate(llColorPicker)
                .bottomMargin(0)
                .start();
        ivCloseColorPicker.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.f_flier_colorpicker_btn_select)
    public void colorWasSelected() {
        // 1. Determine chosen color and set parallax color
        int colorInAndroid = colorPicker.getColor();
        // The header shows the chosen colour at once and is reset to the stored base colour if the
        // request fails or there is no network.
        rlFlierColor.setBackgroundColor(colorInAndroid);

        this.ivCloseColorPicker.setVisibility(View.GONE);
        this.vOverlay.setVisibility(View.GONE);
        ViewPropertyObjectAnimator
                .animate(llColorPicker)
                .bottomMargin(-ScreenHelper.intToDp(410, getActivity()))
                .start();

        // The mask drops alpha, and %06X pads to six uppercase hex digits: 0xFF12AB34 becomes
        // "#12AB34", and 0xFF00000F becomes "#00000F".
        final String baseColor = String.format("#%06X", (0xFFFFFF & colorPicker.getColor()));

        if (Connected.isNetworkConnected(getActivity())) {
            new Fliers(new OnAsyncRequestDone() {

                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    if(status.isOk()) {
                        // The style is changed only after the server accepts, so selectedFlier
                        // always holds the last confirmed colour for the rollback below.
                        selectedFlier.getStyle().setBaseColor(baseColor);
                        refreshWebView();
                        if(selectedFlier.isGroupFlier()) {
                            StoreGroups.getInstance().updateFlier(selectedFlier, getContext());
                        } else {
                            StoreUser.getInstance().updateUserFlier(selectedFlier, getContext());
                        }
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Couldn't update color, please check your connection.", Toast.LENGTH_SHORT).show();
                        // Restores the header from the base colour, which is still the last
                        // confirmed value.
                        rlFlierColor.setBackgroundColor(Color.parseColor(selectedFlier.getStyle().getBaseColor()));
                    }
                }
            }, getActivity()).updateFlierColor(baseColor, selectedFlier, 100);
        } else {
            Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
            rlFlierColor.setBackgroundColor(Color.parseColor(selectedFlier.getStyle().getBaseColor()));
        }
    }

    /**
     * @param state whether the loader animation should be shown or not.
     * @Description request that a loader should be shown etc. (used by child views) to inform the parent view that loading is happening.
     */
    public void setLoading(boolean state) {
        // INVISIBLE rather than GONE keeps the loader's space in the layout, so nothing around it
        // shifts; before binding the call does nothing.
        if(pgbLoader != null) {
            if (state) {
                pgbLoader.setVisibility(View.VISIBLE);
            } else {
                pgbLoader.setVisibility(View.INVISIBLE);
            }
        }
    }

    /* ------------------------------------------------------------------
        WebView Callbacks
    ------------------------------------------------------------------- */

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after any page load, whether it came from a swipe, a segment switch or a save, so
        // the spinner never stays on after a load.
        if(swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }
    /* ------------------------------------------------------------------
        Callback to the parent activity
     */
    public interface Callback {
        /**
         * Request triggered by FlierView Fragment.
         */
        void addContentClicked();

        /**
         * Invoked when the profile picture is tapped; addContentClicked is invoked from the
         * floating add button.
         */
        void changePictureClicked();
    }
}
