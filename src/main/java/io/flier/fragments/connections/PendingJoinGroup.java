/*
 * Lists the pending join requests for a group held in StoreAdminJoinSpecificGroupRequest, and
 * shows an empty layout when there are none. The fragment observes and loads the store in onCreate
 * and stops observing in onDestroy. onCreateView builds the adapter from the requests held at that
 * moment, and each store update passes the new list to the adapter and rechecks the empty state.
 */
package io.flier.fragments.connections;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.adapters.recyclerview.PendingJoinGroupAdapter;
import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;
import io.flier.model.stores.StoreAdminJoinSpecificGroupRequest;

import java.util.Observable;
import java.util.Observer;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class PendingJoinGroup extends Fragment implements Observer {

    /**
     * Null until onCreateView, so update checks it before use.
     */
    private PendingJoinGroupAdapter mAdapter;

	@BindView(R.id.frag_pjg_list_rcv) RecyclerView recyclerView;
	@BindView(R.id.frag_pjg_list_emptylayout) EmptyLayout emptyLayout;


    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreAdminJoinSpecificGroupRequest.getInstance().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreAdminJoinSpecificGroupRequest.getInstance().addObserverToStore(this).loadStore(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_pending_join_group_list, container, false);
            ButterKnife.bind(this, rlContainer);

        // Uses the layout manager from the org.solovyev library instead of the support library
        // one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PendingJoinGroupAdapter(getContext(), StoreAdminJoinSpecificGroupRequest.getInstance()
                        .getPendingJoinGroupRequests());
        recyclerView.setAdapter(mAdapter);

        // Needs emptyLayout bound, so it must come after ButterKnife.bind.
        checkForEmptyLayout();

        return rlContainer;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (StoreAdminJoinSpecificGroupRequest.getInstance().wasMe(data)) {
            if (mAdapter != null) mAdapter.setJoinGroupRequests(StoreAdminJoinSpecificGroupRequest.getInstance()
                    .getPendingJoinGroupRequests());

			// A store update can arrive before the view is bound, when emptyLayout is still null.
			if (emptyLayout != null) checkForEmptyLayout();
        }
    }

	public void checkForEmptyLayout() {

		// Reads the count straight from the store rather than from the adapter.
		if (StoreAdminJoinSpecificGroupRequest.getInstance().getPendingJoinGroupRequests().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.INVISIBLE);
		}
	}
}
