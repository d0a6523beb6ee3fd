/*
 * Binds the name, company and email views of a guest row to a holder's fields, finding each by
 * resource id with Butter Knife's Utils.findRequiredViewAsType. That call fails, naming the quoted
 * field, if a view is missing or of another type. unbind nulls the fields and the target, so a
 * second call throws.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class GuestAdapter$GuestHolder_ViewBinding<T extends GuestAdapter.GuestHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GuestAdapter$GuestHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_guest_name, "field 'tvName'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.row_guest_company, "field 'tvCompany'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.row_guest_email, "field 'tvEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvCompany = null;
    target.tvEmail = null;

    this.target = null;
  }
}
