/*
 * Connects the update button of an UpdateNeeded screen to updateClicked through a debouncing click
 * listener. It keeps the button so that unbind can detach the listener and drop its references to
 * both the button and the activity.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class UpdateNeeded_ViewBinding<T extends UpdateNeeded> implements Unbinder {
  protected T target;

  private View view2131624432;

  @UiThread
  public UpdateNeeded_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.act_upd_need_btn_update, "method 'updateClicked'");
    view2131624432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131624432.setOnClickListener(null);
    view2131624432 = null;

  }
}
