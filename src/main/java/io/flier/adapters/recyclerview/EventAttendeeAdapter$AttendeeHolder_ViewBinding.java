/*
 * Connects an AttendeeHolder to the views of one attendee row. The constructor finds the image,
 * name and guest label by id and stores them in the holder, and unbind clears them again.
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

public class EventAttendeeAdapter$AttendeeHolder_ViewBinding<T extends EventAttendeeAdapter.AttendeeHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EventAttendeeAdapter$AttendeeHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the row lacks the id or the view has another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.row_attendee_image, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_attendee_name, "field 'tvName'", TextView.class);
    target.tvGuest = Utils.findRequiredViewAsType(source, R.id.row_attendee_guest, "field 'tvGuest'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.tvName = null;
    target.tvGuest = null;

    this.target = null;
  }
}
