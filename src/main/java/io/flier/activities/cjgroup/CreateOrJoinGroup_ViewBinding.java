/*
 * Routes clicks on CreateOrJoinGroup's close, join and create buttons to closeClicked,
 * joinGroupClicked and createGroupClicked; no view is stored in a field of the activity. Each
 * button is kept here only so unbind can detach its listener, and calling unbind a second time
 * throws IllegalStateException.
 */
package io.flier.activities.cjgroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class CreateOrJoinGroup_ViewBinding<T extends CreateOrJoinGroup> implements Unbinder {
  protected T target;

  private View view2131624171;

  private View view2131624168;

  private View view2131624170;

  @UiThread
  public CreateOrJoinGroup_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws during construction if the layout lacks this id. The message names the method that
    // the view was meant to trigger.
    view = Utils.findRequiredView(source, R.id.act_cre_join_btn_close, "method 'closeClicked'");
    view2131624171 = view;
    // A debouncing listener ignores a repeat click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_cre_join_btn_join_group, "method 'joinGroupClicked'");
    view2131624168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinGroupClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_cre_join_btn_create_group, "method 'createGroupClicked'");
    view2131624170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createGroupClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After unbind the buttons no longer point back to the activity, and the target is cleared.
    view2131624171.setOnClickListener(null);
    view2131624171 = null;
    view2131624168.setOnClickListener(null);
    view2131624168 = null;
    view2131624170.setOnClickListener(null);
    view2131624170 = null;

    this.target = null;
  }
}
