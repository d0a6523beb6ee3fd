/*
 * Connects a MenuFlierTitle to its views. Input, info text and loader go into target's fields,
 * while the back and save views get only click listeners. Because target keeps no field for those
 * two, this object stores them so unbind can detach the listeners. unbind clears target's fields
 * and the listeners, and nulls target last, so it works only once.
 */
package io.flier.fragments.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

/**
 * Binds the input, info text and loader of MenuFlierTitle, and routes the back and save views to
 * onBackClick and saveClicked.
 */
public class MenuFlierTitle_ViewBinding<T extends MenuFlierTitle> implements Unbinder {
  protected T target;

  /**
   * Back view, and in the next field the save view; both are kept only for unbind.
   */
  private View view2131493423;

  private View view2131493426;

  @UiThread
  public MenuFlierTitle_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flInput = Utils.findRequiredViewAsType(source, R.id.f_menu_finput_fl_input, "field 'flInput'", FloatLabel.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.f_menu_finput_textinfo, "field 'tvInfo'", TextView.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.f_menu_finput_loader, "field 'pgbLoader'", ProgressBar.class);
    // A plain lookup with no cast, as only the click method is bound here.
    view = Utils.findRequiredView(source, R.id.f_menu_finput_back, "method 'onBackClick'");
    view2131493423 = view;
    // Captures target; the debouncing listener ignores quick repeated taps before calling
    // onBackClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_menu_finput_save, "method 'saveClicked'");
    view2131493426 = view;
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
    // A second call throws, since the first one ended by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flInput = null;
    target.tvInfo = null;
    target.pgbLoader = null;

    // Removing the listeners stops the views from holding the released target.
    view2131493423.setOnClickListener(null);
    view2131493423 = null;
    view2131493426.setOnClickListener(null);
    view2131493426 = null;

    this.target = null;
  }
}
