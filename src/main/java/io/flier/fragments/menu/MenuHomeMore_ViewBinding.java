/*
 * Connects a MenuHomeMore's list and version text to its layout, and routes the back button
 * through a debouncing listener to backClicked. unbind clears both fields and the listener so the
 * fragment no longer references the views. unbind may be called only once.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class MenuHomeMore_ViewBinding<T extends MenuHomeMore> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the back button's listener.
   */
  private View view2131624519;

  @UiThread
  public MenuHomeMore_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field.
    target.lvActions = Utils.findRequiredViewAsType(source, R.id.f_home_more_menu_lv, "field 'lvActions'", ListView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.f_home_more_menu_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_home_more_menu_back, "method 'backClicked'");
    view2131624519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvActions = null;
    target.tvVersion = null;

    view2131624519.setOnClickListener(null);
    view2131624519 = null;

    this.target = null;
  }
}
