/*
 * Wires the back and delete buttons of a ContentDelete layout to its backClicked and deleteClicked
 * methods through debounced listeners. It keeps both views so unbind can detach the listeners; no
 * view is written into a field of target.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class ContentDelete_ViewBinding<T extends ContentDelete> implements Unbinder {
  protected T target;

  private View backView;

  private View deleteView;

  @UiThread
  public ContentDelete_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.f_menu_content_delete_back, "method 'backClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_menu_content_delete_delete, "method 'deleteClicked'");
    deleteView = view;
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
    // A second unbind throws here, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Detaching matters because each listener captures target and would keep the fragment
    // reachable from these views.
    backView.setOnClickListener(null);
    backView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
