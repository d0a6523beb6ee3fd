/*
 * Connects a Signup activity to its layout: the constructor looks up the pager, both buttons, the
 * bottom bar and the loader in the source view, assigns them to the activity's fields and wires
 * the two buttons to rightClicked and leftClicked. unbind reverses this by clearing those fields
 * and listeners, and a second call throws because target is null by then.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.NonSwipeableViewPager;

public class Signup_ViewBinding<T extends Signup> implements Unbinder
{
    protected T target;

    /**
     * Kept so unbind can remove the click listeners after the target's button fields are cleared.
     */
    private View rightButtonView;
    private View leftButtonView;

    @UiThread
    public Signup_ViewBinding(T target, View source)
    {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has the wrong type, naming
        // the quoted field in the message.
        target.nonSwipeableViewPager = Utils.findRequiredViewAsType(source, R.id.act_signup_viewpager, "field 'nonSwipeableViewPager'", NonSwipeableViewPager.class);

        View view;
        view = Utils.findRequiredView(source, R.id.act_signup_btn_right, "field 'buttonRight' and method 'rightClicked'");
        target.buttonRight = Utils.castView(view, R.id.act_signup_btn_right, "field 'buttonRight'", Button.class);
        rightButtonView = view;
        // Debouncing listeners drop a click that follows another too quickly, so a double tap
        // cannot run rightClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.rightClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.act_signup_btn_left, "field 'buttonLeft' and method 'leftClicked'");
        target.buttonLeft = Utils.castView(view, R.id.act_signup_btn_left, "field 'buttonLeft'", Button.class);
        leftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.leftClicked();
            }
        });

        target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.act_signup_bottombar, "field 'rlBottomBar'", RelativeLayout.class);
        target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_signup_bottom_bar_loader, "field 'pgbLoader'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nonSwipeableViewPager = null;
        target.buttonRight = null;
        target.buttonLeft = null;
        target.rlBottomBar = null;
        target.pgbLoader = null;

        rightButtonView.setOnClickListener(null);
        rightButtonView = null;

        leftButtonView.setOnClickListener(null);
        leftButtonView = null;

        // Clearing target last makes any later unbind call fail the check above.
        this.target = null;
    }
}
