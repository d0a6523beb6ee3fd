/*
 * Binds the six views of a pending join-group row to the holder's fields. The constructor looks
 * each view up by its layout id inside the source view and stores it on the target. unbind drops
 * all of those references. A second unbind call throws, because the first one clears the stored
 * target.
 */
package io.flier.adapters.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class PendingJoinGroupAdapter$JoinGroupHolder_ViewBinding<T extends PendingJoinGroupAdapter.JoinGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PendingJoinGroupAdapter$JoinGroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the id under source and casts it to the given class. The quoted
    // field name appears in the error it raises if the view is missing or of another type.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_pjg_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.row_pjg_email, "field 'tvEmail'", TextView.class);
    target.ivAccept = Utils.findRequiredViewAsType(source, R.id.row_pjg_accept, "field 'ivAccept'", ImageView.class);
    target.ivDecline = Utils.findRequiredViewAsType(source, R.id.row_pjg_decline, "field 'ivDecline'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.row_pjg_loader, "field 'progressBar'", ProgressBar.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.row_pjg_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvEmail = null;
    target.ivAccept = null;
    target.ivDecline = null;
    target.progressBar = null;
    target.tvStatus = null;

    this.target = null;
  }
}
