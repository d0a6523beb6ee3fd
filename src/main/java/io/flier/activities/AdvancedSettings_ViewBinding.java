/*
 * Connects AdvancedSettings to its layout: looks up the two labels, the permission button and both
 * switches. It attaches debounced click listeners that call permsClicked, backClicked and
 * clearWasClicked. unbind nulls every bound field, removes the three listeners and clears target.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class AdvancedSettings_ViewBinding<T extends AdvancedSettings> implements Unbinder
{
	protected T target;

	/**
	 * These three fields hold the clickable views so unbind can detach their listeners.
	 */
	private View view2131624110;

	private View view2131624103;

	private View view2131624105;

	@UiThread
	public AdvancedSettings_ViewBinding(final T target, View source)
	{
		this.target = target;

		target.tvCalName = Utils.findRequiredViewAsType(source, R.id.act_adv_settings_tv_cal_name, "field 'tvCalName'", TextView.class);
		target.tvCalPermission = Utils.findRequiredViewAsType(source, R.id.act_adv_settings_tv_cal_perm, "field 'tvCalPermission'", TextView.class);
		// The permission button is looked up once and serves both as the btnCalPerm field, after a
		// checked cast to Button, and as the click target for permsClicked.
		View view = Utils.findRequiredView(source, R.id.act_adv_settings_btn_cal_perm, "field 'btnCalPerm' and method 'permsClicked'");
		target.btnCalPerm = Utils.castView(view, R.id.act_adv_settings_btn_cal_perm, "field 'btnCalPerm'", Button.class);
		view2131624110 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.permsClicked();
			}
		});
		target.aSwitch = Utils.findRequiredViewAsType(source, R.id.act_adv_settings_mute_all, "field 'aSwitch'", Switch.class);
		target.aSyncEnabled = Utils.findRequiredViewAsType(source, R.id.act_adv_settings_sync_enabled, "field 'aSyncEnabled'", Switch.class);
		view = Utils.findRequiredView(source, R.id.act_adv_settings_iv_back, "method 'backClicked'");
		view2131624103 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.backClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.act_adv_settings_clear_known_events, "method 'clearWasClicked'");
		view2131624105 = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.clearWasClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// A repeated unbind throws, because target is set to null at the end of the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvCalName = null;
		target.tvCalPermission = null;
		target.btnCalPerm = null;
		target.aSwitch = null;
		target.aSyncEnabled = null;

		// Listeners are removed through the stored views rather than the target's fields, which
		// the lines above have already set to null.
		view2131624110.setOnClickListener(null);
		view2131624110 = null;
		view2131624103.setOnClickListener(null);
		view2131624103 = null;
		view2131624105.setOnClickListener(null);
		view2131624105 = null;

		this.target = null;
	}
}
