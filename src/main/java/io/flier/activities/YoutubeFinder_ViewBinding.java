/*
 * Binds the recView, flInput and loader fields of YoutubeFinder from a source view. It wires the
 * lookup and close buttons to searchClicked and closeClicked through debouncing listeners. Each
 * required lookup fails if the view is missing or has the wrong type. The two button views are
 * kept so that unbind can remove their listeners; unbind also nulls the three fields and the
 * target, and a second call throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;

public class YoutubeFinder_ViewBinding<T extends YoutubeFinder> implements Unbinder {
  protected T target;

  private View view2131624439;

  private View view2131624436;

  @UiThread
  public YoutubeFinder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recView = Utils.findRequiredViewAsType(source, R.id.act_youtubefinder_videolist, "field 'recView'", RecyclerView.class);
    target.flInput = Utils.findRequiredViewAsType(source, R.id.act_youtubefinder_fl_input, "field 'flInput'", FloatLabel.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.act_youtubefinder_loader, "field 'loader'", Pulse.class);
    // The local view variable is reused for both buttons, so each one is stored in its own field
    // before the variable is reassigned.
    view = Utils.findRequiredView(source, R.id.act_youtubefinder_lookup, "method 'searchClicked'");
    view2131624439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_youtubefinder_close, "method 'closeClicked'");
    view2131624436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target first makes a repeated unbind throw instead of touching views that are
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recView = null;
    target.flInput = null;
    target.loader = null;

    view2131624439.setOnClickListener(null);
    view2131624439 = null;
    view2131624436.setOnClickListener(null);
    view2131624436 = null;

  }
}
