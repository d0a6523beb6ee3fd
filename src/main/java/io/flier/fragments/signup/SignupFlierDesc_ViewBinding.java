/*
 * Binds SignupFlierDesc's description and keyword FloatLabel fields and routes clicks on the
 * keywords help icon to faqClicked through a debouncing listener; unbind clears the fields and the
 * listener and throws if called twice.
 */
package io.flier.fragments.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;

public class SignupFlierDesc_ViewBinding<T extends SignupFlierDesc> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach its listener.
   */
  private View faqKeywordsView;

  @UiThread
  public SignupFlierDesc_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or the view is not a FloatLabel; the quoted text names the field
    // in that error.
    target.flFewwords = Utils.findRequiredViewAsType(source, R.id.frag_signup_desc_fl_fewwords, "field 'flFewwords'", FloatLabel.class);
    target.flKeywords = Utils.findRequiredViewAsType(source, R.id.frag_signup_desc_fl_keywords, "field 'flKeywords'", FloatLabel.class);
    view = Utils.findRequiredView(source, R.id.frag_signup_desc_iv_faq_keywords, "method 'faqClicked'");
    faqKeywordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faqClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flFewwords = null;
    target.flKeywords = null;

    faqKeywordsView.setOnClickListener(null);
    faqKeywordsView = null;

    this.target = null;
  }
}
