/*
 * Connects an InviteABHolder to the views of one invite row. The constructor finds the selection
 * image, name and info text by id and stores them in the holder, and unbind clears them.
 */
package io.flier.adapters.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class InviteABAdapter$InviteABHolder_ViewBinding<T extends InviteABAdapter.InviteABHolder> implements Unbinder {
  protected T target;

  @UiThread
  public InviteABAdapter$InviteABHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, with the field name in its message, when the id is missing or the view
    // is of another type.
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.row_invite_by_ab_iv_selected, "field 'roundedImageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_invite_by_ab_tv_name, "field 'tvName'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.row_invite_by_ab_tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.roundedImageView = null;
    target.tvName = null;
    target.tvInfo = null;

    this.target = null;
  }
}
