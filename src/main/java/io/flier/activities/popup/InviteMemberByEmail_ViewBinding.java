/*
 * Binds an InviteMemberByEmail's fields and click handlers to views under a given root and undoes
 * that on unbind, per ButterKnife's Unbinder. The submit view is looked up once and used both for
 * the btnSubmit field and for a debounced listener that calls btnSumbitClicked. The close view
 * only gets a listener, which calls btnCloseClicked. unbind nulls the five target fields, detaches
 * both listeners and drops the target, and it throws if called again.
 */
package io.flier.activities.popup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class InviteMemberByEmail_ViewBinding<T extends InviteMemberByEmail> implements Unbinder {
  /**
   * Held so unbind can remove the submit listener after the target's btnSubmit field is nulled.
   */
  private View btnSubmitView;

/**
 * The close view is not a field on the target, so this is its only reference here.
 */
private View btnCloseView;

protected T target;

  @UiThread
  public InviteMemberByEmail_ViewBinding(T target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.pop_inv_mem_btn_submit, "field 'btnSubmit' and method 'btnSumbitClicked'");
    target.btnSubmit = Utils.castView(view, R.id.pop_inv_mem_btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSumbitClicked();
      }
    });
    target.flName = Utils.findRequiredViewAsType(source, R.id.pop_inv_mem_fl_name, "field 'flName'", FloatLabel.class);
    target.flEmail = Utils.findRequiredViewAsType(source, R.id.pop_inv_mem_fl_email, "field 'flEmail'", FloatLabel.class);
    target.tvSuccess = Utils.findRequiredViewAsType(source, R.id.pop_inv_mem_tv_success, "field 'tvSuccess'", TextView.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.pop_inv_mem_pgb_loader, "field 'pgbLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.pop_inv_mem_close, "method 'btnCloseClicked'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSubmit = null;
    target.flName = null;
    target.flEmail = null;
    target.tvSuccess = null;
    target.pgbLoader = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;

    this.target = null;
  }
}
