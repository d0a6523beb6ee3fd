/*
 * Connects AddFlier to its layout: finds the required name field and attaches debounced click
 * listeners that call addNew and closeClicked. unbind clears the field and removes both listeners.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class AddFlier_ViewBinding<T extends AddFlier> implements Unbinder
{
	protected T target;

	/**
	 * These view fields are kept so unbind can remove the listeners it set on the send and close
	 * views.
	 */
	private View view2131624098;

	private View view2131624093;

	@UiThread
	public AddFlier_ViewBinding(final T target, View source)
	{
		this.target = target;

		target.tvFliername = Utils.findRequiredViewAsType(source, R.id.a_add_flier_et_fliername, "field 'tvFliername'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.a_add_flier_btn_send, "method 'addNew'");
		view2131624098 = view;
		// This debouncing is separate from the one-second guard inside addNew; both apply to the
		// send button.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.addNew();
			}
		});
		view = Utils.findRequiredView(source, R.id.a_add_flier_close, "method 'closeClicked'");
		view2131624093 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.closeClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// Throws on a second unbind, since target is cleared at the end of the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvFliername = null;

		view2131624098.setOnClickListener(null);
		view2131624098 = null;
		view2131624093.setOnClickListener(null);
		view2131624093 = null;

		this.target = null;
	}
}
