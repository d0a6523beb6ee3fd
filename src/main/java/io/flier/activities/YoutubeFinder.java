/*
 * Lets the user search videos by keyword and pick one, returning its video id to the calling
 * activity. Pressing the lookup button or the keyboard's done key runs searchClicked, which asks
 * YoutubeCaller for results. The callback parses the JSON items array, keeps only entries whose
 * isVideo is true, and hands the shared data list to the adapter. Tapping a row finishes with
 * RESULT_OK and the id under RETURN_TAG_SELECTED_VIDEOID, while the close button finishes with
 * RESULT_CANCELED.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.adapters.RecyclerItemClickListener;
import io.flier.adapters.YoutubeFinderAdapter;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Pulse;
import io.flier.model.callers.YoutubeCaller;
import io.flier.model.domains.YoutubeListHolder;
import io.flier.model.external.ApiResponseStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class YoutubeFinder extends Activity {

    public static final String RETURN_TAG_SELECTED_VIDEOID = "io.flier.selected.video.id.9127348";

    @BindView(R.id.act_youtubefinder_videolist)
    RecyclerView recView;
    @BindView(R.id.act_youtubefinder_fl_input)
    FloatLabel flInput;
    @BindView(R.id.act_youtubefinder_loader)
    Pulse loader;

    @NonNull
    private ArrayList<YoutubeListHolder> data = new ArrayList<>();
    @Nullable
    private YoutubeFinderAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_youtube_finder);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);

        // The adapter is created before any search, so the list starts empty.
        mAdapter = new YoutubeFinderAdapter(YoutubeFinder.this, data);
        LinearLayoutManager mManager = new LinearLayoutManager(YoutubeFinder.this);
        recView.setLayoutManager(mManager);
        recView.setAdapter(mAdapter);
        recView.addOnItemTouchListener(new RecyclerItemClickListener(YoutubeFinder.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent returnIntent = new Intent();
                // position indexes data directly, so the adapter must show this list in the same
                // order; the chosen id goes back in the result Intent.
                returnIntent.putExtra(RETURN_TAG_SELECTED_VIDEOID, data.get(position).getVideoId());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();


            }
        }));

        flInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        flInput.getEditText().setTextSize(18);
        flInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Only the done action triggers a search; returning false leaves the editor's
                // default handling of the action in place.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    searchClicked();
                    KeyboardHelper.closeKeyboard(getApplicationContext(), flInput.getEditText());
                }
                return false;
            }
        });

        super.onCreate(savedInstanceState);

    }

    @OnClick(R.id.act_youtubefinder_lookup)
    public void searchClicked() {
        if (Connected.isNetworkConnected(this)) {
            // Empty input is ignored silently: no request is sent, no toast is shown and the
            // loader does not start.
            if (flInput.getEditText().getText().toString().length() > 0) {


                loader.startAnimating();
                // The request is built with this callback and this activity, then started by
                // getYoutubeByKeywords with the current input text and 100.
                new YoutubeCaller(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(@NonNull String returenedData, @NonNull ApiResponseStatus status, int requestTag) {

                        if (status.isOk()) {

                            JsonParser jParser = new JsonParser();
                            JsonObject jOb = (JsonObject) jParser.parse(returenedData);

                            // A response without items leaves the results currently on screen
                            // unchanged.
                            if (jOb.has("items")) {

                                Type listType = new TypeToken<List<YoutubeListHolder>>() {
                                }.getType();
                                // GsonHelper's configured Gson maps each element of items onto
                                // YoutubeListHolder, using the List type captured by the
                                // TypeToken.
                                List<YoutubeListHolder> tempData = GsonHelper.generateProperGson().create().fromJson(jOb.get("items").toString(), listType);

                                // Clearing in place, rather than replacing, keeps the same list
                                // instance that the adapter and the click handler already hold.
                                if (data == null) data = new ArrayList<>();
                                else data.clear();

                                // Non-video entries are dropped: for example, 10 items of which 3
                                // are videos leave 3 rows.
                                for (YoutubeListHolder item : tempData) {
                                    if (item.isVideo()) {
                                        data.add(item);
                                    }
                                }

                                if (mAdapter != null)
                                    mAdapter.setData(data);

                            }
                        }
                        // Runs for both ok and failed statuses, so the loader stops once a
                        // response arrives.
                        loader.stopAnimating();
                    }

                }, this).getYoutubeByKeywords(flInput.getEditText().getText().toString(), 100);
            }
        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.act_youtubefinder_close)
    public void closeClicked() {
        // RESULT_CANCELED with no Intent tells the caller that no video was chosen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
