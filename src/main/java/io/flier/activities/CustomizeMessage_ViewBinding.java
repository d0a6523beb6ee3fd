/*
 * Connects a CustomizeMessage to its layout. The constructor looks up each required view, stores
 * it in the activity's annotated field, and wires click listeners that call the activity's handler
 * methods; unbind undoes all of it. Every clicked view is also held in this object's own fields,
 * so unbind can remove its listener. unbind may run once; a second call throws because target is
 * already null.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class CustomizeMessage_ViewBinding<T extends CustomizeMessage> implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a repeat unbind is detected.
     */
    protected T target;

    /**
     * Each of these holds one clicked view so unbind can clear its listener, including the back,
     * save and restore views, which have no field on the activity.
     */
    private View view2131624194;
    private View view2131624196;
    private View view2131624197;
    private View view2131624198;
    private View view2131624193;
    private View view2131624190;
    private View view2131624191;

    @UiThread
    public CustomizeMessage_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is not found under source or the view is not of
        // the given class; the string names the field in that error.
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.act_ref_msg_tv_header, "field 'tvHeader'", TextView.class);
        target.flSubject = Utils.findRequiredViewAsType(source, R.id.act_ref_msgtv_subject, "field 'flSubject'", FloatLabel.class);
        target.flMessage = Utils.findRequiredViewAsType(source, R.id.act_ref_msgtv_message, "field 'flMessage'", FloatLabel.class);
        View view;
        // A view that is both a field and a click target is looked up once, cast for the field,
        // kept for unbind, and then given its listener.
        view = Utils.findRequiredView(source, R.id.act_ref_msg_btn_subject_referral, "field 'btnSubReferral' and method 'clickedSubjectRef'");
        target.btnSubReferral = Utils.castView(view, R.id.act_ref_msg_btn_subject_referral, "field 'btnSubReferral'", Button.class);
        view2131624194 = view;
        // DebouncingOnClickListener ignores clicks that arrive before its re-enable runs on the
        // main thread, so a fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickedSubjectRef();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_ref_msg_btn_msg_link, "field 'btnMsgLink' and method 'clickedLink'");
        target.btnMsgLink = Utils.castView(view, R.id.act_ref_msg_btn_msg_link, "field 'btnMsgLink'", Button.class);
        view2131624196 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickedLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_ref_msg_btn_msg_recipient, "field 'btnMsgReceiver' and method 'clickedMsgRecipient'");
        target.btnMsgReceiver = Utils.castView(view, R.id.act_ref_msg_btn_msg_recipient, "field 'btnMsgReceiver'", Button.class);
        view2131624197 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickedMsgRecipient();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_ref_msg_btn_msg_referral, "field 'btnMsgReferral' and method 'clickedMsgRef'");
        target.btnMsgReferral = Utils.castView(view, R.id.act_ref_msg_btn_msg_referral, "field 'btnMsgReferral'", Button.class);
        view2131624198 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickedMsgRef();
            }
        });
        // The back, save and restore views have no field on the activity; they are found only to
        // attach their handlers.
        view = Utils.findRequiredView(source, R.id.act_ref_msg_back, "method 'backClicked'");
        view2131624193 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_ref_msgsave, "method 'saveClicked'");
        view2131624190 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_ref_msg_restore, "method 'restoreClicked'");
        view2131624191 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.restoreClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHeader = null;
        target.flSubject = null;
        target.flMessage = null;
        target.btnSubReferral = null;
        target.btnMsgLink = null;
        target.btnMsgReceiver = null;
        target.btnMsgReferral = null;

        // The listeners are removed as well as the references dropped, because each listener still
        // points back at target.
        view2131624194.setOnClickListener(null);
        view2131624194 = null;
        view2131624196.setOnClickListener(null);
        view2131624196 = null;
        view2131624197.setOnClickListener(null);
        view2131624197 = null;
        view2131624198.setOnClickListener(null);
        view2131624198 = null;
        view2131624193.setOnClickListener(null);
        view2131624193 = null;
        view2131624190.setOnClickListener(null);
        view2131624190 = null;
        view2131624191.setOnClickListener(null);
        view2131624191 = null;

        this.target = null;
    }
}
