/*
 * Connects the four view fields of an EmptyLayout to children of a source view, looked up by id.
 * Unbinding nulls those fields and drops the target. After that, a second unbind throws.
 */
package io.flier.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class EmptyLayout_ViewBinding<T extends EmptyLayout> implements Unbinder
{
    protected T target;

    @UiThread
    public EmptyLayout_ViewBinding(T target, View source)
    {
        this.target = target;

        // Each lookup is required: a missing id or a view of the wrong type makes binding throw,
        // naming the quoted field in the message.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.empty_layout_image, "field 'imageView'", ImageView.class);
        target.tvHeader = Utils.findRequiredViewAsType(source, R.id.empty_layout_header, "field 'tvHeader'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.empty_layout_message, "field 'tvMessage'", TextView.class);
        target.btnAction = Utils.findRequiredViewAsType(source, R.id.empty_layout_button, "field 'btnAction'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // The target is nulled at the end of unbind, so calling unbind again fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imageView = null;
        target.tvHeader = null;
        target.tvMessage = null;
        target.btnAction = null;

        // Clearing the reference lets the layout be released even if this binding object is kept.
        this.target = null;
    }
}
