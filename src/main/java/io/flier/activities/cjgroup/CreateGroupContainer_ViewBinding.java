/*
 * Attaches CreateGroupContainer's views to its fields by id and routes clicks on its two
 * bottom-bar buttons to leftClicked and rightClicked. The constructor needs a source view whose
 * layout already holds every id. unbind later nulls the fields, detaches both listeners and
 * releases the target.
 */
package io.flier.activities.cjgroup;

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

public class CreateGroupContainer_ViewBinding<T extends CreateGroupContainer> implements Unbinder {
  /**
   * Non-null until unbind, which uses null to detect a repeated call.
   */
  protected T target;

  /**
   * Holds the left button so unbind can remove its click listener. The field below does the same
   * for the right button.
   */
  private View view2131624145;

  private View view2131624147;

  @UiThread
  public CreateGroupContainer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.act_create_group_btn_left, "field 'buttonLeft' and method 'leftClicked'");
    target.buttonLeft = Utils.castView(view, R.id.act_create_group_btn_left, "field 'buttonLeft'", Button.class);
    view2131624145 = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap doesn't run leftClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_group_btn_right, "field 'buttonRight' and method 'rightClicked'");
    target.buttonRight = Utils.castView(view, R.id.act_create_group_btn_right, "field 'buttonRight'", Button.class);
    view2131624147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClicked();
      }
    });
    target.nonSwipeableViewPager = Utils.findRequiredViewAsType(source, R.id.act_create_group_viewpager, "field 'nonSwipeableViewPager'", NonSwipeableViewPager.class);
    target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.act_create_group_bottombar, "field 'rlBottomBar'", RelativeLayout.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_create_group_bottom_bar_loader, "field 'pgbLoader'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonLeft = null;
    target.buttonRight = null;
    target.nonSwipeableViewPager = null;
    target.rlBottomBar = null;
    target.pgbLoader = null;

    // Removing the listeners stops the buttons from holding references back to the activity.
    view2131624145.setOnClickListener(null);
    view2131624145 = null;
    view2131624147.setOnClickListener(null);
    view2131624147 = null;

    this.target = null;
  }
}
