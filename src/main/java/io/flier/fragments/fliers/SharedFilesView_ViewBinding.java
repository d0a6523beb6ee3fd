/*
 * Wires a SharedFilesView to the views in its inflated layout and later releases them. The
 * constructor looks up the header text, icon, title and description labels, and loader inside
 * source, and stores them in the target's fields. It then attaches click listeners that forward
 * taps on the icon, back, save and delete views to the matching target methods. Each clickable
 * view is also kept in its own field so unbind can detach its listener. unbind must come after the
 * constructor and may run only once.
 */
package io.flier.fragments.fliers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;

public class SharedFilesView_ViewBinding<T extends SharedFilesView> implements Unbinder {
  protected T target;

  private View view2131624692;

  private View view2131624688;

  private View view2131624690;

  private View view2131624691;

  @UiThread
  public SharedFilesView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the quoted field or method when the id is missing
    // from source, so a layout that drops one of these ids breaks at binding time rather than on
    // first use.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.frag_sharedfiles_tv_header, "field 'tvHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frag_sharedfiles_iv_icon, "field 'ivIcon' and method 'iconClicked'");
    // The icon is both a field and a click target, so the one found view is cast for the field and
    // also receives the listener.
    target.ivIcon = Utils.castView(view, R.id.frag_sharedfiles_iv_icon, "field 'ivIcon'", CircularImageView.class);
    view2131624692 = view;
    // DebouncingOnClickListener ignores repeated taps that arrive in quick succession, so one tap
    // triggers iconClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iconClicked();
      }
    });
    target.flTitle = Utils.findRequiredViewAsType(source, R.id.frag_sharedfiles_title, "field 'flTitle'", FloatLabel.class);
    target.flDesc = Utils.findRequiredViewAsType(source, R.id.frag_sharedfiles_desc, "field 'flDesc'", FloatLabel.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.frag_sharedfiles_loader, "field 'loader'", Pulse.class);
    view = Utils.findRequiredView(source, R.id.frag_sharedfiles_back, "method 'backClicked'");
    view2131624688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_sharedfiles_save, "method 'saveClicked'");
    view2131624690 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_sharedfiles_delete, "method 'deleteClicked'");
    view2131624691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeader = null;
    target.ivIcon = null;
    target.flTitle = null;
    target.flDesc = null;
    target.loader = null;

    // Clearing each listener, not only the field, stops these views from keeping the target
    // reachable through the anonymous listeners.
    view2131624692.setOnClickListener(null);
    view2131624692 = null;
    view2131624688.setOnClickListener(null);
    view2131624688 = null;
    view2131624690.setOnClickListener(null);
    view2131624690 = null;
    view2131624691.setOnClickListener(null);
    view2131624691 = null;

    this.target = null;
  }
}
