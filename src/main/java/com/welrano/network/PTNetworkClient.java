/*
 * Runs a PTRequest through a fixed order of steps: the client's onConnectStart, the request's
 * onConnectStart, the subclass's _connect, the request's onConnectStop, then the client's
 * onConnectStop. Subclasses supply _connect, the two hooks and a network check. When async is set,
 * which the constructor makes the default, the steps run on a new thread. A second thread waits
 * REQUEST_TIMEDOUT plus one second (11 s) and interrupts the first if it is still alive. Otherwise
 * the steps run on the caller's thread.
 */
package com.welrano.network;

import android.util.Log;

import com.welrano.utils.PTDebug;

public abstract class PTNetworkClient {
    private static final String TAG = "NetworkClient";
    /**
     * Ten seconds in milliseconds; the URLConnection subclasses use it as both the connect timeout
     * and the read timeout.
     */
    protected static final int REQUEST_TIMEDOUT = 1000 * 10;

    protected boolean async;

    protected PTNetworkClient(){
        async = true;
    }

    protected abstract void _connect(PTRequest request);
    protected abstract void onConnectStart(PTRequest request);
    protected abstract void onConnectStop(PTRequest request);
    public abstract boolean isNetworkAvailable();

    public boolean isAsync() {
        return async;
    }

    public void connect(final PTRequest request){
        Log.e(TAG,"NetworkClient  connect");
        if (async) {

            final Thread connectThread = new Thread() {
                public void run() {
                    PTNetworkClient.this.onConnectStart(request);
                    request.onConnectStart();
                    PTNetworkClient.this._connect(request);
                    request.onConnectStop();
                    PTNetworkClient.this.onConnectStop(request);
                }
            };

            /**
             *  监视线程，超时后若请求线程仍在运行则中断它
             */
            new Thread(){
                public void run(){
                    try {
                        Thread.sleep(REQUEST_TIMEDOUT + 1000);
                    } catch (InterruptedException e) {
                        PTDebug.log_warning(TAG, "Network Daemon Thread has been interrupted.");
                    }
                    // Thread.interrupt only sets the worker thread's interrupt status; it does not
                    // set the request's own interrupted flag, which the subclasses check.
                    if (connectThread.isAlive()) {
                        PTDebug.log_operation(TAG, "Connect Thread run "+ REQUEST_TIMEDOUT/1000 +"s , try interrupt it.");
                        connectThread.interrupt();
                    }
                }
            }.start();

            // The watchdog is started before the worker, so its 11 s count begins slightly
            // earlier.
            connectThread.start();
        }else{
            this.onConnectStart(request);
            request.onConnectStart();
            this._connect(request);
            request.onConnectStop();
            this.onConnectStop(request);
        }
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
