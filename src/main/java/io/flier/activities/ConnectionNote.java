package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Pulse;
import io.flier.model.callers.Connections;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity class for editing andd deleting a note to a connection
 */
public class ConnectionNote extends Activity implements OnAsyncRequestDone {
    /**
     * Request tag sent with each call to Connections; the same value comes back as returnTag in
     * AsyncRequestDone, where it picks the branch.
     */
    private final static int TAG_EDIT_NOTE = 229;       // tag for api request
    private final static int TAG_DELETE_NOTE = 230;

    /**
     * Result keys are built from this prefix, e.g. TAG_RESULT_EDITED_NOTE is
     * "io.flier.connection.note.edited".
     */
    public static final String ID_FRAG_CONNECITON_NOTE = "io.flier.connection.note";
    /**
     * The caller must put the Connection parcelable under this key in the starting intent.
     */
    public static final String TAG_BUNDLE_SELECTED_CONNECTION = "io.flier.selected.connecion";
    public static final String TAG_RESULT_EDITED_NOTE = ID_FRAG_CONNECITON_NOTE + ".edited";
    public static final String TAG_RESULT_DELETED_NOTE = ID_FRAG_CONNECITON_NOTE + ".deleted";

    /**
     * Read from the intent in onCreate; it stays null when the extra is absent.
     */
    private Connection selectedConnection;      // connection to be managed for note
    private FloatLabel tvNote;                  // add or edit note
    private ImageView ivDelete;               // delete note
    private ImageView ivSave;                   // save or edit noe
    private TextView tvHeader;                  // add or edit note header
    private ImageView ivBack;
    private Pulse pulseLoading;                 // loading animation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_connection_note);

        // retrieve selected connection from bundle and initialize views from xml file
        selectedConnection = getIntent().getParcelableExtra(TAG_BUNDLE_SELECTED_CONNECTION);
        pulseLoading = findViewById(R.id.frag_c_note_loader);
        ivDelete = findViewById(R.id.frag_c_note_delete);
        ivDelete.setOnClickListener(OCLDelete);
        ivSave = findViewById(R.id.frag_c_note_save);
        ivSave.setOnClickListener(OCLEditNote);
        tvNote = findViewById(R.id.frag_c_note_tv_note);
        ivBack = findViewById(R.id.frag_c_note_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvHeader = findViewById(R.id.frag_c_note_tv_header);
        // set header to 'edit' if the selected connection already has a note
        if (selectedConnection != null && selectedConnection.getNote().length() > 0) {
            tvHeader.setText("Edit note");
            tvNote.getEditText().setText(selectedConnection.getNote());
        } else
            tvHeader.setText("Add note");

        super.onCreate(savedInstanceState);
    }

    // listner for deleting a note to a connection
    @NonNull
    public View.OnClickListener OCLDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty field makes the click do nothing. Otherwise the unchanged connection goes
            // back to the caller under TAG_RESULT_DELETED_NOTE, with no network request.
            if (tvNote.getEditText().getText().length() > 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(TAG_RESULT_DELETED_NOTE, selectedConnection);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    };


    // listener for editing a note to a connection
    @NonNull
    public View.OnClickListener OCLEditNote = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {

            // first close keyboard
            KeyboardHelper.closeKeyboard(ConnectionNote.this, tvNote.getEditText());

            // Without a network only a toast is shown, and the field stays enabled.
            if (Connected.isNetworkConnected(ConnectionNote.this)) {

                // start animation and disable note input field
                pulseLoading.startAnimating();
                // The field is locked while the request runs. AsyncRequestDone enables it again on
                // both success and failure.
                tvNote.setEnabled(false);

                // get typed note
                String note = tvNote.getEditText().getText().toString();

                // The save icon sends the typed note. Any other view sends an empty note instead.
                if (v.equals(ivSave)) {
                    // get temporary connection containing the edited note and the rest of the
                    // selected connection's parameters
                    Connection con = getTempConHolder(selectedConnection, note);

                    // connect to network
                    new Connections(ConnectionNote.this, ConnectionNote.this)
                            .editGeneralConnection(con, TAG_EDIT_NOTE);
                } else {
                    // get temporary connection containing empty note and the rest of the selected
                    // connection's parameters
                    Connection con = getTempConHolder(selectedConnection, "");

                    // connect to network
                    new Connections(ConnectionNote.this, ConnectionNote.this)
                            .editGeneralConnection(con, TAG_EDIT_NOTE);
                }
            } else
                Toast.makeText(ConnectionNote.this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    };








    //=================================================================================
    //
    //  M I S C   M E T H O D S
    //
    //=================================================================================

    // get temporary connection use for posting of api
    @NonNull
    public Connection getTempConHolder(@NonNull Connection currentConnection, @NonNull String note) {
        // Only id, favorite flag and note are copied, so the posted connection carries just these
        // fields. currentConnection must not be null.
        Connection tempHolder = new Connection();          // holder for finale post to api

        // set parameters needed for posting to api
        tempHolder.setId(currentConnection.getId());
        tempHolder.setFavorite(currentConnection.isFavorite());
        tempHolder.setNote(note);

        return tempHolder;
    }

    // AsyncRequest implementation
    @Override
    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {

        if (status.isOk()) {        // request succeeded
            // initialize temporary variables
            Gson gson;
            // Filled from the stored CONNECTION list on disk, so the edit can be mirrored locally.
            List<Connection> cons = new ArrayList<>();

            // if request came from the edit button or save button of this activity
            if (returnTag == TAG_EDIT_NOTE) {
                // update selected connection with new data (note)
                gson = GsonHelper.generateProperGson().create();
                // The response body must be a single Connection JSON object. It replaces
                // selectedConnection entirely.
                selectedConnection = gson.fromJson(returnedData, Connection.class);
            } else if (returnTag == TAG_DELETE_NOTE)        // if request came from delete button
                selectedConnection.setNote("");

            // get connections stored in local disk
            cons.addAll(LocalOperations.getListfromJSON(ConnectionNote.this, LocalOperations
                    .DiskLocation.CONNECTION, Connection[].class));

            // traverse all connections
            for (int i = 0; i < cons.size(); i++) {
                // if id of stored connection is equal to id of selected connection
                if (selectedConnection.getId().equals(cons.get(i).getId())) {
                    // replace stored connection with the edited connection
                    cons.set(i, selectedConnection);

                    // store edited connection list in disk
                    LocalOperations.storeListAsJSON(ConnectionNote.this, cons, LocalOperations
                            .DiskLocation.CONNECTION);
                    // Only the first stored connection with a matching id is replaced. The list is
                    // written back only when a match is found.
                    break;
                }
            }

            // return activity program back to classes that called this class and pass the data
            // 'selected connection'.
            Intent returnIntent = new Intent();
            // On success the result is always returned under TAG_RESULT_EDITED_NOTE, whichever tag
            // came back.
            returnIntent.putExtra(TAG_RESULT_EDITED_NOTE, selectedConnection);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else
            Toast.makeText(ConnectionNote.this, "Couldn't reach Flier.io", Toast.LENGTH_SHORT).show();

        // enable edit field and stop loading animation
        tvNote.setEnabled(true);
        // Runs on both outcomes, including after finish() on success.
        pulseLoading.stopAnimating();
    }
}
