/*
 * Runs NetworkRequest objects over OkHttp and blocks the calling thread on each call. Each request
 * becomes either a GET with a query string or a POST with a form body, and its handler receives a
 * Response.Result holding a code and data. On failure, handleError calls doConnect again. Pingback
 * and order-update POSTs are first switched to GET, then the request is tried three times at the
 * same address, then three times at the backup host. The three retry counters are instance fields
 * shared by every request this executor runs, and only beforeConnect sets them back to zero.
 */
package com.garnetix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.engine.controller.SdkConfig;
import com.garnetix.utils.Logger;

public final class HttpRequestExecutor extends NetworkClient {
    /**
     * The content type is labelled with the platform default charset, which is also the charset
     * buildFormBody's getBytes uses.
     */
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=" + Charset.defaultCharset());

    private String userAgent = "GarnetixSDK - Android - Version : " + EngineController.sdkVersion;
    private OkHttpClient client;

    int httpRetryCount = 0;
    int serverRetryCount = 0;
    int pingbackRetryCount = 0;

    /**
     * The connect, write and read timeouts are 10, 20 and 30 seconds; an expired timeout reaches
     * handleError as a SocketTimeoutException.
     */
    protected HttpRequestExecutor() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Override
    protected void doConnect(NetworkRequest request) {
        // With no network the call is skipped and handleError gets a null exception, which still
        // counts against the retry limits. Each retry checks the network again.
        if (!isNetworkAvailable()) {
            handleError(request, null);
            return;
        }

        Request httpRequest = null;
        if (request.getRequestMethod().equals("GET")) {
            StringBuilder sb = buildQueryString(request);
            httpRequest = buildGetRequest(sb);
        } else {
            RequestBody body = buildFormBody(request);
            httpRequest = buildPostRequest(request, body);
        }

        try {
            okhttp3.Response response = client.newCall(httpRequest).execute();
            handleResponse(request, response);
            Logger.debug("--->");
        } catch (IOException e) {
            Logger.info(e.getMessage());
            handleError(request, e);
        }
    }

    private void deliverResult(NetworkRequest request, Response.Result result) {
        // A result is dropped when no handler is set or the request was interrupted, so an
        // interrupted request gets no callback at all.
        if (request.getResponse() != null && !request.isInterrupted()) {
            request.getResponse().onResponse(result);
        }
    }

    private void handleError(NetworkRequest request, IOException e) {
        Response.Result result;

        // 1: no network, 2: timed out, 4: other I/O failure
        if (null == e) {
            result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
        } else if (SocketTimeoutException.class.equals(e.getClass())) {
            result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
        } else {
            result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
        }


        // The first failure of a POST to pingback open or order update sets the method to GET and
        // retries. Later failures see GET and fall through to the general retries, so this branch
        // runs once per cycle even though its counter allows three.
        if ("POST".equals(request.getRequestMethod()) && (request.getRequestAddress().contains("api/pingback/open")
                || request.getRequestAddress().contains("api/pay/update_order"))) {
            if (pingbackRetryCount < 3) {
                request.setRequestMethod("GET");
                pingbackRetryCount++;
                doConnect(request);
                return;
            }
        }

        // After that come up to three more tries at the same address, then up to three at the
        // backup host. A plain request therefore makes at most seven calls before its last error
        // is delivered.
        if (httpRetryCount < 3) {
            httpRetryCount++;
            doConnect(request);
        } else {
            if (serverRetryCount < 3) {
                serverRetryCount++;

                // switch to the backup host for the remaining attempts
                String apiUrl = NetworkUtil.getApiUrl("");
                // Once useBackupUrl is set, getApiUrl returns the backup host, so later
                // replacements leave the address unchanged. Because the flag is global, later
                // requests also go to the backup host.
                String backupAddress = request.requestAddress.replace(apiUrl, NetworkUtil.getApiBackupUrl());

                SdkConfig.useBackupUrl = true;
                request.setRequestAddress(backupAddress);
                doConnect(request);
            } else {
                deliverResult(request, result);
            }
        }
    }

    private void handleResponse(NetworkRequest request, okhttp3.Response response) {
        if (response.isSuccessful()) {
            // 6: response body could not be parsed
            int ret = NetworkCode.PARSE_JSON_ERROR;
            JSONObject data = null;
            try {
                // A body that is not JSON, or that lacks an integer "ret", keeps the parse-error
                // code and null data. A missing or non-object "data" gives null data along with
                // the server's code.
                JSONObject jsonResponse = new JSONObject(response.body().string());
                ret = jsonResponse.getInt("ret");
                data = jsonResponse.optJSONObject("data");
            } catch (Exception e) {
                // ignore
            }

            deliverResult(request, new Response.Result(ret, data));
        } else {
            // On a non-2xx status the body is closed and the status line is wrapped in an
            // IOException. The failure is then retried like a transport error and finally reported
            // as UNKNOWN_SERVER_ERROR.
            response.body().close();
            handleError(request, new IOException(response + ""));
        }
    }

    private Request buildPostRequest(NetworkRequest request, RequestBody body) {
        return new Request.Builder()
                .url(request.getRequestAddress())
                .addHeader("User-agent", userAgent)
                .addHeader("Connection", "close")
                .post(body)
                .build();
    }

    private Request buildGetRequest(StringBuilder sb) {
        return new Request.Builder()
                .addHeader("User-agent", userAgent)
                .addHeader("Connection", "close")
                .url(sb.toString())
                .build();
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes only the values, as UTF-8. For example, name
     * "a b" and id "7" give "name=a+b&id=7" in HashMap order. The trailing '&' is removed only if
     * at least one pair was written.
     */
    private RequestBody buildFormBody(NetworkRequest request) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            try {
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            builder.append("&");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return RequestBody.create(formMediaType, builder.toString().getBytes());
    }

    private StringBuilder buildQueryString(NetworkRequest request) {
        StringBuilder sb = new StringBuilder();

        sb.append(request.getRequestAddress());
        sb.append("?");
        for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }

        // A '?' is always appended and the last character removed, so with no parameters the '?'
        // itself is dropped and the bare address is requested.
        sb.deleteCharAt(sb.length() - 1);
        return sb;
    }

    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager systemService = (ConnectivityManager) EngineController.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return false;
        }

        return true;
    }

    @Override
    protected void beforeConnect(NetworkRequest request) {
        httpRetryCount = 0;
        serverRetryCount = 0;
        pingbackRetryCount = 0;
    }

    @Override
    protected void afterConnect(NetworkRequest request) {
    }
}
