/*
 * Binds the five views of a reaction row to the holder's fields. The constructor finds each view
 * by id in the source view and casts it to its expected type, including the rounded avatar image.
 * unbind nulls every field and the target, so a second call throws.
 */
package io.flier.adapters.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.flier.flierapp.R;

public class ReactionAdapter$ReactionHolder_ViewBinding<T extends ReactionAdapter.ReactionHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ReactionAdapter$ReactionHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivHeart = Utils.findRequiredViewAsType(source, R.id.row_reaction_heart, "field 'ivHeart'", ImageView.class);
    // The avatar must be a RoundedImageView in the layout, or the typed lookup fails with an error
    // naming ivPersonImg.
    target.ivPersonImg = Utils.findRequiredViewAsType(source, R.id.row_reaction_iv_person_img, "field 'ivPersonImg'", RoundedImageView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.row_reaction_tv_header, "field 'tvHeader'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.row_reaction_message, "field 'tvMessage'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_reaction_tv_date, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivHeart = null;
    target.ivPersonImg = null;
    target.tvHeader = null;
    target.tvMessage = null;
    target.tvDate = null;

    this.target = null;
  }
}
