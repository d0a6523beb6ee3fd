/*
 * Binds the Introduce screen's single clickable view, the address book image, to openAddressbook,
 * and removes that listener again on unbind; no view fields are assigned.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class Introduce_ViewBinding<T extends Introduce> implements Unbinder {
  protected T target;

  private View view2131624223;

  @UiThread
  public Introduce_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the layout lacks this id, so any layout used here must contain it.
    view = Utils.findRequiredView(source, R.id.a_intro_iv_addressbook, "method 'openAddressbook'");
    view2131624223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAddressbook();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131624223.setOnClickListener(null);
    view2131624223 = null;

    this.target = null;
  }
}
