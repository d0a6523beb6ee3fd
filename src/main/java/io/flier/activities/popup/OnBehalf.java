/*
 * Popup that lists the organizations a connection shares and returns the one the user taps.
 * onCreate decodes the connection from a JSON string extra and throws MissingResourceException
 * when that extra is absent. It then sizes the outer and inner containers from the list length and
 * the screen height, and fills a RecyclerView through OnBehalfAdapter. A tap returns the chosen
 * organization as a Parcelable under RETURN_TAG_SELECTED_GROUP with RESULT_OK and finishes. The
 * close button finishes with RESULT_CANCELED.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.OnBehalfAdapter;
import io.flier.adapters.RecyclerItemClickListener;
import io.flier.div.GsonHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.pojo.Connection;

import java.util.MissingResourceException;

/**
 * Popup Activity to choose group to start conversation on behalf of
 */
public class OnBehalf extends Activity {

    // Variables
    private OnBehalfAdapter adapter;
    /**
     * Set from the intent in onCreate; the item click listener still checks it for null before
     * reading the list.
     */
    @Nullable private Connection referringConnection = null;

    //Tags
    public final static String TAG_BUNDLE_REFERRING_CONNECTION = "io.flier.referring.connection";
    /**
     * Result extra key. The value stored under it is cast to Parcelable, so the list elements must
     * implement it.
     */
    public final static String RETURN_TAG_SELECTED_GROUP = "io.flier.selected.shared.group";

    //Views
    @BindView(R.id.pop_onbehalf_recv_contentlist)
    RecyclerView recView;
    @BindView(R.id.pop_onbehalf_container)
    RelativeLayout rlContainer;
    @BindView(R.id.pop_onbehalf_inner_container)
    RelativeLayout rlInnerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getAttributes().gravity = Gravity.TOP;
        setContentView(R.layout.popup_refer_on_behalf);
        ButterKnife.bind(this);

        // get Connection from sent Intent
        if (getIntent().hasExtra(TAG_BUNDLE_REFERRING_CONNECTION)){
            String objInJson = getIntent().getStringExtra(TAG_BUNDLE_REFERRING_CONNECTION);
            // The extra is JSON text rather than a Parcelable, and it is parsed with the Gson
            // built by GsonHelper.
            referringConnection = GsonHelper.generateProperGson().create().fromJson(objInJson, Connection.class);
        } else {
            throw new MissingResourceException("Missing referring Connection", OnBehalf.class.getName(),"TAG_BUNDLE_REFERRING_CONNECTION");
        }

        // dynamically set view heights
        int height = ScreenHelper.getScreenHeight(getApplication());
        int rowHeight = ScreenHelper.intToDp(90, this);
        // Height grows by one intToDp(90) row per shared organization, plus intToDp(165) for the
        // rest. With 3 organizations this is 3×intToDp(90) + intToDp(165).
        int calculatedHeight = referringConnection.getSharedOrganizations().size() * rowHeight
                + ScreenHelper.intToDp(165, this);

        // set container height
        RelativeLayout.LayoutParams containerLPS = (RelativeLayout.LayoutParams)rlContainer.getLayoutParams();
        // If the computed height comes within intToDp(15) of the screen height, it is capped at
        // the screen height minus intToDp(90).
        if (height - ScreenHelper.intToDp(15, this) < calculatedHeight)
            calculatedHeight = height - ScreenHelper.intToDp(90, this);
        containerLPS.height = calculatedHeight;
        rlContainer.setLayoutParams(containerLPS);

        // set inner container height
        RelativeLayout.LayoutParams innerContainerLPS = (RelativeLayout.LayoutParams)rlInnerContainer.getLayoutParams();
        // The inner container is kept intToDp(95) shorter than the outer one, including when the
        // outer height was capped.
        innerContainerLPS.height = calculatedHeight - ScreenHelper.intToDp(95, this);
        rlInnerContainer.setLayoutParams(innerContainerLPS);

        // adapter and recview setup
        recView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OnBehalfAdapter(this, referringConnection.getSharedOrganizations());
        recView.setAdapter(adapter);

        // item click listener
        recView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (referringConnection != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(RETURN_TAG_SELECTED_GROUP,
                                    (Parcelable) referringConnection.getSharedOrganizations().get(position));
                            setResult(RESULT_OK,returnIntent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                })
        );
        super.onCreate(savedInstanceState);
    }

    //ACTIONS
    @OnClick(R.id.pop_onbehalf_close)
    public void closeClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
