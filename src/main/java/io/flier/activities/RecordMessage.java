/*
 * Records one voice message into a fixed WAV file on external storage, plays it back, and returns
 * the file's URI to the calling activity. A single action image moves through READY, RECORDING,
 * STOPPED and PLAYING via micImageClicked. Each switchTo method updates the image, the labels and
 * currentState together. While recording, a one-second Timer counts down sixty seconds on the UI
 * thread through the shared count and isTimerStopped fields. Storage permission is needed before
 * setupRecorder picks the output path, and microphone permission before the first state change.
 * The send button finishes with RESULT_OK and the URI; reset returns to READY, or cancels when
 * already there.
 */
package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.flierapp.R;
import io.flier.imported.CircleProgressView;
import io.flier.imported.visualizer.AudioRecordingHandler;
import io.flier.imported.visualizer.AudioRecordingThread;
import io.flier.imported.visualizer.VisualizerView;
import io.flier.imported.visualizer.renderer.BarGraphRenderer;
import io.flier.layout.Marsbar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class that handles audio recording and playback for the given filename, which will save
 * under Environment.getExternalStorageDirectory()
 */
public class RecordMessage extends Activity {

    /**
     * Filled by ButterKnife.bind in onCreate; the other views are looked up by hand below.
     */
    @BindView(R.id.a_recmsg_tv_cancel) TextView tvCancelButton;
    @BindView(R.id.a_recmsg_header) TextView tvHeader;
    @BindView(R.id.a_recmsg_tv_info) TextView tvInfo;

    private CircleProgressView cProgress;
    private VisualizerView vvWave;
    private TextView tvCounter;
    private LinearLayout btnSend;
    private LinearLayout btnReset;
    private LinearLayout rlButtonContainer;
    private ImageView ivAction;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the storage request from the
     * microphone request.
     */
    private final static int TAG_PERMISSION_REQUEST_EXTERNAL_STORAGE = 13;
    private final static int TAG_PERMISSION_REQUEST_MICROPHONE = 14;
    /**
     * Key under which the returned Intent carries the recording's file URI as a string.
     */
    public final static String RETURN_BUNDE_TAG_FILE_URI_STRING="io.flier.recordmessage.uri.file";

    /**
     * An optional caller extra; when it is present and not empty, the header reads "Notify "
     * followed by it.
     */
    public final static String EXTRA_NOTIFY_NAME = "io.flier.recordmsg.notifyname"; // String to replace
    // default heading
    public final static String EXTRA_ABOUT_NAME = "io.flier.record.msg.aboutname"; // String to replace
    // info string

    public enum RecordState {
        READY,
        RECORDING,
        STOPPED,
        PLAYING
    }

    /**
     * Non-null only while a recording is being played; it is released whenever the state leaves
     * PLAYING or resets.
     */
    private MediaPlayer player;
    @NonNull
    private RecordState currentState = RecordState.READY;
    /**
     * Non-null only between startRecording and the next switchToStopped.
     */
    @Nullable private AudioRecordingThread recordingThread;
    /**
     * Stays null until setupRecorder runs with storage permission; setupRecorder also uses it as
     * the flag that setup has already happened.
     */
    @Nullable private String outputFile = null;

    /**
     * Seconds elapsed in the current countdown; it is reset to 0 only in switchToReady.
     */
    private int count = 0;
    private Timer timer;

    /**
     * Gates the timer ticks: the Timer keeps firing, but the counter advances only while this is
     * false.
     */
    private boolean isTimerStopped = false;



    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.act_record_msg);

        // Must follow setContentView, because binding looks up the views of the layout just set.
        ButterKnife.bind(this);

        tvCounter = (TextView) findViewById(R.id.a_recmsg_tv_counter);

        cProgress = (CircleProgressView) findViewById(R.id.a_recmsg_cprogress);
        // The circle is given a fixed blue through a parsed hex color.
        cProgress.setColor(Color.parseColor("#1B6697"));

        vvWave = (VisualizerView) findViewById(R.id.a_recmsg_visualizer);



        ivAction = (ImageView) findViewById(R.id.a_recmsg_iv_action);
        ivAction.setOnClickListener(OCLActions);

        btnSend = (LinearLayout) findViewById(R.id.a_recmsg_ll_send);
        btnSend.setOnClickListener(OCLAttach);

        btnReset = (LinearLayout) findViewById(R.id.a_recmsg_ll_reset);
        btnReset.setOnClickListener(OCLReset);

        rlButtonContainer  = (LinearLayout) findViewById(R.id.a_recmsg_container_btns);


        // Without storage permission, setup waits until onRequestPermissionsResult reports a
        // grant.
        if( initCheck() ) {
            setupRecorder();
        }

        // Default texts are set first; caller extras then replace them only when present and not
        // empty.
        tvHeader.setText("Record a voice message.");
        tvInfo.setText("You can provide additional information about the lead in a voice message.");

        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_NOTIFY_NAME)) { // notify heading string update
                String n = getIntent().getStringExtra(EXTRA_NOTIFY_NAME);
                if (n != null && !n.isEmpty()) {
                    this.tvHeader.setText("Notify " + n);
                }
            }
            if (getIntent().hasExtra(EXTRA_ABOUT_NAME)) { // info string update
                String n = getIntent().getStringExtra(EXTRA_ABOUT_NAME);
                if (n != null && !n.isEmpty()) {
                    this.tvInfo.setText("You can provide additional information about " + n + " in a voice message.");
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends a recording or playback still running, as the stop button does.
        switchToStopped();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false only when both write and read storage permissions are missing. In that case it
     * asks for both together, and the answer comes back in onRequestPermissionsResult under the
     * storage request code.
     */
    public boolean initCheck() { // returns true if permission ok

        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission( this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            int permissionCheckWR = ContextCompat.checkSelfPermission( this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE );

            if ( permissionCheckWR == PackageManager.PERMISSION_DENIED ) {
                ActivityCompat.requestPermissions( this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        TAG_PERMISSION_REQUEST_EXTERNAL_STORAGE );
            }

            return false;
        }
        else {
            return true;
        }
    }

    public void setupRecorder(){
        // The null check lets repeated calls (from onCreate and from a permission grant) run setup
        // once, so the visualizer never gets a second renderer.
        if(outputFile == null ) {
            // Every recording goes to the same file, so a new recording replaces the previous one.
            outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ReferralRecording.wav";

            switchToReady();
            setupVisualizer();
        }
    }

    private void setupVisualizer() {

        Paint paint = new Paint();
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb( 255, 28, 111, 158 ));

        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3, paint, false);
        vvWave.addRenderer(barGraphRendererBottom);
    }
    //********************************************************************
    //******************************RECORDING*****************************
    //********************************************************************

    private void startRecording() {
        // The recording thread writes to outputFile and reports back from its own thread, which is
        // why each UI update is posted with runOnUiThread.
        recordingThread = new AudioRecordingThread( outputFile, new AudioRecordingHandler() {
            @Override
            public void onFftDataCapture(final byte[] bytes) {

                runOnUiThread(new Runnable() {// runs on UI thread to update the UI
                    //and keep the actual recording on a seperate thread
                    @Override
                    public void run() {
                        if (vvWave != null) {
                            vvWave.updateVisualizerFFT(bytes);
                        }
                    }
                });
            }

            // Nothing happens on success; the state already moved to STOPPED when the user stopped
            // recording.
            @Override
            public void onRecordSuccess() {
            }

            // Both error callbacks end in STOPPED, which shows the play image and the send/reset
            // buttons just as a manual stop does.
            @Override
            public void onRecordingError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchToStopped();
                    }
                });
            }

            @Override
            public void onRecordSaveError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchToStopped();
                    }
                });
            }
        });
        recordingThread.start();
    }

    // Moves to the next state depending on the current one
    public void micImageClicked() {
        switch( currentState ) {
            case READY: {
                switchToRecoding();
                break;
            }
            case RECORDING: {
                switchToStopped();
                break;
            }
            case STOPPED: {
                switchToPlaying();
                break;
            }
            case PLAYING: {
                switchToStopped();
                break;
            }
        }
    }

    /**
     * Restores the full one-minute display and a zero progress circle, and releases any player so
     * a fresh recording can start.
     */
    public void switchToReady() {
        tvCounter.setText("01 : 00");
        cProgress.setValue(0);
        count = 0;
        if (player != null) {
            player.release();
            player = null;
        }
        currentState = RecordState.READY;
        ivAction.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_record_mic));
        tvCancelButton.setText("Cancel");
    }

    /**
     * The thread and timer start before the UI changes. The send/reset container is hidden so the
     * file cannot be returned or discarded while it is being written.
     */
    public void switchToRecoding() {
        startRecording();
        startTimer();
        vvWave.setVisibility(View.VISIBLE);
        ivAction.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_record_stop));
        currentState = RecordState.RECORDING;
        rlButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Setting the flag first freezes the countdown at its current value, and stopRecording is
     * asked to end the recording thread.
     */
    public void switchToStopped() {
        isTimerStopped = true;
        vvWave.setVisibility(View.INVISIBLE);
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
        // stop any running playback
        if (player != null) {
            player.release();
            player = null;
        }
        currentState = RecordState.STOPPED;
        ivAction.setImageDrawable( ContextCompat.getDrawable(this, R.drawable.ic_record_play) );
        tvCancelButton.setText("Reset");

        rlButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new player for outputFile each time. No completion listener is set, so the state
     * stays PLAYING after the audio ends until the next tap.
     */
    public void switchToPlaying() {
        player = new MediaPlayer();
        try {
            player.setDataSource( outputFile );
            player.prepare();
            player.start();
            ivAction.setImageDrawable( ContextCompat.getDrawable( this, R.drawable.ic_record_stop ) );
            currentState = RecordState.PLAYING;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any of the caught exceptions leaves currentState unchanged before it reaches PLAYING.
        // That unchanged value triggers the release and the error message here.
        if (currentState != RecordState.PLAYING) {
            player.release();
            player = null;
            Marsbar.showError(this, "Couldn't play the recording.");
        }
    }

    /**
     * Sets up timer on activity and starts it
     */
    public void startTimer() {
        // The Timer is created and scheduled only once, ticking every second after a one-second
        // delay. Later calls only clear the stop flag, so the same schedule resumes counting.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerT, 1000, 1000);
        }

        isTimerStopped = false;
    }

    @NonNull private View.OnClickListener OCLActions = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap does nothing further until storage permission exists. If the microphone is
            // then missing, it is requested, and a grant replays this tap through micImageClicked.
            if( RecordMessage.this.initCheck() ) {
                if (ContextCompat.checkSelfPermission(RecordMessage.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions( RecordMessage.this, new String[]{Manifest.permission.RECORD_AUDIO}, TAG_PERMISSION_REQUEST_MICROPHONE);
                } else {
                    RecordMessage.this.micImageClicked();
                }
            }
        }
    };

    @Nullable private View.OnClickListener OCLAttach = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // return the recorded file's URI if it can be read
            File f = new File( outputFile );
            // In READY (nothing recorded yet, or the recording was discarded by Reset), or if the
            // file is missing or unreadable, the tap does nothing and the activity stays open.
            if( currentState != RecordState.READY && f.exists() && f.canRead() ) {

                Uri uriMessage = Uri.fromFile( f );

                Intent returnIntent = new Intent();
                returnIntent.putExtra( RETURN_BUNDE_TAG_FILE_URI_STRING, uriMessage.toString() );
                setResult( Activity.RESULT_OK, returnIntent );
                finish();
            }
        }
    };

    @NonNull private View.OnClickListener OCLReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In READY, the reset button acts as Cancel: it sets RESULT_CANCELED and closes
            // through the back-press path. In any other state, it discards the recording view and
            // returns to READY.
            if( currentState == RecordState.READY ) {
                setResult( Activity.RESULT_CANCELED );
                RecordMessage.this.onBackPressed();

            } else {
                // we have something new to record
                RecordMessage.this.switchToReady();
            }
        }
    };

    /**
     * Updates counter on UI
     */
    @NonNull private TimerTask timerT = new TimerTask() {

        // Runs on the Timer's own thread, so it only posts the runner to the UI thread, where the
        // views and count are changed.
        @Override
        public void run() {
            runOnUiThread(runner);
        }
    };

    /**
     * Runs on the UI to update counter
     */
    @NonNull private Runnable runner = new Runnable() {
        @Override
        public void run() {
            // Example: count 1 shows "00 : 59". Count 50 shows "00 : 10". Count 51 takes the
            // zero-padded branch and shows "00 : 09". Count 60 shows "00 : 00" and sets the flag,
            // so later ticks change nothing.
            if (!isTimerStopped) {
                count += 1;
                if(count == 60 ){
                    isTimerStopped = true;
                }
                if(count > 50){
                    tvCounter.setText("00 : 0" + (60-count) );
                }
                else{
                    tvCounter.setText("00 : " + (60-count) );
                }
                // Scales 60 ticks onto the 0 to 100 progress range. Count 30 gives 50, and count
                // 60 gives 100.
                if((int)(count * 1.6666666666666667) <= 100) {
                    cProgress.setValue((int) (count * 1.6666666666666667));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case TAG_PERMISSION_REQUEST_EXTERNAL_STORAGE: {
                // A grant finishes the setup that onCreate skipped. A denial, or an empty result
                // array, shows a lasting snackbar whose OK action has an empty handler.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    setupRecorder();
                }
                else {
                    Snackbar mySnackbar = Snackbar.make( findViewById( android.R.id.content ), "Flier can't record a message without access to your storage.", Snackbar.LENGTH_INDEFINITE ).setAction( "OK", new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {

                        }
                    } );

                    Marsbar.customize( mySnackbar, RecordMessage.this, R.color.flier_btn_red, R.color.white, R.color.flier_blue ).show();
                }
                break;
            }
            case TAG_PERMISSION_REQUEST_MICROPHONE: {
                // A microphone grant continues the tap that raised the request by moving to the
                // next state.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    micImageClicked();
                }
                else {
                    Snackbar mySnackbar = Snackbar.make( findViewById( android.R.id.content ), "Flier can't record sound without microphone access.", Snackbar.LENGTH_INDEFINITE ).setAction( "OK", new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {

                        }
                    } );

                    Marsbar.customize( mySnackbar, RecordMessage.this, R.color.flier_btn_red, R.color.white, R.color.flier_blue ).show();
                }
                break;
            }

        }
    }
}
