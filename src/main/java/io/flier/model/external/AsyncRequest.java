package io.flier.model.external;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.app.Environment;
import io.flier.div.DateHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Caller;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AsyncRequest
{
    private static final String PORT = "443";
    private static final String HOST = "api.service.example";
    /**
     * Marker returned from doInBackground when the result is delivered by another path.
     * onPostExecute skips the callback for it.
     */
    private static final String IGNORE_RETURN_RESULT = "ignore.return.return.result";
    private static final String HMAC_ALGO = "HmacSHA256";

    private static final String TAG = AsyncRequest.class.getName();

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public enum HTTPTYPE
    {
        /**
         * MULTIFORM_OKHTTP_PUT has the raw value "PUT", so a signed header for it signs the method
         * as PUT.
         */
        GET("GET"), PUT("PUT"), PATCH("PATCH"), DELETE("DELETE"), POST("POST"), MULTIFORM_OKHTTP_PUT("PUT");

        private String typeStr;

        HTTPTYPE(final String type)
        {
            typeStr = type;
        }

        public String getRawValue()
        {
            return typeStr;
        }
    }


    public static final String MULTIPART_CONTENT_TYPE = "contentType";
    public static final String MULTIPART_FILEPATH = "filePath";
    public static final String MULTIPART_FILENAME = "fileName";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Realizes a network call and notifies the caller when the request has completed.
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     * @param type        - Type of request
     * @param params      - Request parameters
     * @param id          - Id used in conjunction with callback to notify the user
     */
    public static synchronized void call(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type,
                                         final JsonObject params, int id)
    {
        // Each call builds a new task, because an AsyncTask instance can run only once.
        WebserviceCaller task = new WebserviceCaller(caller, createRequestURL(apiPath), type, false, id);
        task.execute(params);
    }

    /**
     * Realizes a  call to a custom Url and notifies the caller when the request has completed.
     *
     * @param caller      - Caller that will be notified on completion
     * @param customUrl   - Custom Request URL
     * @param type        - Type of request
     * @param params      - Request parameters
     * @param id          - Id used in conjunction with callback to notify the user
     */
    public static synchronized void callCustom(final Caller caller, final String customUrl, final HTTPTYPE type,
                                               final JsonObject params, int id)
    {
        WebserviceCaller task = new WebserviceCaller(caller, customUrl, type, false, id);
        task.execute(params);
    }

    /**
     * Realizes a secure call to a custom Url and notifies the caller when the request has completed.
     * <p>
     * A call realises a secure REST call with the access and MAC tokens (provided by the user model)
     * as well as a parameter object (Json)
     *
     * @param caller      - Caller that will be notified on completion
     * @param customUrl   - Custom Request URL
     * @param type        - Type of request
     * @param params      - Request parameters
     * @param id          - Id used in conjunction with callback to notify the user
     */
    public static synchronized void uploadCustomUrl(final Caller caller, @NonNull final String customUrl, final HTTPTYPE type,
                                                    final JsonObject params, int id)
    {
        WebserviceCaller task = new WebserviceCaller(caller, customUrl, type, true, id);
        task.execute(params);
    }

    /**
     * Realizes a secure network call and notifies the caller when the request has completed.
     * <p>
     * A call realises a secure REST call with the access and MAC tokens (provided by the user model)
     * as well as a parameter object (Json)
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     * @param type        - Type of request
     * @param params      - Request parameters
     * @param id          - Id used in conjunction with callback to notify the user
     */
    public static synchronized void callSecure(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type,
                                               final JsonObject params, int id)
    {
        WebserviceCaller task = new WebserviceCaller(caller, createRequestURL(apiPath), type, true, id);
        task.execute(params);
    }

    /**
     * Prepares a secure network call which is run by executing the returned holder.
     * The holder can enable etags, which are used for GET requests only.
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     * @param params      - Request parameters
     */
    public static AsyncRequestHolder createSecure(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type,
                                                  final JsonObject params)
    {
        // The notify tag starts at 0. Set it with AsyncRequestHolder.setTag.
        return new AsyncRequestHolder(new WebserviceCaller(caller, createRequestURL(apiPath), type, true, 0), params);
    }

    /**
     * Prepares a secure network call without parameters which is run by executing the returned holder.
     * The holder can enable etags, which are used for GET requests only.
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     */
    public static AsyncRequestHolder createSecure(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type)
    {
        return createSecure(caller, apiPath, type, null);
    }

    /**
     * Prepares a network call which is run by executing the returned holder.
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     * @param params      - Request parameters
     */
    public static AsyncRequestHolder createCall(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type,
                                                  final JsonObject params)
    {
        return new AsyncRequestHolder(new WebserviceCaller(caller, createRequestURL(apiPath), type, false, 0), params);
    }

    /**
     * Prepares a network call without parameters which is run by executing the returned holder.
     *
     * @param caller      - Caller that will be notified on completion
     * @param apiPath     - Request URL path (e.g. "/dashboard")
     */
    public static AsyncRequestHolder createCall(final Caller caller, @NonNull final String apiPath, final HTTPTYPE type)
    {
        return createCall(caller, apiPath, type, null);
    }


    /**
     * Creates a secure URL from the given URL parameter.
     * @param apiURL - Raw API URL
     * @return - Secure URL
     */
    @NonNull
    private static String createRequestURL(@NonNull final String apiURL)
    {
        // Adds a missing leading slash, so "dashboard" and "/dashboard" both yield
        // Environment.API_URL followed by "/dashboard".
        if (apiURL.startsWith("/"))
            return Environment.API_URL + apiURL;
        else
            return Environment.API_URL + "/" + apiURL;
    }

    /**
     * Builds a valid 'Authorization' header MAC string to be used for a HMAC protected request.
     *
     * @param accToken  - Access token
     * @param timeStamp - Timestamp of the request
     * @param nonce     - Nonce string
     * @param signed    - Signature
     *
     * @return - (String) MAC Header content
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    private static String createAuthHeader(final String accToken, final String timeStamp, final String nonce, @NonNull final String signed) throws UnsupportedEncodingException
    {
        final byte[] data = signed.getBytes("UTF-8");
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. The replace
        // below removes them so the header stays on one line.
        final String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        final String full =
                "MAC id=\"" + accToken + "\", ts=\"" + timeStamp + "\", nonce=\"" + nonce + "\", mac=\"" +
                        base64 + "\"";

        return full.replace("\n", "");
    }

    /**
     * Builds a valid HMAC signed string given all request components.
     *
     * @param values - Components to sign, joined by newlines
     * @param secret - Signing key
     *
     * @return - (Nullable) HMAC signed string of a request
     */
    @Nullable
    public static String createSigned(@NonNull final String[] values, @NonNull final String secret)
    {
        String dat = "";
        // values must hold at least one element, because an empty array fails on values[length -
        // 1]. Example: {"a","b","c"} signs "a\nb\nc" with no trailing newline.
        for (int i = 0; i < values.length - 1; i++)
        {
            dat += values[i] + "\n";
        }
        dat += values[values.length - 1];

        // The result may be null, so callers must check it before use.
        return HMAC.hmacDigest(dat, secret, HMAC_ALGO);
    }

    /**
     * Creates a nonce required by the API authentication sequence.
     *
     * @return - Random numeric nonce.
     */
    @NonNull
    private static String createNonce()
    {
        // 64 random bits as an unsigned decimal, from 0 to 18446744073709551615, so its length
        // varies from 1 to 20 digits.
        return new BigInteger(64, NONCE_RANDOM).toString();
    }

    /**
     * Generates an 'Authorization' header string, performing the entire HMAC sequence
     * and returning the result, whilst returning either an empty or fully filled string.
     */
    private static String generateAuthHeader(@Nullable final Caller caller, @NonNull final HTTPTYPE type, @NonNull final String requestUrl)
    {
        // Any missing piece (no caller, no tokens, null signature) returns "". The request is then
        // still sent with an empty Authorization header.
        if (caller != null)
        {
            String macToken = caller.getMacToken();
            String accToken = caller.getAccessToken();

            if (macToken != null && accToken != null)
            {
                // Start creating MAC auth parameter
                String timeStamp = "" + DateHelper.GetUTCstamp();
                String nonce = createNonce();

                // Remove port information for valid signing
                String deliveredUrl = requestUrl.replace(":" + PORT, "");

                // The signed order is timestamp, nonce, method, URL without port, host, port. The
                // header carries only the timestamp and nonce, so those must be the same values
                // signed here.
                String[] values = new String[]{timeStamp, nonce, type.getRawValue(), deliveredUrl, HOST, PORT};

                // Signing process
                String dat = createSigned(values, macToken);
                if (dat != null)
                    try
                    {
                        return createAuthHeader(accToken, timeStamp, nonce, dat);
                    } catch (final UnsupportedEncodingException ignore) { /* Will not happen*/ }
            }
        }
        return "";
    }

    /**
     * Performs a request in the background, optionally signed with a MAC header.
     */
    private static class WebserviceCaller extends AsyncTask<JsonObject, Void, String>
    {
        private boolean useSecure;
        @NonNull
        private OkHttpClient client;
        private String RequestURL;
        private HTTPTYPE type;
        private Caller caller;
        private int notifyTag;
        private ApiResponseStatus status;
        // This request's own code: the status constant is shared with requests that finish meanwhile.
        private int statusCode;
        /**
         * Takes effect only on secure GET requests.
         */
        private boolean useEtag = false;

        public WebserviceCaller(@Nullable final Caller caller, final String requestURL, final HTTPTYPE type, boolean useSecure, int notifyTag)
        {
            this.client = new OkHttpClient();
            this.caller = caller;
            this.RequestURL = requestURL;
            this.type = type;
            this.useSecure = useSecure;
            this.notifyTag = notifyTag;
        }

        public void setUseEtag(boolean use)
        {
            useEtag = use;
        }

        public void setNotifyTag(int tag)
        {
            this.notifyTag = tag;
        }

        public Caller getCaller()
        {
            return caller;
        }

        @NonNull
        @Override
        protected String doInBackground(@NonNull final JsonObject... jsonData)
        {
            RequestBody body;

            // Without params an empty JSON body is built. GET ignores it, while the other methods
            // send it.
            if (jsonData.length > 0 && jsonData[0] != null)
            {
                body = RequestBody.create(JSON, jsonData[0].toString());
            }
            else
            {
                // Use empty body
                body = RequestBody.create(JSON, "");
            }

            Request.Builder builder = new Request.Builder();
            builder.url(RequestURL);

            String auth;
            if (useSecure)
            {
                auth = generateAuthHeader(caller, type, RequestURL);
                builder.addHeader("Authorization", auth);

                // Etags apply only to secure GET requests. This path needs a caller with a context
                // reference.
                if (useEtag && type == HTTPTYPE.GET)
                {
                    String etag = ETags.getInstance().getEtagForUrl(caller.getContext().get(), RequestURL);
                    if (!etag.isEmpty())
                    {
                        // FORCE_NETWORK sends the conditional request to the server instead of
                        // answering from a local cache, so a 304 can come back.
                        builder.cacheControl(CacheControl.FORCE_NETWORK);

                        builder.addHeader("If-None-Match", etag);
                    }
                }

            }
            // Status is reset to SUCCESS for each request. Because it is a shared enum constant,
            // its code and message keep values from earlier requests until they are overwritten.
            status = ApiResponseStatus.SUCCESS;
            try
            {
                Response response;

                Request request = null;
                switch (type)
                {
                    case GET:
                        request = builder.build();
                        break;
                    case PUT:
                        request = builder.put(body).build();
                        break;
                    case PATCH:
                        request = builder.patch(body).build();
                        break;
                    case POST:
                        request = builder.post(body).build();
                        break;
                    case DELETE:
                        request = builder.delete(body).build();
                        break;
                    case MULTIFORM_OKHTTP_PUT:
                        // Without params this case falls through to default and reports failure.
                        if (jsonData.length > 0 && jsonData[0] != null)
                        {
                            final String filePath = jsonData[0].get(MULTIPART_FILEPATH).getAsString();
                            final String fileName = jsonData[0].get(MULTIPART_FILENAME).getAsString();
                            final String fileMimeType = jsonData[0].get(MULTIPART_CONTENT_TYPE).getAsString();
                            final String uploadResult = multiPartFormByOKHTTP(client, caller, RequestURL, filePath, fileName, fileMimeType);
                            if (!IGNORE_RETURN_RESULT.equals(uploadResult))
                                status = ApiResponseStatus.FAILURE;
                            return uploadResult;
                        }
                    default:
                        Log.e("Error in Request", "Request wasn't form and null");
                        status = ApiResponseStatus.FAILURE;
                        return "{\"result\": \"failed to perform request\"}";
                }

                if (request != null)
                {
                    // Make it  a Synchronize call since we are already in a secondary thread
                    response = client.newCall(request).execute();
                    // string() reads the whole body into memory. The body can be consumed only
                    // once, then it is closed.
                    String result = response.body().string();
                    response.body().close();

                    status.setStatusCode(statusCode = response.code());
                    // A missing Reason-Phrase header keeps the previous message, since
                    // setStatusMsg ignores null.
                    status.setStatusMsg(response.header("Reason-Phrase"));

                    // On 304 the stored etag is still current. It is replaced only by a fresh etag
                    // from a full response.
                    if (useEtag && type == HTTPTYPE.GET && !status.isNotModified())
                    {
                        String etagNew = response.header("Etag", "");
                        if (!etagNew.isEmpty())
                        {
                            ETags.getInstance().setEtag(getCaller().getContext().get(), RequestURL, etagNew);
                        }
                    }

                    // Outside the success range: take the error message from the body.
                    if (status.getStatusCode() < 199 || status.getStatusCode() > 299)
                    {
                        // Only bodies mentioning "error" are parsed. If such a body is not a JSON
                        // object, the parse throws and the catch below reports FAILURE.
                        // error_description takes precedence over error.
                        if (result.contains("error"))
                        {
                            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                            if (json.has("error_description"))
                            {
                                status.setStatusMsg(json.get("error_description").getAsString());
                            }
                            else if (json.has("error"))
                            {
                                status.setStatusMsg(json.get("error").getAsString());
                            }
                        }
                    }
                    return result;
                }
                else
                {
                    status = ApiResponseStatus.FAILURE;
                    return "{\"result\": \"failed to perform request\"}";
                }

            } catch (final Exception e1)
            {
                // Any exception, whether from the network or from parsing, ends as FAILURE with a
                // fixed JSON result.
                Log.e("Error in Request", "" + e1.getMessage());
                status = ApiResponseStatus.FAILURE;
                return "{\"result\": \"failed to perform request\"}";
            }
        }

        @Override
        protected void onPostExecute(@Nullable final String s)
        {
            // The ignore marker means the upload path reports its result through its own
            // callbacks.
            if (s == null || !s.equals(IGNORE_RETURN_RESULT))
            {
                if (caller != null)
                {
                    // The callback runs only while the caller's context reference is still alive.
                    // Otherwise the result is dropped.
                    if (caller.getCallback() != null && caller.getContext() != null && caller.getContext().get() != null)
                    {
                        if (statusCode != 0)
                            status.setStatusCode(statusCode);
                        // checkReturnStatus sees the status before the 304 adjustment below.
                        caller.checkReturnStatus(status);

                        // An empty body on a successful GET is reported to the callback as 304
                        // (not modified).
                        if ((s == null || s.isEmpty()) && status == ApiResponseStatus.SUCCESS && type == HTTPTYPE.GET)
                            status.setStatusCode(304);
                        caller.getCallback().AsyncRequestDone((s == null) ? "" : s, status, notifyTag);
                    }
                }
            }
        }
    }

    /**
     * Uploads a file with an asynchronous OkHttp PUT request.
     * The result is delivered to the caller; on a successful enqueue the ignore marker is returned.
     *
     * @param urlTo         to attach the data to.
     * @param filepath      of the file to upload.
     * @param fileName      of the file being uploaded.
     * @param mimeType      of the file.
     * @param client        (OK)HTTPClient to utilise.
     * @param caller        which is responsible for this request and may want to handle the result
     *                      as necessary.
     */
    @SuppressWarnings("SameParameterValue")
    public static String multiPartFormByOKHTTP(@NonNull final OkHttpClient client, final Caller caller,
                                               @NonNull final String urlTo,
                                               @NonNull final String filepath,
                                               @NonNull final String fileName,
                                               @NonNull final String mimeType)
    {
        // Returned if building or enqueuing the request throws.
        String returnResult = "{\"result\": \"failed to perform multipart request\"}";

        try
        {
            final Request request =
                    new Request.Builder()
                            .url(urlTo)
                            .addHeader("Content-Type", mimeType)
                            .put(RequestBody.create(null, new File(filepath)))
                            .build();

            // enqueue returns immediately. onFailure and onResponse run on OkHttp's background
            // threads, so finish is called off the main thread.
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(final Call call, final IOException e)
                {
                    handleError();
                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onResponse(final Call call, final okhttp3.Response response) throws IOException
                {
                    // A non-2xx response closes the body and is reported through handleError, like
                    // a network failure.
                    if (!response.isSuccessful())
                    {
                        response.body().close();
                        handleError();
                    }
                    else
                    {
                        final ApiResponseStatus status = ApiResponseStatus.SUCCESS;
                        status.setStatusCode(response.code());
                        status.setStatusMsg(response.header("Reason-Phrase"));

                        if (caller != null)
                        {
                            if (caller.getCallback() != null && caller.getContext() != null && caller.getContext().get() != null)
                            {
                                // The notify tag is always 0 for uploads.
                                caller.finish(response.body().string(), status, 0);
                            }
                        }
                        response.close();
                    }
                }

                /**
                 * Reports an upload failure to the caller.
                 */
                public void handleError()
                {
                    final ApiResponseStatus status = ApiResponseStatus.FAILURE;
                    // Every upload failure is reported as 400, whatever the real cause or response
                    // code.
                    status.setStatusCode(400);
                    status.setStatusMsg("Multipart Form OKHTTP Upload Error");

                    if (caller != null)
                    {
                        if (caller.getCallback() != null && caller.getContext() != null && caller.getContext().get() != null)
                            caller.finish("{\"result\": \"" + status.getStatusMsg() + "\"}", status, 0);
                    }
                }
            });

            // Reached only when enqueue did not throw. The marker tells onPostExecute to skip its
            // callback, since the result arrives through the callbacks above.
            returnResult = IGNORE_RETURN_RESULT;
        } catch (final Exception e)
        {
            // Failure result is returned below
            Log.e(TAG, "" + e.getMessage());
        }

        return returnResult;
    }

    public static class AsyncRequestHolder
    {
        private WebserviceCaller webserviceCaller;
        /**
         * Copied to the task only in execute, so setUseEtag may be called in any order before it.
         */
        private boolean useEtag = false;
        @Nullable
        private JsonObject params;

        AsyncRequestHolder(WebserviceCaller caller, @Nullable JsonObject params)
        {
            this.webserviceCaller = caller;
            this.params = params;
        }

        public AsyncRequestHolder setUseEtag(boolean use)
        {
            useEtag = use;
            return this;
        }

        public AsyncRequestHolder setTag(int tag)
        {
            if (webserviceCaller != null)
                webserviceCaller.setNotifyTag(tag);
            return this;
        }

        /**
         * Sets the callback on the Caller object itself, so every request holding the same caller
         * sees the new callback. Unlike setTag, this needs a non-null task.
         */
        public AsyncRequestHolder setCallback(OnAsyncRequestDone callback)
        {
            if (webserviceCaller.getCaller() != null)
                webserviceCaller.getCaller().setCallback(callback);
            return this;
        }

        public void execute()
        {
            if (webserviceCaller != null)
            {
                webserviceCaller.setUseEtag(useEtag);
                // As with any AsyncTask, the task can run only once. A second execute throws
                // IllegalStateException.
                webserviceCaller.execute(params);
            }

        }
    }
}
