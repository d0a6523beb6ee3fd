/*
 * Attaches the web view, the no-flier container and the loading pulse from an inflated layout to a
 * SingleConnectionWebView, and unbind later clears them so the target stops holding those views.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.Pulse;

public class SingleConnectionWebView_ViewBinding<T extends SingleConnectionWebView> implements Unbinder {
  protected T target;

  @UiThread
  public SingleConnectionWebView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType looks the id up under source and casts it; if the view is absent or
    // of another type it throws, and the quoted text names the field in that message.
    target.wvFlierPresentation = Utils.findRequiredViewAsType(source, R.id.frag_single_con_webview_webview, "field 'wvFlierPresentation'", WebView.class);
    target.rlConnectionNoFlier = Utils.findRequiredViewAsType(source, R.id.frag_single_con_webview_noflier_container, "field 'rlConnectionNoFlier'", RelativeLayout.class);
    target.loadingPulse = Utils.findRequiredViewAsType(source, R.id.frag_single_con_webview_pulse, "field 'loadingPulse'", Pulse.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because target was nulled by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wvFlierPresentation = null;
    target.rlConnectionNoFlier = null;
    target.loadingPulse = null;

    this.target = null;
  }
}
