/*
 * Wires a YoutubeView to the views in its inflated layout and later releases them. The constructor
 * stores the WebView, icon, description label and loader found inside source in the target's
 * fields. It then attaches click listeners that forward taps on the search, save, back and delete
 * views to the matching target methods. Each clicked view is kept in its own field so unbind can
 * detach its listener. unbind may run only once.
 */
package io.flier.fragments.fliers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;

public class YoutubeView_ViewBinding<T extends YoutubeView> implements Unbinder {
  protected T target;

  private View view2131624745;

  private View view2131624741;

  private View view2131624739;

  private View view2131624742;

  @UiThread
  public YoutubeView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the quoted field or method when the id is absent
    // from source or the view has another type, so a mismatch shows up at binding time.
    target.wvVideo = Utils.findRequiredViewAsType(source, R.id.frag_youtube_wv_movie, "field 'wvVideo'", WebView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.frag_youtube_iv_icon, "field 'ivIcon'", CircularImageView.class);
    target.flDesc = Utils.findRequiredViewAsType(source, R.id.frag_youtube_desc, "field 'flDesc'", FloatLabel.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.frag_youtube_loader, "field 'loader'", Pulse.class);
    // The search, save, back and delete views have no field on the target; they are looked up only
    // to receive listeners.
    view = Utils.findRequiredView(source, R.id.frag_youtube_btn_search, "method 'searchClicked'");
    view2131624745 = view;
    // DebouncingOnClickListener ignores repeated taps that arrive in quick succession, so a double
    // tap on save does not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_youtube_save, "method 'saveClicked'");
    view2131624741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_youtube_back, "method 'backClicked'");
    view2131624739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_youtube_delete, "method 'deleteClicked'");
    view2131624742 = view;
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

    target.wvVideo = null;
    target.ivIcon = null;
    target.flDesc = null;
    target.loader = null;

    // Clearing each listener, not only the field, stops these views from keeping the target
    // reachable through the anonymous listeners.
    view2131624745.setOnClickListener(null);
    view2131624745 = null;
    view2131624741.setOnClickListener(null);
    view2131624741 = null;
    view2131624739.setOnClickListener(null);
    view2131624739 = null;
    view2131624742.setOnClickListener(null);
    view2131624742 = null;

    this.target = null;
  }
}
