/*
 * Sends a PTRequest over HttpURLConnection and delivers a PTResponse.PTResult built from the
 * server's reply envelope. A 200 body must be a JSON object: its integer ret becomes the result
 * code and its data object, if present, becomes the payload. Other statuses, timeouts, I/O errors
 * and a missing network map to fixed codes. The request's interrupted flag suppresses the
 * callback. POSTs to two endpoints are retried once as GET.
 */
package com.welrano.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PTNetworkClientURLConnectionImpl extends PTNetworkClient {
    private static final String TAG = "NetworkClientURLConnectionImpl";

    /**
     * Protected, so only code in com.welrano.network can create one; the superclass constructor
     * makes it async.
     */
    protected PTNetworkClientURLConnectionImpl() {
        super();
    }

    /**
     *  这两个接口的 POST 请求超时或出错后改用 GET 重新发送
     * */
    private boolean needRetryByGet(PTRequest request){
        String url = request.getRequestAddress();
        if("POST".equals(request.getRequestMethod())){
            // A substring test on the full address. Once the request has been switched to GET this
            // is false, so a failing GET is not retried again.
            return (url.contains("api/pingback/open") || url.contains("api/pay/update_order"));
        }
        return false;
    }

    @Override
    protected void _connect(PTRequest request) {
        PTDebug.log_networkData(TAG,"NetworkClientURLConnectionImpl"+"   _connect");
        // Local, so concurrent calls on one instance do not share the result.
        PTResponse.PTResult result;
        if (isNetworkAvailable()) {
            PTDebug.log_networkData(TAG, "---------------Send Http Request---------------");
            PTDebug.log_networkData(TAG, "RequestURL : " + request.getRequestAddress());
            HttpURLConnection conn = null;
            InputStream inputStream=null;
            OutputStream outputStream=null;
            try {
                StringBuilder paramsb = new StringBuilder();
                Map<String, String> params = request.getParamMap();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each value is URL-encoded but keys are not; e.g. {id: "7", n: "&"} gives
                    // "id=7&n=%26" after the trailing & is dropped, in HashMap order.
                    paramsb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
                if (paramsb.length() > 0) {
                    paramsb.deleteCharAt(paramsb.length() - 1);
                }
                if ("POST".equals(request.getRequestMethod())) {
                    conn = (HttpURLConnection) new URL(request
                            .getRequestAddress()).openConnection();
                    conn.setReadTimeout(REQUEST_TIMEDOUT);
                    conn.setConnectTimeout(REQUEST_TIMEDOUT);
                    conn.setRequestMethod(request.getRequestMethod());// 提交模式
                    conn.setDoOutput(true);
                    outputStream = conn.getOutputStream();// 获得一个输出流,向服务器写数据,默认情况下,系统不允许向服务器输出内容
                    outputStream.write(paramsb.toString().getBytes());// 获得一个输出流,向服务器写数据
                } else {
                    // Unlike the POST branch, the address always gets a ?, so an empty parameter
                    // map yields an address ending in a bare ?.
                    conn = (HttpURLConnection) new URL(request
                            .getRequestAddress() + "?" + paramsb.toString()).openConnection();
                    conn.setReadTimeout(REQUEST_TIMEDOUT);
                    conn.setConnectTimeout(REQUEST_TIMEDOUT);
                    conn.setRequestMethod(request.getRequestMethod());// 提交模式
                }
                Log.e("","网络请求");
                // Checked before the status is requested and again after it arrives, so an
                // interrupted request leaves without a callback; the finally still closes
                // everything.
                if(request.interrupted)
                    return;
                // The status comes first: a 4xx or 5xx reply has its body on the error stream.
                int code=conn.getResponseCode();
                inputStream = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                if(request.interrupted)
                    return;
                int len;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is decoded at once in the default charset, so a multi-byte
                // character split across reads stays whole.
                byte[] buf = new byte[1048576];
                // A null error stream gives an empty body, which is logged and then ignored
                // because the status is not 200.
                while (inputStream != null && (len = inputStream.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
                int ret = 0;
                JSONObject data = null;
                PTDebug.log_networkData(TAG, "---------------Response---------------");
                PTDebug.log_networkData(TAG, "Code : "+code);
                PTDebug.log_networkData(TAG, "Json : "+body.toString());
                // Only status 200 reads the envelope; any other status, even another 2xx, gives
                // code 4.
                if(code==200){
                    try {
                        JSONObject responseJson = new JSONObject(body.toString());
                        // getInt throws when ret is missing or cannot be read as an int, which
                        // lands in code 6; e.g. {"ret":0,"data":{...}} gives code 0 with that
                        // object.
                        ret = responseJson.getInt("ret");
                        // optJSONObject returns null when data is absent or not an object, so
                        // {"ret":3} gives code 3 with null data.
                        data = responseJson.optJSONObject("data");
                    }catch (JSONException e){
                        data = null;
                        ret = 6;
                    }
                    result=new PTResponse.PTResult(ret, data);

                }else{ //非 200 状态码
                    result = new PTResponse.PTResult(4, null);
                }
            } catch (ProtocolException e) {
                PTDebug.log_warning(TAG, "_connect throw ProtocolException");
                PTDebug.log_warning(e);
                result = new PTResponse.PTResult(5, null);
            } catch (SocketTimeoutException e){
                PTDebug.log_warning(TAG, "_connect throw SocketTimeoutException");

                // The request keeps GET afterwards, so this retry happens once. This attempt's
                // connection is closed only after the GET call has returned.
                if (this.needRetryByGet(request)){
                    PTDebug.log_warning(TAG,"Retry by GET");
                    request.setRequestMethod("GET");
                    this._connect(request); //用GET 继续发送
                    return;
                }
                result = new PTResponse.PTResult(2, null);

            } catch (IOException e) {
                PTDebug.log_warning(TAG, "_connect throw IOException");
                PTDebug.log_warning(e);
                if (this.needRetryByGet(request)){
                    PTDebug.log_warning(TAG,"Retry by GET");
                    request.setRequestMethod("GET");
                    this._connect(request); //用GET 继续发送
                    return;
                }
                result = new PTResponse.PTResult(5, null);
            } catch (Exception e) {
                // Unchecked failures, such as a null parameter value reaching URLEncoder.encode,
                // also become code 5.
                PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
                PTDebug.log_warning(e);
                result = new PTResponse.PTResult(5, null);
            } finally {
                // released on every path: answered, failed, interrupted or handed to the GET retry
                try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
                try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
                if (conn != null) conn.disconnect();
            }
        }else{
            // With no network nothing is opened, and code 1 still goes to the response unless the
            // request was interrupted.
            result = new PTResponse.PTResult(1, null);
        }
        // Reached after a completed attempt or a failure that is not retried; the GET hand-off
        // returns earlier, so the caller gets one callback per _connect chain.
        if(request.getResponse() != null && !request.interrupted){
            request.getResponse().onResponse(result);
        }
    }

    /**
     * Both hooks are empty; the request's processing and finished flags are handled by the request
     * itself.
     */
    @Override
    protected void onConnectStart(PTRequest request) {

    }

    @Override
    protected void onConnectStop(PTRequest request) {

    }

    @Override
    public boolean isNetworkAvailable(){
        // Requires WelraNoPlatform.init first; a missing active network counts as unavailable.
        ConnectivityManager cm = (ConnectivityManager)WelraNoPlatform.getInstance().getContext().getSystemService(WelraNoPlatform.getInstance().getContext().CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if(ni != null){
                return ni.isAvailable();
            }
        }
        return false;
    }
}
