/*
 * Connects a content row holder to its views. The constructor looks up the name text and the icon
 * by id and assigns them to the holder's fields, failing if either is missing or of the wrong
 * type. unbind clears both fields and drops the target.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class ContentAdapter$ContentHolderView_ViewBinding<T extends ContentAdapter.ContentHolderView> implements Unbinder {
  protected T target;

  @UiThread
  public ContentAdapter$ContentHolderView_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.item_content_tv_name, "field 'tvName'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.item_content_iv_icon, "field 'ivIcon'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call fails because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.ivIcon = null;

    this.target = null;
  }
}
