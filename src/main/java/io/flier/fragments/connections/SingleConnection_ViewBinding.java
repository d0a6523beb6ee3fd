/*
 * Fills seven view fields of a SingleConnection from its inflated layout: one rounded profile
 * image and six FloatLabel widgets. Unbind later nulls them all and then the target, so the
 * binding can be used only once.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class SingleConnection_ViewBinding<T extends SingleConnection> implements Unbinder {
  /**
   * Non-null from the constructor until unbind runs; unbind uses null here to detect that it was
   * already called.
   */
  protected T target;

  @UiThread
  public SingleConnection_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once with an exception naming the field if the id is missing or the
    // view is not of the given class, so a layout change shows up when the binding is built rather
    // than as a null later.
    target.ivConPicture = Utils.findRequiredViewAsType(source, R.id.frag_s_con_iv_profile_pic, "field 'ivConPicture'", RoundedImageView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.frag_s_con_tv_note, "field 'tvNote'", FloatLabel.class);
    target.tvSharedGroups = Utils.findRequiredViewAsType(source, R.id.frag_s_con_tv_sharedgroups, "field 'tvSharedGroups'", FloatLabel.class);
    target.etConMobile = Utils.findRequiredViewAsType(source, R.id.frag_s_con_fl_mobile, "field 'etConMobile'", FloatLabel.class);
    target.etConDirect = Utils.findRequiredViewAsType(source, R.id.frag_s_con_fl_direct, "field 'etConDirect'", FloatLabel.class);
    target.etConOffice = Utils.findRequiredViewAsType(source, R.id.frag_s_con_fl_office, "field 'etConOffice'", FloatLabel.class);
    target.etConEmail = Utils.findRequiredViewAsType(source, R.id.frag_s_con_fl_email, "field 'etConEmail'", FloatLabel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here rather than clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivConPicture = null;
    target.tvNote = null;
    target.tvSharedGroups = null;
    target.etConMobile = null;
    target.etConDirect = null;
    target.etConOffice = null;
    target.etConEmail = null;

    // Cleared last, after the target's fields, so any further unbind call takes the exception
    // branch above.
    this.target = null;
  }
}
