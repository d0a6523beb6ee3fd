/*
 * Connects DetailsView to its inflated layout. The constructor looks up each view by id into the
 * fragment's fields and wires the back and save buttons to backClicked and saveClicked, and unbind
 * undoes all of it. The two button views are kept in fields so that unbind can remove their
 * listeners.
 */
package io.flier.fragments.fliers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;

public class DetailsView_ViewBinding<T extends DetailsView> implements Unbinder {
  /**
   * Holds the fragment until unbind. A null value marks bindings that have already been cleared.
   */
  protected T target;

  private View view2131624590;

  private View view2131624589;

  @UiThread
  public DetailsView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when a view with that id is missing or has another type, and
    // its message names the field. A mismatch with the layout therefore fails at binding time
    // rather than at first use.
    target.rlFLabelsContainer = Utils.findRequiredViewAsType(source, R.id.frag_details_flabels_container, "field 'rlFLabelsContainer'", RelativeLayout.class);
    target.flTitle = Utils.findRequiredViewAsType(source, R.id.frag_details_title, "field 'flTitle'", FloatLabel.class);
    target.flWorksfor = Utils.findRequiredViewAsType(source, R.id.frag_details_worksfor, "field 'flWorksfor'", FloatLabel.class);
    target.flStreet = Utils.findRequiredViewAsType(source, R.id.frag_details_street, "field 'flStreet'", FloatLabel.class);
    target.flZipcode = Utils.findRequiredViewAsType(source, R.id.frag_details_zipcode, "field 'flZipcode'", FloatLabel.class);
    target.flCity = Utils.findRequiredViewAsType(source, R.id.frag_details_city, "field 'flCity'", FloatLabel.class);
    target.flState = Utils.findRequiredViewAsType(source, R.id.frag_details_state, "field 'flState'", FloatLabel.class);
    target.spnCountries = Utils.findRequiredViewAsType(source, R.id.frag_details_countries, "field 'spnCountries'", Spinner.class);
    target.flEmail = Utils.findRequiredViewAsType(source, R.id.frag_details_email, "field 'flEmail'", FloatLabel.class);
    target.flWebsite = Utils.findRequiredViewAsType(source, R.id.frag_details_web, "field 'flWebsite'", FloatLabel.class);
    target.flMobile = Utils.findRequiredViewAsType(source, R.id.frag_details_mobile, "field 'flMobile'", FloatLabel.class);
    target.flOffice = Utils.findRequiredViewAsType(source, R.id.frag_details_office, "field 'flOffice'", FloatLabel.class);
    target.flKeywords = Utils.findRequiredViewAsType(source, R.id.frag_details_keywords, "field 'flKeywords'", FloatLabel.class);
    target.flFewwords = Utils.findRequiredViewAsType(source, R.id.frag_details_fewwords, "field 'flFewwords'", FloatLabel.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.frag_details_loader, "field 'loader'", Pulse.class);
    view = Utils.findRequiredView(source, R.id.frag_details_back, "method 'backClicked'");
    view2131624590 = view;
    // DebouncingOnClickListener drops clicks that follow another one too quickly, so rapid repeat
    // taps do not each reach the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_details_save, "method 'saveClicked'");
    view2131624589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  /**
   * Clears every bound field and both button listeners so the fragment stops referring to the old
   * views. A second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlFLabelsContainer = null;
    target.flTitle = null;
    target.flWorksfor = null;
    target.flStreet = null;
    target.flZipcode = null;
    target.flCity = null;
    target.flState = null;
    target.spnCountries = null;
    target.flEmail = null;
    target.flWebsite = null;
    target.flMobile = null;
    target.flOffice = null;
    target.flKeywords = null;
    target.flFewwords = null;
    target.loader = null;

    view2131624590.setOnClickListener(null);
    view2131624590 = null;
    view2131624589.setOnClickListener(null);
    view2131624589 = null;

    this.target = null;
  }
}
