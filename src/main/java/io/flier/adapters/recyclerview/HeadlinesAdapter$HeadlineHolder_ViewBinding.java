/*
 * Finds each row_headline view in a row's inflated layout and stores it in the matching field of a
 * HeadlinesAdapter.HeadlineHolder, then clears the same fields on unbind. The constructor fills
 * all sixteen fields at once, so the holder's views are usable only after it returns. unbind sets
 * each of them back to null and drops the held target, so calling it a second time throws
 * IllegalStateException.
 */
package io.flier.adapters.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class HeadlinesAdapter$HeadlineHolder_ViewBinding<T extends HeadlinesAdapter.HeadlineHolder> implements Unbinder {
  /**
   * Holder being bound. The constructor sets it and unbind resets it to null, and unbind uses that
   * null to detect a repeated call.
   */
  protected T target;

  @UiThread
  public HeadlinesAdapter$HeadlineHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView fails with an error naming the quoted field when the id is missing from
    // source. The two separator views are kept as plain View. The others go through
    // findRequiredViewAsType, which also casts to the given class.
    target.vDashedLine = Utils.findRequiredView(source, R.id.row_headline_dashed_line, "field 'vDashedLine'");
    target.ivTypeIcon = Utils.findRequiredViewAsType(source, R.id.row_headline_image, "field 'ivTypeIcon'", ImageView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.row_headline_tv_header, "field 'tvHeader'", TextView.class);
    target.tvReward = Utils.findRequiredViewAsType(source, R.id.row_headline_tv_reward, "field 'tvReward'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_headline_tv_date, "field 'tvDate'", TextView.class);
    target.llSmallActionContainer = Utils.findRequiredViewAsType(source, R.id.row_headline_action_container, "field 'llSmallActionContainer'", LinearLayout.class);
    target.ivSmallActionImage = Utils.findRequiredViewAsType(source, R.id.row_headline_action_image, "field 'ivSmallActionImage'", ImageView.class);
    target.tvSmallActionText = Utils.findRequiredViewAsType(source, R.id.row_headline_action_text, "field 'tvSmallActionText'", TextView.class);
    target.vLineSeperator = Utils.findRequiredView(source, R.id.row_headline_line, "field 'vLineSeperator'");
    target.tvSnippet = Utils.findRequiredViewAsType(source, R.id.row_headline_tv_snippet, "field 'tvSnippet'", TextView.class);
    target.llBigBtnContainer = Utils.findRequiredViewAsType(source, R.id.row_headline_btn_container, "field 'llBigBtnContainer'", LinearLayout.class);
    target.tvBigBtnText = Utils.findRequiredViewAsType(source, R.id.row_headline_btn_text, "field 'tvBigBtnText'", TextView.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.row_headline_loader, "field 'pgbLoader'", ProgressBar.class);
    target.rlRoundBackground = Utils.findRequiredViewAsType(source, R.id.row_headline_v_background, "field 'rlRoundBackground'", RelativeLayout.class);
    target.ivFileImg = Utils.findRequiredViewAsType(source, R.id.row_headline_file, "field 'ivFileImg'", ImageView.class);
    target.ivPersonImage = Utils.findRequiredViewAsType(source, R.id.row_headline_img_person, "field 'ivPersonImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind after the fields have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set by the constructor is nulled, so the holder no longer points at the row's
    // views.
    target.vDashedLine = null;
    target.ivTypeIcon = null;
    target.tvHeader = null;
    target.tvReward = null;
    target.tvDate = null;
    target.llSmallActionContainer = null;
    target.ivSmallActionImage = null;
    target.tvSmallActionText = null;
    target.vLineSeperator = null;
    target.tvSnippet = null;
    target.llBigBtnContainer = null;
    target.tvBigBtnText = null;
    target.pgbLoader = null;
    target.rlRoundBackground = null;
    target.ivFileImg = null;
    target.ivPersonImage = null;

    // Dropping the target marks this binding as spent, which the null check above relies on.
    this.target = null;
  }
}
