/*
 * An HTTP adapter factory that keeps the Android context it was built with.
 */
package com.welrano.utils.network;

import android.content.Context;

public class RetrofitUtils implements HttpAdapterFactory {
    private Context context;

    public RetrofitUtils(Context context) {
        this.context = context;
    }
}
