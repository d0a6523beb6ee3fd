/*
 * Binds the nine row views of an event holder to its fields and later clears them. The
 * constructor, marked for the UI thread, finds each view in the row by resource id through Butter
 * Knife's Utils.findRequiredViewAsType. That call fails when a required view is absent or of
 * another type, and the quoted field name is what the failure reports. unbind nulls every field
 * and then the stored target.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import io.flier.flierapp.R;

public class EventAdapter$EventHolder_ViewBinding<T extends EventAdapter.EventHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EventAdapter$EventHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.row_event_swipelayout, "field 'swipeLayout'", SwipeLayout.class);
    target.ivAccept = Utils.findRequiredViewAsType(source, R.id.row_event_action_accept, "field 'ivAccept'", ImageView.class);
    target.ivDecline = Utils.findRequiredViewAsType(source, R.id.row_event_action_decline, "field 'ivDecline'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.row_event_title, "field 'tvTitle'", TextView.class);
    target.tvBy = Utils.findRequiredViewAsType(source, R.id.row_event_creator, "field 'tvBy'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.row_event_time, "field 'tvTime'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_event_date, "field 'tvDate'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.row_event_iv_status, "field 'ivStatus'", ImageView.class);
    target.tvUpdated = Utils.findRequiredViewAsType(source, R.id.row_event_updated, "field 'tvUpdated'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeLayout = null;
    target.ivAccept = null;
    target.ivDecline = null;
    target.tvTitle = null;
    target.tvBy = null;
    target.tvTime = null;
    target.tvDate = null;
    target.ivStatus = null;
    target.tvUpdated = null;

    // Dropping the target is what makes the next unbind call fail.
    this.target = null;
  }
}
