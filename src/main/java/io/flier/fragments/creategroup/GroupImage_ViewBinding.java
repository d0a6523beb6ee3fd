/*
 * Connects a GroupImage to its picture grid. The constructor finds the RecyclerView by id under
 * source and stores it in target, and unbind clears that field and then target.
 */
package io.flier.fragments.creategroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

/**
 * Binds the picture grid of GroupImage.
 */
public class GroupImage_ViewBinding<T extends GroupImage> implements Unbinder {
  protected T target;

  @UiThread
  public GroupImage_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.frag_cre_gr_image_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, as target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
