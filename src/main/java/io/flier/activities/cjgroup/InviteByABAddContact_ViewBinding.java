/*
 * Connects an InviteByABAddContact to views under a source view: its two FloatLabel fields are
 * filled, and its add and close buttons get debouncing click listeners that call addClicked and
 * closeClicked. The button views are kept in fields so that unbind can detach those listeners
 * later. unbind clears everything it set and may run only once.
 */
package io.flier.activities.cjgroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class InviteByABAddContact_ViewBinding<T extends InviteByABAddContact> implements Unbinder {

    protected T target;
    private View closeButtonView;
    private View addButtonView;

    @UiThread
    public InviteByABAddContact_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is absent or the view is not a FloatLabel; the
        // quoted text names the field in that failure.
        target.flName = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invab_ac_fl_name, "field 'flName'",
                FloatLabel.class);
        target.flInfo = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invab_ac_fl_info, "field 'flInfo'",
                FloatLabel.class);
        View view;
        view = Utils.findRequiredView(source, R.id.act_cregroup_invab_ac_btn_add, "method 'addClicked'");
        addButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_cregroup_invab_ac_btn_close, "method 'closeClicked'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a second call throws instead of clearing
        // the views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.flName = null;
        target.flInfo = null;

        addButtonView.setOnClickListener(null);
        addButtonView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;

        this.target = null;
    }
}
