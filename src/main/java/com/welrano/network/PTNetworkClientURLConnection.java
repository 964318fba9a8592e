/*
 * Sends one PTRequest over HttpURLConnection and reports a PTResponse.PTResult to the request's
 * response. Parameters become a form-encoded string, written as the POST body or appended as a
 * query for other methods. A 200 reply is parsed whole as JSON and passed on with code 0. Failures
 * map to small codes: 1 with no network, 2 on timeout, 4 for a non-200 status, 5 for other errors
 * and 6 for bad JSON. The callback is skipped once the request is interrupted. POSTs to two
 * endpoints are resent as GET after a timeout or I/O error.
 */
package com.welrano.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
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

public final class PTNetworkClientURLConnection extends PTNetworkClient {
    private static final String TAG = "NetworkClientURLConnectionImpl";


    /**
     *  这两个接口的 POST 请求超时或出错后改用 GET 重新发送
     * */
    private boolean needRetryByGet(PTRequest request){
        String url = request.getRequestAddress();
        if("POST".equals(request.getRequestMethod())){
            // Matching is by substring, so any address containing either path qualifies, whatever
            // its host or query. After the method is switched to GET this returns false, which
            // limits the retry to one.
            return (url.contains("api/pingback/open") || url.contains("api/pay/update_order"));
        }
        return false;
    }


    @Override
    protected void _connect(PTRequest request) {
        PTDebug.log_networkData(TAG,"NetworkClientURLConnectionImpl"+"   _connect");
        // The connection and result are locals, so concurrent requests on one instance keep their
        // own.
        PTResponse.PTResult result=null;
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
                    // Keys go in as given and only values are URL-encoded; e.g. {q: "a b"} gives
                    // "q=a+b&", and the trailing & is removed below. The map is a HashMap, so the
                    // pair order is not fixed.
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
                    // The body is the same key=value string a GET would carry; getBytes uses the
                    // platform default charset.
                    outputStream.write(paramsb.toString().getBytes());// 获得一个输出流,向服务器写数据
                } else {
                    // An empty parameter string leaves the address untouched instead of adding a
                    // bare ?.
                    if (TextUtils.isEmpty(paramsb)) {
                        conn = (HttpURLConnection) new URL(request
                                .getRequestAddress()).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(request
                                .getRequestAddress() + "?" + paramsb.toString()).openConnection();
                    }
                    conn.setReadTimeout(REQUEST_TIMEDOUT);
                    conn.setConnectTimeout(REQUEST_TIMEDOUT);
                    conn.setRequestMethod(request.getRequestMethod());// 提交模式
                }
                Log.e("","网络请求");
                // Checked before and after the blocking read so an interrupted request returns
                // without calling its response; the finally below closes the streams and the
                // connection on these returns too.
                if(request.interrupted)
                    return;
                // The status comes first: a 4xx or 5xx reply has its body on the error stream.
                int code=conn.getResponseCode();
                inputStream = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                if(request.interrupted)
                    return;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int len;
                // A 1 MiB buffer per request; the whole body is decoded at once, so a multi-byte
                // character split across reads stays whole.
                byte[] buf = new byte[1048576];
                // getErrorStream may return null, and the null check turns that into an empty
                // body.
                while (inputStream != null && (len = inputStream.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
                int ret = 0;
                JSONObject data = null;
                PTDebug.log_networkData(TAG, "---------------Response---------------");
                PTDebug.log_networkData(TAG, "Code : "+code);
                PTDebug.log_networkData(TAG, "Json : "+body.toString());
                // Only an exact 200 counts as success; any other status, including other 2xx
                // codes, gives code 4 without parsing the body.
                if(code==200){
                    try {
                        JSONObject responseJson = new JSONObject(body.toString());
                        // The whole object is passed on as data with code 0. A body that is not a
                        // JSON object, such as an array or empty text, throws and gives code 6
                        // with null data.
                        data = responseJson;
                    }catch (JSONException e){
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

                // The recursive call runs inside this catch, before the finally, so this attempt's
                // connection stays open until the GET attempt has returned and delivered its own
                // result.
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
                // Catches unchecked failures as code 5, for example a null parameter value passed
                // to URLEncoder.encode.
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
            // No connection is attempted, but the response is still called with code 1 unless the
            // request was interrupted.
            result = new PTResponse.PTResult(1, null);
        }
        // Reached after a completed attempt or a failure that is not retried. The interrupted
        // returns and the GET hand-off leave earlier, so the response is called at most once per
        // chain of _connect calls.
        if(request.getResponse() != null && !request.interrupted){
            request.getResponse().onResponse(result);
        }
    }

    /**
     * No extra work happens at start or stop; the request's own flags are set by
     * PTNetworkClient.connect around _connect.
     */
    @Override
    protected void onConnectStart(PTRequest request) {

    }

    @Override
    protected void onConnectStop(PTRequest request) {

    }

    @Override
    public boolean isNetworkAvailable(){
        // Throws if WelraNoPlatform.init was never called, because getInstance then returns null.
        ConnectivityManager cm = (ConnectivityManager)WelraNoPlatform.getInstance().getContext().getSystemService(WelraNoPlatform.getInstance().getContext().CONNECTIVITY_SERVICE);
        if(cm != null){
            // A null active network counts as no network, so _connect reports code 1.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if(ni != null){
                return ni.isAvailable();
            }
        }
        return false;
    }
}
