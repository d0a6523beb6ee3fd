/*
 * Connects EventsArchive's annotated fields and click handlers to views in the inflated layout,
 * and undoes that on unbind. The constructor finds each required view by id, assigns it to the
 * fragment, and attaches debouncing listeners that call createEventClicked and
 * emptyLayoutButtonClicked. unbind clears the fragment's fields, detaches both listeners and drops
 * the target, so a second call throws.
 */
package io.flier.fragments.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

public class EventsArchive_ViewBinding<T extends EventsArchive> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners.
   */
  private View createEventView;

  private View emptyLayoutButtonView;

  @UiThread
  public EventsArchive_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout.
    target.rvEventList = Utils.findRequiredViewAsType(source, R.id.frag_events_event_list, "field 'rvEventList'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_events_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
    // The create view serves both as the tvCreate field and as a click target, so it is looked up
    // once and cast afterwards.
    view = Utils.findRequiredView(source, R.id.frag_events_tv_create, "field 'tvCreate' and method 'createEventClicked'");
    target.tvCreate = Utils.castView(view, R.id.frag_events_tv_create, "field 'tvCreate'", TextView.class);
    createEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createEventClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_layout_button, "method 'emptyLayoutButtonClicked'");
    emptyLayoutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.emptyLayoutButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvEventList = null;
    target.emptyLayout = null;
    target.tvCreate = null;

    createEventView.setOnClickListener(null);
    createEventView = null;
    emptyLayoutButtonView.setOnClickListener(null);
    emptyLayoutButtonView = null;

    this.target = null;
  }
}
