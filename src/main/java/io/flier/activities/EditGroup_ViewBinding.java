/*
 * Binds an EditGroup to its layout. The image view becomes both a field and a click target, the
 * name and code labels become fields, and the save and close views only get click handlers. Each
 * clicked view is kept here so unbind can detach its listener after clearing the activity's
 * fields.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class EditGroup_ViewBinding<T extends EditGroup> implements Unbinder {
    protected T target;

    /**
     * These hold the three clicked views; only the first is also a field on the activity.
     */
    private View view2131624202;
    private View view2131624201;
    private View view2131624200;

    @UiThread
    public EditGroup_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.act_edit_gr_iv_img, "field 'ivGroupImage' and method 'groupImageClicked'");
        target.ivGroupImage = Utils.castView(view, R.id.act_edit_gr_iv_img, "field 'ivGroupImage'", ImageView.class);
        view2131624202 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.groupImageClicked();
            }
        });
        target.flName = Utils.findRequiredViewAsType(source, R.id.act_edit_gr_fl_name, "field 'flName'", FloatLabel.class);
        target.flGroupCode = Utils.findRequiredViewAsType(source, R.id.act_edit_gr_fl_groupcode, "field 'flGroupCode'", FloatLabel.class);
        view = Utils.findRequiredView(source, R.id.act_edit_gr_iv_save, "method 'saveClicked'");
        view2131624201 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_edit_gr_iv_close, "method 'closeClicked'");
        view2131624200 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind may run only once; the null target left by the first call makes a second call
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivGroupImage = null;
        target.flName = null;
        target.flGroupCode = null;

        // Listeners are cleared too, since each one holds the target captured by the constructor.
        view2131624202.setOnClickListener(null);
        view2131624202 = null;
        view2131624201.setOnClickListener(null);
        view2131624201 = null;
        view2131624200.setOnClickListener(null);
        view2131624200 = null;

        this.target = null;
    }
}
