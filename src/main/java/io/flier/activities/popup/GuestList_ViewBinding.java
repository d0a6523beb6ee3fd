/*
 * Wires a GuestList's views and click handlers from a root view and releases them again, following
 * ButterKnife's Unbinder contract. The constructor looks up each required view by id and assigns
 * the target's fields. It attaches debounced listeners that forward clicks to the target's
 * closeClicked and addGuestClicked. unbind clears those fields and listeners and drops the target,
 * so it can succeed only once.
 */
package io.flier.activities.popup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class GuestList_ViewBinding<T extends GuestList> implements Unbinder {
  /**
   * Kept so unbind can detach the close listener after the target's ivClose field has been nulled.
   */
  private View ivCloseView;

/**
 * The add-guest button has no field on the target, so this is the only reference to it that unbind
 * can use to remove its listener.
 */
private View btnAddGuestView;

protected T target;

  @UiThread
  public GuestList_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.popup_guest_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.popup_guest_list_tv_header, "field 'tvHeader'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both so
    // that a missing view reports which binding failed.
    View view = Utils.findRequiredView(source, R.id.popup_guest_list_close, "field 'ivClose' and method 'closeClicked'");
    target.ivClose = Utils.castView(view, R.id.popup_guest_list_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_guest_list_btn_add_guest, "method 'addGuestClicked'");
    btnAddGuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGuestClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.tvHeader = null;
    target.ivClose = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnAddGuestView.setOnClickListener(null);
    btnAddGuestView = null;

    this.target = null;
  }
}
