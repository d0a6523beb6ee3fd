/*
 * Connects a GroupsGrid to its EmptyLayout. The constructor finds the view by id under source and
 * stores it in target, and unbind clears that field and then target.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

/**
 * Binds the EmptyLayout of GroupsGrid.
 */
public class GroupsGrid_ViewBinding<T extends GroupsGrid> implements Unbinder {
  protected T target;

  @UiThread
  public GroupsGrid_ViewBinding(final T target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_groups_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyLayout = null;

    this.target = null;
  }
}
