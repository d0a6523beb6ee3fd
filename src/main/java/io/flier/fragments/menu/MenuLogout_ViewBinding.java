/*
 * Routes MenuLogout's back and confirm buttons to backClicked and logoutClicked through debouncing
 * listeners, which ignore a repeat click arriving before the first has been handled. Both views
 * are required. unbind detaches both listeners and may run only once.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class MenuLogout_ViewBinding<T extends MenuLogout> implements Unbinder {
  protected T target;

  /**
   * Back button view, kept so unbind can detach its listener.
   */
  private View view2131624545;

  /**
   * Confirm button view, kept for the same reason.
   */
  private View view2131624548;

  @UiThread
  public MenuLogout_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.f_menu_logout_back, "method 'backClicked'");
    view2131624545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_menu_logout_delete, "method 'logoutClicked'");
    view2131624548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131624545.setOnClickListener(null);
    view2131624545 = null;
    view2131624548.setOnClickListener(null);
    view2131624548 = null;

    this.target = null;
  }
}
