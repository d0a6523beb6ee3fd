/*
 * Binds the seven views of a group grid tile to a holder's fields and later clears them. The
 * constructor, marked for the UI thread, finds each view by resource id with Butter Knife's
 * Utils.findRequiredViewAsType. That call fails, naming the quoted field, when a view is absent or
 * of another type. unbind nulls every field, then the target.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.flier.flierapp.R;

public class GroupAdapter$GroupHolder_ViewBinding<T extends GroupAdapter.GroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GroupAdapter$GroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.grid_item_group_img, "field 'ivImage'", RoundedImageView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.grid_item_group_label, "field 'tvGroupName'", TextView.class);
    target.tvBadge = Utils.findRequiredViewAsType(source, R.id.grid_item_group_badge, "field 'tvBadge'", TextView.class);
    target.rlChildContainer = Utils.findRequiredViewAsType(source, R.id.grid_item_group_child_container, "field 'rlChildContainer'", RelativeLayout.class);
    target.tvParentName = Utils.findRequiredViewAsType(source, R.id.grid_item_group_parent_label, "field 'tvParentName'", TextView.class);
    target.tvChildName = Utils.findRequiredViewAsType(source, R.id.grid_item_group_child_label, "field 'tvChildName'", TextView.class);
    target.childImageIndicator = Utils.findRequiredViewAsType(source, R.id.grid_item_group_child_img, "field 'childImageIndicator'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImage = null;
    target.tvGroupName = null;
    target.tvBadge = null;
    target.rlChildContainer = null;
    target.tvParentName = null;
    target.tvChildName = null;
    target.childImageIndicator = null;

    // Clearing the target is what makes a repeated unbind fail.
    this.target = null;
  }
}
