/*
 * Fills the webView and loadingPulse fields of ViewFile from the given source view, failing if
 * either view is missing or of the wrong type. It also routes clicks on the close image to
 * closeClicked through a debouncing listener. unbind reverses all of this: it nulls both fields
 * and removes the close listener, and it can run only once.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.Pulse;

public class ViewFile_ViewBinding<T extends ViewFile> implements Unbinder {
  protected T target;

  private View view2131624433;

  @UiThread
  public ViewFile_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.act_view_file_webview, "field 'webView'", WebView.class);
    target.loadingPulse = Utils.findRequiredViewAsType(source, R.id.act_view_file_pulse, "field 'loadingPulse'", Pulse.class);
    view = Utils.findRequiredView(source, R.id.act_view_file_iv_close, "method 'closeClicked'");
    view2131624433 = view;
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
    // Throws on a second call, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loadingPulse = null;

    view2131624433.setOnClickListener(null);
    view2131624433 = null;

  }
}
