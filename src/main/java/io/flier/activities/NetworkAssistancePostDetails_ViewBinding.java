/*
 * Connects a NetworkAssistancePostDetails instance to the views under a given root view, and sends
 * taps on five of those views to the target's handler methods. The constructor fills the target's
 * view fields. It also keeps each clickable view in a private field so that unbind can detach its
 * listener later. The target's fields are usable only after construction. unbind can run once; a
 * second call finds target null and throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class NetworkAssistancePostDetails_ViewBinding<T extends NetworkAssistancePostDetails> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind, so a null value marks bindings as
   * already released.
   */
  protected T target;

  /**
   * This field and the four after it hold the views that get click listeners, because unbind needs
   * them to remove those listeners.
   */
  private View view2131624283;

  private View view2131624279;

  private View view2131624280;

  private View view2131624272;

  private View view2131624273;

  @UiThread
  public NetworkAssistancePostDetails_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Butter Knife's required lookup fails if the id is absent or the view has another type. The
    // quoted text names the field in that error.
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.act_post_details_et_message, "field 'etMessage'", EditText.class);
    target.etReward = Utils.findRequiredViewAsType(source, R.id.act_post_details_et_reward, "field 'etReward'", EditText.class);
    target.ivTypeIcon = Utils.findRequiredViewAsType(source, R.id.act_post_details_iv_type_icon, "field 'ivTypeIcon'", ImageView.class);
    target.tvTypeHeader = Utils.findRequiredViewAsType(source, R.id.act_post_details_tv_header, "field 'tvTypeHeader'", TextView.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.act_post_details_pgb_loader, "field 'pgbLoader'", ProgressBar.class);
    target.rvReactions = Utils.findRequiredViewAsType(source, R.id.act_post_details_recyclerview, "field 'rvReactions'", RecyclerView.class);
    target.vLine = Utils.findRequiredView(source, R.id.act_post_details_v_line, "field 'vLine'");
    // One lookup serves both the field and the click handler, so the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.act_post_details_btn_deactivate, "field 'tvDeactivate' and method 'deactivateClicked'");
    target.tvDeactivate = Utils.castView(view, R.id.act_post_details_btn_deactivate, "field 'tvDeactivate'", TextView.class);
    view2131624283 = view;
    // The debouncing listener drops a tap that closely follows another, so a double tap calls
    // deactivateClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deactivateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_post_details_iv_file, "field 'ivFilePreview' and method 'filePreviewWasClicked'");
    target.ivFilePreview = Utils.castView(view, R.id.act_post_details_iv_file, "field 'ivFilePreview'", ImageView.class);
    view2131624279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filePreviewWasClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_post_details_btn_addfile, "field 'btnAddfile' and method 'btnAddFileClicked'");
    target.btnAddfile = Utils.castView(view, R.id.act_post_details_btn_addfile, "field 'btnAddfile'", Button.class);
    view2131624280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAddFileClicked();
      }
    });
    // The back and save views set no field on the target; only their listeners are wired, and the
    // views are kept here alone.
    view = Utils.findRequiredView(source, R.id.act_post_details_iv_back, "method 'backClicked'");
    view2131624272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_post_details_iv_save, "method 'saveClicked'");
    view2131624273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etMessage = null;
    target.etReward = null;
    target.ivTypeIcon = null;
    target.tvTypeHeader = null;
    target.pgbLoader = null;
    target.rvReactions = null;
    target.vLine = null;
    target.tvDeactivate = null;
    target.ivFilePreview = null;
    target.btnAddfile = null;

    // Removing the listeners stops the views from calling methods on a target that has been
    // unbound.
    view2131624283.setOnClickListener(null);
    view2131624283 = null;
    view2131624279.setOnClickListener(null);
    view2131624279 = null;
    view2131624280.setOnClickListener(null);
    view2131624280 = null;
    view2131624272.setOnClickListener(null);
    view2131624272 = null;
    view2131624273.setOnClickListener(null);
    view2131624273 = null;

    this.target = null;
  }
}
