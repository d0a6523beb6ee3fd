/*
 * Connects a PendingJoinGroup to its request list and EmptyLayout. The constructor stores both
 * views in target's fields, and unbind clears them and then target, so it may run only once.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

/**
 * Binds the request list and its EmptyLayout of PendingJoinGroup.
 */
public class PendingJoinGroup_ViewBinding<T extends PendingJoinGroup> implements Unbinder {
  protected T target;

  @UiThread
  public PendingJoinGroup_ViewBinding(final T target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view has another class, so the fields are set
    // once the constructor returns.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frag_pjg_list_rcv, "field 'recyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_pjg_list_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.emptyLayout = null;

    this.target = null;
  }
}
