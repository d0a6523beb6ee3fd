/*
 * Connects a JoinGroup to views under a source view: nine view fields are filled, and the close
 * icon, the success close button and the join button get debouncing click listeners that call
 * closeClicked, successCloseClicked and joinClicked. The three clickable views are kept in fields
 * so that unbind can detach their listeners. unbind nulls every field it set, and it may run only
 * once.
 */
package io.flier.activities.cjgroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class JoinGroup_ViewBinding<T extends JoinGroup> implements Unbinder {

    protected T target;
    private View closeButtonView;
    private View successCloseButtonView;
    private View joinButtonView;

    @UiThread
    public JoinGroup_ViewBinding(final T target, View source) {
        this.target = target;
        target.llJoinGroupSuccess = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_ll_success_container,
                "field 'llJoinGroupSuccess'",
                LinearLayout.class);
        target.llJoinGroupContainer = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_ll_container,
                "field 'llJoinGroupContainer'",
                LinearLayout.class);
        View view;
        // The close icon is looked up once and used both as a field and as a click target, so the
        // failure message names both.
        view = Utils.findRequiredView(source, R.id.popup_joingroup_iv_close, "field 'ivCloseJoinGroup' and " +
                "method 'closeClicked'");
        // castView checks that the view found is an ImageView before it is stored in
        // ivCloseJoinGroup.
        target.ivCloseJoinGroup = Utils.castView(view, R.id.popup_joingroup_iv_close, "field 'ivCloseJoinGroup'",
                ImageView.class);
        // Kept as a plain View because unbind only needs it to remove the listener.
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeClicked();
            }
        });
        // Each lookup fails if the id is missing or the view has the wrong type; the quoted text
        // names the field in that failure.
        target.flShortCode = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_fl_shortcode, "field 'flShortCode'",
                FloatLabel.class);
        target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_loader, "field " +
                "'circleProgressBar'", ProgressBar.class);
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_tv_header, "field 'tvHeader'",
                TextView.class);
        target.tvAwaitingGroups = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_tv_awaiting_groups, "field " +
                "'tvAwaitingGroups'", TextView.class);
        target.ivGroupImage = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_iv_group_image, "field " +
                "'ivGroupImage'", ImageView.class);
        target.tvSuccess = Utils.findRequiredViewAsType(source, R.id.popup_joingroup_tv_success, "field 'tvSuccess'",
                TextView.class);
        // The success close and join buttons are not fields on the target; only their click
        // handlers are bound.
        view = Utils.findRequiredView(source, R.id.popup_joingroup_btn_success_close, "method " +
                "'successCloseClicked'");
        successCloseButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.successCloseClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.popup_joingroup_btn_join, "method 'joinClicked'");
        joinButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.joinClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // After a completed unbind, target is null, so a repeated call throws instead of clearing
        // the views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // All nine view fields are cleared, so the activity no longer holds views from this
        // source.
        target.llJoinGroupSuccess = null;
        target.llJoinGroupContainer = null;
        target.ivCloseJoinGroup = null;
        target.flShortCode = null;
        target.circleProgressBar = null;
        target.tvHeader = null;
        target.tvAwaitingGroups = null;
        target.ivGroupImage = null;
        target.tvSuccess = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the target.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        successCloseButtonView.setOnClickListener(null);
        successCloseButtonView = null;
        joinButtonView.setOnClickListener(null);
        joinButtonView = null;

        this.target = null;
    }
}
