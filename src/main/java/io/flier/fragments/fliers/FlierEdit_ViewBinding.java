/*
 * Binds views from an inflated layout into the fields of a FlierEdit and wires six click handlers
 * to its methods, and unbind undoes all of it. The constructor looks each view up by resource id
 * through the Utils helpers. The quoted description names the field or method, so the error raised
 * when a required view is missing can point to it. Views that carry a click handler are also kept
 * in private fields, so unbind can detach their listeners. unbind may run only once per binding,
 * because a second call finds target null and throws.
 */
package io.flier.fragments.fliers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import io.flier.flierapp.R;
import io.flier.imported.SegmentedGroup;

/**
 * The type parameter lets the same binding serve FlierEdit and any subclass of it.
 */
public class FlierEdit_ViewBinding<T extends FlierEdit> implements Unbinder {
  /**
   * Holds the bound object until unbind; null means the bindings have already been cleared.
   */
  protected T target;

  /**
   * This and the next five view fields exist only so unbind can remove the click listener that was
   * set on each view.
   */
  private View editView;

  private View menuView;

  private View closeColorPickerView;

  private View previewView;

  private View backView;

  private View selectColorView;

  @UiThread
  public FlierEdit_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recView = Utils.findRequiredViewAsType(source, R.id.f_flier_contentlist, "field 'recView'", RecyclerView.class);
    target.sGroup = Utils.findRequiredViewAsType(source, R.id.frag_flier_segmentcontrol, "field 'sGroup'", SegmentedGroup.class);
    target.rlFlierColor = Utils.findRequiredViewAsType(source, R.id.f_flier_rl_flier_color, "field 'rlFlierColor'", RelativeLayout.class);
    target.rlFlierCon = Utils.findRequiredViewAsType(source, R.id.f_flier_container, "field 'rlFlierCon'", RelativeLayout.class);
    target.wvPreview = Utils.findRequiredViewAsType(source, R.id.f_flier_wv_preview, "field 'wvPreview'", WebView.class);
    // The view is fetched untyped and then cast, because it both fills a field and receives a
    // listener, so the one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.f_flier_segment_edit, "field 'rbEdit' and method 'setEdit'");
    target.rbEdit = Utils.castView(view, R.id.f_flier_segment_edit, "field 'rbEdit'", RadioButton.class);
    editView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled on
    // the main thread, so setEdit runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEdit();
      }
    });
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.f_flier_pgb_loader, "field 'pgbLoader'", ProgressBar.class);
    target.youtubeContainer = Utils.findRequiredViewAsType(source, R.id.f_flier_youtube_container, "field 'youtubeContainer'", FrameLayout.class);
    target.rlTopBar = Utils.findRequiredViewAsType(source, R.id.f_flier_topbar, "field 'rlTopBar'", RelativeLayout.class);
    target.rlWebViewContainer = Utils.findRequiredViewAsType(source, R.id.f_flier_webview_container, "field 'rlWebViewContainer'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.f_flier_webview_swipelayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.f_flier_iv_menu, "field 'ivMenu' and method 'presentMenu'");
    target.ivMenu = Utils.castView(view, R.id.f_flier_iv_menu, "field 'ivMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.presentMenu();
      }
    });
    target.vOverlay = Utils.findRequiredView(source, R.id.f_flier_ll_colorpicker_overlay, "field 'vOverlay'");
    view = Utils.findRequiredView(source, R.id.f_flier_iv_close_colorpicker, "field 'ivCloseColorPicker' and method 'closeColorPickerClicked'");
    target.ivCloseColorPicker = Utils.castView(view, R.id.f_flier_iv_close_colorpicker, "field 'ivCloseColorPicker'", ImageView.class);
    closeColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeColorPickerClicked();
      }
    });
    target.llColorPicker = Utils.findRequiredViewAsType(source, R.id.f_flier_ll_colorpicker_container, "field 'llColorPicker'", LinearLayout.class);
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.f_flier_colorpicker, "field 'colorPicker'", ColorPicker.class);
    target.svBar = Utils.findRequiredViewAsType(source, R.id.f_flier_svbar, "field 'svBar'", SVBar.class);
    // Only a handler is bound here, with no field, so the view is stored but never cast.
    view = Utils.findRequiredView(source, R.id.f_flier_segment_preview, "method 'setPreview'");
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPreview();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_flier_iv_back, "method 'backCLicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_flier_colorpicker_btn_select, "method 'colorWasSelected'");
    selectColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.colorWasSelected();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // The local copy is checked and used in place of the field until the very end, when the field
    // itself is cleared.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field leaves target holding no references into the view hierarchy it was
    // bound to.
    target.recView = null;
    target.sGroup = null;
    target.rlFlierColor = null;
    target.rlFlierCon = null;
    target.wvPreview = null;
    target.rbEdit = null;
    target.pgbLoader = null;
    target.youtubeContainer = null;
    target.rlTopBar = null;
    target.rlWebViewContainer = null;
    target.swipeLayout = null;
    target.ivMenu = null;
    target.vOverlay = null;
    target.ivCloseColorPicker = null;
    target.llColorPicker = null;
    target.colorPicker = null;
    target.svBar = null;

    // Each listener is removed before the view reference is dropped, so these views no longer call
    // back into target after unbinding.
    editView.setOnClickListener(null);
    editView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    closeColorPickerView.setOnClickListener(null);
    closeColorPickerView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    backView.setOnClickListener(null);
    backView = null;
    selectColorView.setOnClickListener(null);
    selectColorView = null;

    // Clearing target is what makes a repeated unbind throw.
    this.target = null;
  }
}
