package io.flier.activities.cjgroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

/**
 * Connects five views and the back and share handlers of InviteByLinkedIn. unbind() releases each
 * of them again.
 */
public class InviteByLinkedIn_ViewBinding<T extends InviteByLinkedIn> implements Unbinder {

    protected T target;
    private View backButtonView;
    private View shareButtonView;

    @UiThread
    public InviteByLinkedIn_ViewBinding(final T target, View source) {
        this.target = target;
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invli_tv_header, "field 'tvHeader'",
                TextView.class);
        target.tvBody = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invli_tv_body, "field 'tvBody'",
                TextView.class);
        // Any missing id throws here, during ButterKnife.bind() in onCreate, before any text is
        // set.
        target.tvCharCounter = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invli_tv_charcounter,
                "field 'tvCharCounter'",
                TextView.class);
        target.etMessage = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invli_et_message, "field 'etMessage'",
                EditText.class);
        target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invli_bottom_bar_loader,
                "field 'pgbLoader'",
                ProgressBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.act_cregroup_invli_btn_left, "method 'backClicked'");
        backButtonView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap on share does not open
        // two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.backClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_cregroup_invli_btn_right, "method 'shareClicked'");
        shareButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.shareClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag, so a second unbind() throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this, any target code still running, such as the message length watcher, sees
        // these fields as null.
        target.tvHeader = null;
        target.tvBody = null;
        target.tvCharCounter = null;
        target.etMessage = null;
        target.pgbLoader = null;

        // Listeners are cleared before the references go, so the buttons no longer hold the
        // target.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        shareButtonView.setOnClickListener(null);
        shareButtonView = null;

        this.target = null;
    }
}
