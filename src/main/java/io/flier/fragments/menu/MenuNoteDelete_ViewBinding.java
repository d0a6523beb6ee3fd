/*
 * Wires two click targets in a view hierarchy to a MenuNoteDelete: the back view calls backClicked
 * and the delete view calls logoutClicked, each through a debouncing listener. The constructor
 * looks up both views and attaches the listeners. unbind detaches them and drops every held
 * reference, and it may run only once per binding.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class MenuNoteDelete_ViewBinding<T extends MenuNoteDelete> implements Unbinder {
  protected T target;

  private View view2131493132;

  private View view2131493131;

  @UiThread
  public MenuNoteDelete_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source lacks this id, so the layout must contain both views.
    view = Utils.findRequiredView(source, R.id.f_con_note_delete_back, "method 'backClicked'");
    view2131493132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_con_note_delete_delete, "method 'logoutClicked'");
    view2131493131 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because target was nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131493132.setOnClickListener(null);
    view2131493132 = null;
    view2131493131.setOnClickListener(null);
    view2131493131 = null;

    this.target = null;
  }
}
