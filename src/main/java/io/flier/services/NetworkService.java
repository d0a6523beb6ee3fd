package io.flier.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import io.flier.model.local.LocalOperations;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A Service class checking for proper internet connectivity
 *
 */
public class NetworkService extends IntentService {

    private ConnectivityManager cm;

    public NetworkService() {
        super("NetworkService");
    }

    public NetworkService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        //when the service finds new connection types check if they are valid
        final String action = intent.getAction();
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Runs on the IntentService worker thread, one intent at a time. Only connectivity changes
        // and the app's own check action are handled.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals("com.flextown.CHECKNETWORK")) {
            NetworkInfo net = cm.getActiveNetworkInfo();
            if (net != null) {
                // Only WiFi is probed. For other network types the stored validity flag is left
                // unchanged.
                if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                    //the type of active network is WiFi
                    Handler h = new Handler(Looper.getMainLooper());
                    // The AsyncTask is created and executed on the main thread, where its
                    // onPostExecute is delivered.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkCheck check = new NetworkCheck();
                            check.execute("https://www.android.com");
                        }
                    });
                }
            } else {
                // No active network at all: marked invalid directly, without a probe.
                LocalOperations.setValidConnection(this.getApplicationContext(), false);
            }
        }
    }



    /**
     * A class which checks for a proper connection when triggered. As the
     * WifiManager sometimes lies and even if no-more network traffic can pass, it will return true
     * <br/>
     * The solution in Android is to flip the actual http request you wish to have satisfied against a
     * reference webpage.
     * <br/>
     * <b>Example:</b>
     * <br/>
     * If you're expecting the request <code>http://www.mydomain.example/fileshare/myfile.zip</code> to succeed,
     * flip that into <code>http://www.mydomain.example/fileshare</code> and see if <code>WiFiManager</code>
     * can access that. If it fails then "Houston, we have a problem..."
     * <br/>
     * if you are not sure of any URL replace it with <code>https://www.android.com</code>.
     * <br/>
     * This is google's supposed to be most available webpage in the world...or at least that's the claim:
     * {@link www.android.com Android main page}
     *
     */
    public class NetworkCheck extends AsyncTask<String, Void, String> {

        @NonNull
        @Override
        protected String doInBackground(@NonNull String... urlToCheck) {
            //only the first URL sent to the AsyncTask is checked
            HttpURLConnection urlConnection = null;
            URL base;

            try {
                base = new URL(urlToCheck[0]);
            } catch (MalformedURLException e) {
                //no valid URL was sent, default to valid connection
                return "true";
            }

            try {
                //declare a Http URL connection
                urlConnection = (HttpURLConnection) base.openConnection();
                // Connect and read each time out after 5000 ms, so an unresponsive network gives
                // up after about 10 s at most and reports "false".
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                // getInputStream() performs the request and follows redirects, so getURL()
                // afterwards names the host that finally answered.
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                //a redirect to another host means the connection is captured (e.g. a login portal)
                if (base.getHost().equals(urlConnection.getURL().getHost())) {
                    return "true";
                }
                return "false";
            } catch (IOException e) {
                // Any I/O failure, including timeouts and HTTP error statuses, counts as no valid
                // connection.
                return "false";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(@NonNull String string) {
            // Any result other than "true" or "false" leaves the stored flag unchanged.
            if (NetworkService.this.getApplicationContext() != null) {
                //just check for the string type return, if it is of "false"
                //set the network mode to no internet
                if (string.equals("true")) {
                    //we have a valid - set to standard mode
                    LocalOperations.setValidConnection(NetworkService.this.getApplicationContext(), true);
                } else if (string.equals("false")) {
                    //the connection is faulty!
                    LocalOperations.setValidConnection(NetworkService.this.getApplicationContext(), false);
                }
            }
        }
    }
}
