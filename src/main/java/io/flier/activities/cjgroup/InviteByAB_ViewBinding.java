/*
 * Connects an InviteByAB to views under a source view: the search EditText and the RecyclerView
 * become its fields, and the add image and left and right buttons get debouncing click listeners
 * that call addClicked, leftClicked and rightClicked. Those three clickable views are kept in
 * fields so that unbind can detach their listeners. unbind clears everything it set and may run
 * only once.
 */
package io.flier.activities.cjgroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class InviteByAB_ViewBinding<T extends InviteByAB> implements Unbinder {

    protected T target;

    private View addImageView;
    private View rightButtonView;
    private View leftButtonView;

    @UiThread
    public InviteByAB_ViewBinding(final T target, View source) {
        this.target = target;
        // Each lookup fails if the id is missing or the view has the wrong type; the quoted text
        // names the field in that failure.
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invab_et_search, "field 'etSearch'",
                EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.act_cregroup_invab_recyclerview, "field 'recyclerView'",
                RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.act_cregroup_invab_iv_add, "method 'addClicked'");
        addImageView = view;
        // DebouncingOnClickListener drops repeated taps that arrive before the current click has
        // been handled, so a fast double tap calls addClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_cregroup_invab_btn_left, "method 'leftClicked'");
        leftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.leftClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.act_cregroup_invab_btn_right, "method 'rightClicked'");
        rightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.rightClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // After a completed unbind, target is null, so a repeated call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etSearch = null;
        target.recyclerView = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the target.
        addImageView.setOnClickListener(null);
        addImageView = null;
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;

        this.target = null;
    }
}
