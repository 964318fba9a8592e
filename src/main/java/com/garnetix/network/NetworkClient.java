/*
 * Runs a NetworkRequest through five steps in a fixed order: beforeConnect, the request's
 * onConnectStart, doConnect, onConnectStop, afterConnect. Subclasses supply the three abstract
 * steps. By default the steps run on a new thread and connect returns at once. After
 * setUseThread(false) they run on the caller's thread, and connect returns only when they are
 * done.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.logging.DeviceLogger;
import com.garnetix.utils.Logger;

public abstract class NetworkClient {

    protected DeviceLogger logger = new DeviceLogger();

    /**
     * True by default; CrashUploadRequest turns it off to run the exchange synchronously.
     */
    protected boolean useThread = true;

    protected NetworkClient() {
    }

    public void connect(final NetworkRequest request) {
        Log.e("NetworkClient", "NetworkClient  connect");
        if(useThread){
            final Thread connectThread = new Thread(){
                @Override
                public void run() {
                    beforeConnect(request);
                    request.onConnectStart();
                    doConnect(request);
                    request.onConnectStop();
                    afterConnect(request);
                }
            };
            // A second thread waits 21 seconds and then interrupts the connect thread if it is
            // still running. The interrupt has an effect only if doConnect checks the flag or is
            // blocked in an interruptible call.
            Thread daemonThread = new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(21*1000);
                    } catch (InterruptedException e) {
                        Logger.warn("NetworkClient", "Network Daemon Thread has been interrupted.");
                        logger.write("NetworkClient--Network Daemon Thread has been interrupted-"+useThread);
                    }
                    Logger.info("NetworkClient","connectThread.isAlive()===>"+connectThread.isAlive());
                    if (connectThread.isAlive()) {
                        Logger.info("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        connectThread.interrupt(); //无法终结线程任务
                    }
                }
            };
            daemonThread.start();
            connectThread.start();
        }else{
            beforeConnect(request);
            request.onConnectStart();
            doConnect(request);
            request.onConnectStop();
            afterConnect(request);
        }

    }

    protected abstract void beforeConnect(NetworkRequest request);

    protected abstract void doConnect(NetworkRequest request);

    protected abstract void afterConnect(NetworkRequest request);

    public void setUseThread(boolean useThread) {
        this.useThread = useThread;
    }
}
