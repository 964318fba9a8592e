package com.welrano.network;

import org.json.JSONObject;

/**
 * Callback of a PTRequest; PTResult holds the server's ret code and data.
 */
public interface PTResponse {
    void onResponse(PTResult result);

    /**
     * Both fields are set once in the constructor. data is returned as given and may be null.
     */
    final class PTResult {
        private int code;
        private JSONObject data;

        public PTResult(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
