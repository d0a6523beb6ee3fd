/*
 * Assigns a shared-group row holder's image and name fields from views found by id in the row, and
 * nulls both again on unbind. A second unbind throws IllegalStateException because the target is
 * already cleared.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.flierapp.R;

public class OnBehalfAdapter$SharedGroupHolder_ViewBinding<T extends OnBehalfAdapter.SharedGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OnBehalfAdapter$SharedGroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the row layout lacks the id or holds
    // another view type there.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.row_behalf_group_img, "field 'ivImage'", CircularImageView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.row_behalf_group_name, "field 'tvGroupName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImage = null;
    target.tvGroupName = null;

    this.target = null;
  }
}
