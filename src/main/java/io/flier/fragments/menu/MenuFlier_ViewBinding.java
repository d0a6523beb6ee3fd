/*
 * Connects a MenuFlier's list field and back button to the views in its inflated layout, and
 * undoes that on unbind. The constructor fails if either view id is missing. The back click goes
 * through a debouncing listener to target.backClicked.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class MenuFlier_ViewBinding<T extends MenuFlier> implements Unbinder {
  protected T target;

  /**
   * Holds the back button view so unbind can remove its listener.
   */
  private View view2131624534;

  @UiThread
  public MenuFlier_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.lvActions = Utils.findRequiredViewAsType(source, R.id.f_menu_flier_listview, "field 'lvActions'", ListView.class);
    view = Utils.findRequiredView(source, R.id.f_menu_flier_back, "method 'backClicked'");
    view2131624534 = view;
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
    // A second unbind throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvActions = null;

    view2131624534.setOnClickListener(null);
    view2131624534 = null;

    this.target = null;
  }
}
