/*
 * Binds the three ButterKnife-annotated text views of a RecordMessage to views found under the
 * given root view. unbind clears them and works only once; a second call finds target null and
 * throws. Only field lookups are bound here. All click handling is wired inside RecordMessage
 * itself.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class RecordMessage_ViewBinding<T extends RecordMessage> implements Unbinder {
  protected T target;

  @UiThread
  public RecordMessage_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or the view is not a TextView.
    target.tvCancelButton = Utils.findRequiredViewAsType(source, R.id.a_recmsg_tv_cancel, "field 'tvCancelButton'", TextView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.a_recmsg_header, "field 'tvHeader'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.a_recmsg_tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCancelButton = null;
    target.tvHeader = null;
    target.tvInfo = null;

    this.target = null;
  }
}
