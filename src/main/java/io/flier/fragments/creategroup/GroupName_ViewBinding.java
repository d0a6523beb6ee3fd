/*
 * Binds the name FloatLabel of the naming layout to a GroupName; unbind clears it once and throws
 * if called again.
 */
package io.flier.fragments.creategroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class GroupName_ViewBinding<T extends GroupName> implements Unbinder {
  protected T target;

  @UiThread
  public GroupName_ViewBinding(T target, View source) {
    this.target = target;

    target.flName = Utils.findRequiredViewAsType(source, R.id.frag_cre_gr_name_fl_name, "field 'flName'", FloatLabel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the field, so the fragment no longer holds the FloatLabel once unbind has run.
    target.flName = null;

    this.target = null;
  }
}
