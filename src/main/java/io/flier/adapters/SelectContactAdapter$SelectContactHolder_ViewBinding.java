/*
 * Connects a SelectContactHolder to the views of one contact row and later releases them. The
 * constructor looks up each view by id in the row and stores it in the matching holder field, and
 * unbind clears those fields and the stored target.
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

public class SelectContactAdapter$SelectContactHolder_ViewBinding<T extends SelectContactAdapter.SelectContactHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SelectContactAdapter$SelectContactHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, if the row lacks the id or the view is
    // of another type, so the row layout must hold all four views.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.row_select_contact_name, "field 'tvName'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.row_select_contact_source, "field 'tvSource'", TextView.class);
    target.tvInitials = Utils.findRequiredViewAsType(source, R.id.row_select_contact_initials, "field 'tvInitials'", TextView.class);
    target.circularImageView = Utils.findRequiredViewAsType(source, R.id.row_select_contact_picture, "field 'circularImageView'", CircularImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvSource = null;
    target.tvInitials = null;
    target.circularImageView = null;

    this.target = null;
  }
}
