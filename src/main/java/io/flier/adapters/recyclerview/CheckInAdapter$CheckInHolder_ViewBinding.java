/*
 * Connects a CheckInHolder to the views of one check-in row. The constructor finds the name, guest
 * label, person image and selection mark by id and stores them in the holder, and unbind sets them
 * back to null.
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

public class CheckInAdapter$CheckInHolder_ViewBinding<T extends CheckInAdapter.CheckInHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CheckInAdapter$CheckInHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view, or a view of another type, makes the lookup throw with the field named in
    // the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_checkin_tv_name, "field 'tvName'", TextView.class);
    target.tvGuest = Utils.findRequiredViewAsType(source, R.id.row_checkin_tv_guest, "field 'tvGuest'", TextView.class);
    target.ivPersonImage = Utils.findRequiredViewAsType(source, R.id.row_checkin_iv_img, "field 'ivPersonImage'", ImageView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.row_checkin_iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvGuest = null;
    target.ivPersonImage = null;
    target.ivSelected = null;

    this.target = null;
  }
}
