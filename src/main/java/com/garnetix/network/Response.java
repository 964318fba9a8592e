/*
 * A callback with one method that receives a Result, which pairs an integer code with a JSON body.
 * Both Result fields are final and are set once by its constructor.
 */
package com.garnetix.network;

import org.json.JSONObject;

public interface Response {

    void onResponse(Result result);

    final class Result {
        private final int code;
        private final JSONObject data;

        public Result(int code, JSONObject data) {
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
