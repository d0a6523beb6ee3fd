/*
 * Lets the user join a group by short code and lists the groups whose join requests are still
 * pending. onCreate subscribes to StoreMyJoinGroupRequests and loads it; update then shows or
 * hides the header and the pending list. joinClicked sends the normalized code through Groups. On
 * success, animateToSuccess fades the form into a success panel and the store is reloaded. On
 * failure, a toast is shown. onDestroy removes the observer that onCreate added.
 */
package io.flier.activities.cjgroup;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.squareup.picasso.Picasso;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Groups;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreMyJoinGroupRequests;
import io.flier.model.stores.StoreUser;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity
 * - Shows the join group dialog
 */
public class JoinGroup extends Activity implements Observer {

    @BindView(R.id.popup_joingroup_ll_success_container)
    LinearLayout llJoinGroupSuccess;

    @BindView(R.id.popup_joingroup_ll_container)
    LinearLayout llJoinGroupContainer;

    @BindView(R.id.popup_joingroup_iv_close)
    ImageView ivCloseJoinGroup;

    @BindView(R.id.popup_joingroup_fl_shortcode)
    FloatLabel flShortCode;

    @BindView(R.id.popup_joingroup_loader)
    ProgressBar circleProgressBar;

    @BindView(R.id.popup_joingroup_tv_header)
    TextView tvHeader;

    @BindView(R.id.popup_joingroup_tv_awaiting_groups)
    TextView tvAwaitingGroups;

    @BindView(R.id.popup_joingroup_iv_group_image)
    ImageView ivGroupImage;

    @BindView(R.id.popup_joingroup_tv_success)
    TextView tvSuccess;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // we're gonna disconnect from the store !
        StoreMyJoinGroupRequests.getInstance().deleteObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_join_group);
        // Stretches the popup window to fill the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);

        // addObserverToStore returns the store, so loadStore is chained; registering first means a
        // notification from this load can reach update.
        StoreMyJoinGroupRequests.getInstance().addObserverToStore(this).loadStore(this);

        this.flShortCode.getEditText().setGravity(Gravity.CENTER_HORIZONTAL);
        // Plain text without suggestions, so the keyboard does not autocorrect the code.
        this.flShortCode.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.flShortCode.getLabel().setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.popup_joingroup_iv_close)
    public void closeClicked() {
        // RESULT_CANCELED here, while RESULT_OK comes only from the close button on the success
        // panel.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.popup_joingroup_btn_success_close)
    public void successCloseClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick(R.id.popup_joingroup_btn_join)
    public void joinClicked() {
        KeyboardHelper.hideKeyboardInActivity(this);

        // When offline, nothing happens: no loader, no message and no request.
        if (Connected.isNetworkConnected(this)) {
            this.circleProgressBar.setVisibility(View.VISIBLE);
            // Trimmed and lowercased with the default locale, e.g. "  AbC12 " becomes "abc12".
            String shortCode = this.flShortCode.getEditText().getText().toString().trim().toLowerCase(Locale.getDefault());

            // An empty code shows the loader and hides it again right away, without sending a
            // request.
            if (shortCode.length() > 0) {
                Groups groups = new Groups(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus apiResponseStatus, int returnTag) {
                        if (apiResponseStatus.isOk()) {
                            // The success response body is parsed as a JoinGroupRequest to fill
                            // the success panel; the reload then refreshes the pending list
                            // through update.
                            animateToSuccess(GsonHelper.get().fromJson(returnedData, JoinGroupRequest.class));
                            StoreMyJoinGroupRequests.getInstance().reloadStore(getBaseContext());
                        } else {
                            // simply inform the user that the code is invalid
                            if (getBaseContext() != null) {
                                // getBaseContext is checked because the response can arrive after
                                // the activity has gone away.
                                Toast.makeText(getBaseContext(), "The group code you've entered is not valid.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Hidden after both outcomes, so the loader does not outlive the request.
                        JoinGroup.this.circleProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, this);

                // this obviously requests a join group request
                groups.requestToJoinGroupByShortcode(shortCode, StoreUser.getInstance().getUser(this));
            } else {
                this.circleProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fades from the join form to the success view
     *
     */
    public void animateToSuccess(JoinGroupRequest groupRequest) {
        KeyboardHelper.hideKeyboardInActivity(this);

        // set the layout invisible on the opacity
        this.llJoinGroupSuccess.setAlpha(0f);
        this.llJoinGroupSuccess.setVisibility(View.VISIBLE);

        // set the image of the group request
        if (groupRequest.getOrganization().getImage() != null) {
            String imageUrl = groupRequest.getOrganization().getImage().getThumbnailWithFallback(this, 100);
            if (!imageUrl.isEmpty()) {
                Picasso.with(this).load(imageUrl)
                        .placeholder(R.drawable.ic_group_placeholder).into(this.ivGroupImage);
            }
        }

        // set the text for the dialog
        this.tvSuccess.setText("As soon as an administrator approves your membership you will be granted access to " + groupRequest.getOrganization().getName() + ".");

        // animate the container
        ViewPropertyObjectAnimator.animate(this.llJoinGroupSuccess).alpha(1f).start();
        // The form fades out together with the close icon; both are set GONE only when the icon's
        // fade ends, so they stop taking space and touches.
        ViewPropertyObjectAnimator.animate(this.llJoinGroupContainer).alpha(0f).start();

        ViewPropertyObjectAnimator.animate(this.ivCloseJoinGroup).alpha(0f).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // do NOTHING
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                JoinGroup.this.ivCloseJoinGroup.setVisibility(View.GONE);
                JoinGroup.this.llJoinGroupContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // do NOTHING
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do NOTHING
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Acts only on notifications that wasMe recognizes as coming from this store.
        if (StoreMyJoinGroupRequests.getInstance().wasMe(o)) {
            List<JoinGroupRequest> requests = StoreMyJoinGroupRequests.getInstance().getMyPendingJoinGroupRequests();
            if (requests.size() > 0) {
                // Names are joined with " | ", e.g. pending requests for A and B give "A | B".
                String groupNames = "";
                for (JoinGroupRequest myVeryOwnDamnBlehJoinGroupRequest : requests) {
                    if (groupNames.length() > 0) {
                        groupNames += " | ";
                    }

                    groupNames += myVeryOwnDamnBlehJoinGroupRequest.getOrganization().getName();
                }
                this.tvAwaitingGroups.setText(groupNames);

                this.tvAwaitingGroups.setVisibility(View.VISIBLE);
                this.tvHeader.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space of these views in the layout.
                this.tvAwaitingGroups.setVisibility(View.INVISIBLE);
                this.tvHeader.setVisibility(View.INVISIBLE);
            }
        }
    }
}
