/*
 * Binds SingleConnectionHolder's view fields to views in the source layout and wires each
 * clickable view to one of its handler methods. Every clickable view is also kept in a field here
 * so that unbind can detach its listener. unbind then clears the target's fields, and it may be
 * called only once.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

/**
 * Holds the activity as target until unbind.
 */
public class SingleConnectionHolder_ViewBinding<T extends SingleConnectionHolder> implements Unbinder {
  protected T target;

  /**
   * Each of these fields keeps one clickable view so unbind can remove its listener; the back,
   * edit-flier and share-history views are also set on the target itself.
   */
  private View view2131624406;

  private View view2131624411;

  private View view2131624414;

  private View view2131624408;

  private View view2131624421;

  private View view2131624425;

  private View view2131624423;

  private View view2131624427;

  private View view2131624419;

  @UiThread
  public SingleConnectionHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.act_single_con_viewpager, "field 'viewPager'", ViewPager.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.act_single_con_header, "field 'tvHeader'", TextView.class);
    target.ivDetails = Utils.findRequiredViewAsType(source, R.id.act_single_con_iv_details, "field 'ivDetails'", ImageView.class);
    target.ivFavorite = Utils.findRequiredViewAsType(source, R.id.act_single_con_iv_favorite, "field 'ivFavorite'", ImageView.class);
    // The back view is both a field and a click target, so it is looked up once, cast for the
    // field, and reused for the listener.
    View view = Utils.findRequiredView(source, R.id.act_single_con_iv_back, "field 'ivBack' and method 'backClicked'");
    target.ivBack = Utils.castView(view, R.id.act_single_con_iv_back, "field 'ivBack'", ImageView.class);
    view2131624406 = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not
    // start, for example, two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_user_edit_flier, "field 'rlEditFlier' and method 'EditFlierClicked'");
    target.rlEditFlier = Utils.castView(view, R.id.act_single_user_edit_flier, "field 'rlEditFlier'", RelativeLayout.class);
    view2131624411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.EditFlierClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_user_share_history, "field 'rlShareHistory' and method 'shareHistoryClicked'");
    target.rlShareHistory = Utils.castView(view, R.id.act_single_user_share_history, "field 'rlShareHistory'", RelativeLayout.class);
    view2131624414 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareHistoryClicked();
      }
    });
    // These views are only assigned, with no click handling.
    target.pgbLoadingFlier = Utils.findRequiredViewAsType(source, R.id.act_single_user_edit_flier_loader, "field 'pgbLoadingFlier'", ProgressBar.class);
    target.tvShareHistoryBadge = Utils.findRequiredViewAsType(source, R.id.act_single_user_tv_share_history_badge, "field 'tvShareHistoryBadge'", TextView.class);
    target.llBottomBarCon = Utils.findRequiredViewAsType(source, R.id.act_single_con_bottombar, "field 'llBottomBarCon'", LinearLayout.class);
    target.llBottomBarUser = Utils.findRequiredViewAsType(source, R.id.act_single_user_bottombar, "field 'llBottomBarUser'", LinearLayout.class);
    target.youtubeContainer = Utils.findRequiredViewAsType(source, R.id.frag_single_con_webview_youtube_container, "field 'youtubeContainer'", FrameLayout.class);
    // Close, details, favorite, message, introduce and send-flier are click-only and have no field
    // on the target. All are wired whatever mode the activity is in.
    view = Utils.findRequiredView(source, R.id.act_single_con_iv_close, "method 'closeClicked'");
    view2131624408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_con_details, "method 'detailsClicked'");
    view2131624421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.detailsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_con_favorite, "method 'favoriteClicked'");
    view2131624425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favoriteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_con_message_con, "method 'messageConnectionClicked'");
    view2131624423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageConnectionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_con_introduce_con, "method 'introduce'");
    view2131624427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.introduce();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_single_user_introduce, "method 'SendUserFlierClicked'");
    view2131624419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SendUserFlierClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws rather than dereferencing the already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from referring to its views after unbinding.
    target.viewPager = null;
    target.tvHeader = null;
    target.ivDetails = null;
    target.ivFavorite = null;
    target.ivBack = null;
    target.rlEditFlier = null;
    target.rlShareHistory = null;
    target.pgbLoadingFlier = null;
    target.tvShareHistoryBadge = null;
    target.llBottomBarCon = null;
    target.llBottomBarUser = null;
    target.youtubeContainer = null;

    // Removing each listener breaks the view's reference back to the target.
    view2131624406.setOnClickListener(null);
    view2131624406 = null;
    view2131624411.setOnClickListener(null);
    view2131624411 = null;
    view2131624414.setOnClickListener(null);
    view2131624414 = null;
    view2131624408.setOnClickListener(null);
    view2131624408 = null;
    view2131624421.setOnClickListener(null);
    view2131624421 = null;
    view2131624425.setOnClickListener(null);
    view2131624425 = null;
    view2131624423.setOnClickListener(null);
    view2131624423 = null;
    view2131624427.setOnClickListener(null);
    view2131624427 = null;
    view2131624419.setOnClickListener(null);
    view2131624419 = null;

    this.target = null;
  }
}
