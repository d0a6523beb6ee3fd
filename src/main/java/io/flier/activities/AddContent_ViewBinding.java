/*
 * Connects AddContent to its layout. The constructor looks up the required list view and attaches
 * debounced click listeners that call viewClicked and backClicked; unbind reverses both steps.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class AddContent_ViewBinding<T extends AddContent> implements Unbinder
{
	protected T target;

	/**
	 * The two view fields keep the clicked views so that unbind can detach the listeners set on
	 * them.
	 */
	private View view2131624092;

	private View view2131624090;

	@UiThread
	public AddContent_ViewBinding(final T target, View source)
	{
		this.target = target;

		target.lvContent = Utils.findRequiredViewAsType(source, R.id.a_addcon_listview, "field 'lvContent'", ListView.class);
		View view = Utils.findRequiredView(source, R.id.a_addcon_container, "method 'viewClicked'");
		view2131624092 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.viewClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.a_addcon_iv_back, "method 'backClicked'");
		view2131624090 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.backClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// A second unbind finds target already null and throws, so each binding can be unbound
		// once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.lvContent = null;

		view2131624092.setOnClickListener(null);
		view2131624092 = null;
		view2131624090.setOnClickListener(null);
		view2131624090 = null;

		this.target = null;
	}
}
