/*
 * Binds the ten views of a share-history row to the holder's fields. These include the content row
 * and a separate loading row that live in the same layout. The constructor finds each view by id
 * and casts it to its expected type. unbind clears every field and the target, so a second call
 * throws.
 */
package io.flier.adapters.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class ShareHistoryAdapter$ShareHistoryHolder_ViewBinding<T extends ShareHistoryAdapter.ShareHistoryHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ShareHistoryAdapter$ShareHistoryHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCreator = Utils.findRequiredViewAsType(source, R.id.row_share_h_tv_creator, "field 'tvCreator'", TextView.class);
    target.tvReceiver = Utils.findRequiredViewAsType(source, R.id.row_share_h_tv_receiver, "field 'tvReceiver'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.row_share_h_tv_note, "field 'tvNote'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_share_h_date, "field 'tvDate'", TextView.class);
    target.tvOpenCount = Utils.findRequiredViewAsType(source, R.id.row_share_h_tv_opencount, "field 'tvOpenCount'", TextView.class);
    // rlOpencountHolder is fetched as a LinearLayout, not a RelativeLayout, so the layout's view
    // with this id must be a LinearLayout or the lookup fails.
    target.rlOpencountHolder = Utils.findRequiredViewAsType(source, R.id.row_share_h_opencount_rl_holder, "field 'rlOpencountHolder'", LinearLayout.class);
    target.ivType = Utils.findRequiredViewAsType(source, R.id.row_share_h_image, "field 'ivType'", ImageView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.row_share_h_tv_new, "field 'tvNew'", TextView.class);
    // Both the content row and the loading row are fetched here because the adapter switches
    // between them on the same holder.
    target.rlOrginalRow = Utils.findRequiredViewAsType(source, R.id.row_share_org_row, "field 'rlOrginalRow'", RelativeLayout.class);
    target.rlLoadingView = Utils.findRequiredViewAsType(source, R.id.row_share_loading_row, "field 'rlLoadingView'", RelativeLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCreator = null;
    target.tvReceiver = null;
    target.tvNote = null;
    target.tvDate = null;
    target.tvOpenCount = null;
    target.rlOpencountHolder = null;
    target.ivType = null;
    target.tvNew = null;
    target.rlOrginalRow = null;
    target.rlLoadingView = null;

    this.target = null;
  }
}
