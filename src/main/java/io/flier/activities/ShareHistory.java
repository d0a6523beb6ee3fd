/*
 * Lists the leads recorded for one flier, in a full-size window anchored to the top of the screen.
 * The flier arrives as a Parcelable extra and is handed to the shared StorePostsForFlier
 * singleton, which the list adapter reads from directly. The activity observes that store. Its
 * first load, a swipe refresh or a scroll to the last fully shown row makes the store fetch, and
 * update then refreshes the list and hides both progress indicators. Tapping a row serialises that
 * post to JSON and opens SelectedShareHistory. onDestroy clears the store for this activity and
 * stops observing it.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.RecyclerItemClickListener;
import io.flier.adapters.recyclerview.ShareHistoryAdapter;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;
import io.flier.model.domains.Flier;
import io.flier.model.stores.StorePostsForFlier;

import java.util.Observable;
import java.util.Observer;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class ShareHistory extends Activity implements Observer {
    /**
     * The intent extra key under which the caller must put a Parcelable Flier.
     */
    public static final String EXTRA_PARSING_FLIER = "io.flier.share.history.parsing.flier";
    @BindView(R.id.act_share_history_emptylayout) EmptyLayout emptyLayout;
    @BindView(R.id.act_share_history_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.act_share_history_loader) ProgressBar pgbLoader;
    @BindView(R.id.act_share_history_swipelayout) SwipeRefreshLayout sRefreshLayout;
    @BindView(R.id.act_share_history_tv_header) TextView tvHeader;

    private ShareHistoryAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The store is a process-wide singleton. Without clearing it for this activity and removing
     * the observer, it would keep notifying and referencing a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StorePostsForFlier.getInstance().clear(this);
        StorePostsForFlier.getInstance().deleteObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the top, then setLayout after setContentView stretches it to match
        // the parent in both directions.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);
        setContentView(R.layout.act_share_history);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);

        // If the extra is missing or null, the header keeps its layout text, and the store keeps
        // whatever flier it held before.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_PARSING_FLIER)) {
            Flier mFlier = getIntent().getParcelableExtra(EXTRA_PARSING_FLIER);
            if (mFlier != null) {
                StorePostsForFlier.getInstance().setFlier(mFlier);
                // For a group flier, the header names both the flier and its owner, for example
                // "Leads for Summer Sale (Team A)". Otherwise it shows a fixed text.
                if (mFlier.isGroupFlier()) {
                    tvHeader.setText("Leads for " + mFlier.getName() + " (" + mFlier.getOwnedBy().getName() + ")");
                }
                else {
                    tvHeader.setText("Leads for your flier");
                }
            }
        }

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ShareHistoryAdapter(this, StorePostsForFlier.getInstance());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent selectedShareHistory = new Intent(ShareHistory.this, SelectedShareHistory.class);
                // The row position indexes the store's list directly, so the adapter must show the
                // store's items in the same order. The post travels to SelectedShareHistory as a
                // JSON string produced by GsonHelper.
                selectedShareHistory.putExtra("io.flier.selected.sharehistory.post", GsonHelper.get().toJson(
                    StorePostsForFlier.getInstance().getPostsForFlier().get(position)));
                startActivity(selectedShareHistory);
            }
        }));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // The condition fires when the last item is fully visible. For example, with 20
                // items it fires when position 19 is fully shown. With an empty adapter, 0 - 1
                // equals the -1 that RecyclerView reports when no item is fully visible, so
                // hasNext alone decides whether a fetch starts.
                if (mAdapter != null && (mAdapter.getItemCount() - 1 == linearLayoutManager.findLastCompletelyVisibleItemPosition())) {
                    if (StorePostsForFlier.getInstance().getPostsForFlier().hasNext())
                        StorePostsForFlier.getInstance().getPostsForFlier().getNext(ShareHistory.this);
                }
            }
        });
        sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The store reloads from scratch. The spinner stops in update once the store
                // reports back.
                StorePostsForFlier.getInstance().reloadStore(ShareHistory.this);
            }
        });
        sRefreshLayout.setColorSchemeResources(R.color.flier_btn_green, R.color.flier_btn_red,
            R.color.flier_btn_green, R.color.flier_btn_red);
        emptyLayout.bind(recyclerView, mAdapter);
        // The activity is registered as an observer before loading starts, so the result of the
        // first load is not missed. The loader shown next stays visible until update hides it.
        StorePostsForFlier.getInstance().addObserverToStore(this).loadStore(this);
        pgbLoader.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.act_share_history_iv_close)
    public void closeClicked() {
        ShareHistory.this.finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications that the store recognises through wasMe trigger a refresh. Any other
        // notification leaves the list, the loader and the spinner as they are.
        if (StorePostsForFlier.getInstance().wasMe(data)) {
            mAdapter.notifyDataSetChanged();
            pgbLoader.setVisibility(View.INVISIBLE);
            sRefreshLayout.setRefreshing(false);
        }
    }
}
