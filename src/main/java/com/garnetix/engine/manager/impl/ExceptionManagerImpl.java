/*
 * Reports exceptions in two ways: notifyException reports and returns at once, while the uncaught
 * path set up by enableAutoCatchException blocks on the upload thread before passing the exception
 * on. Each report starts a CrashUploadRequest and opens ExceptionActivity with the trace text
 * through EngineController's context, so the controller must be inited first.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.content.Intent;

import com.garnetix.engine.controller.EngineController;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.network.CrashUploadRequest;
import com.garnetix.ui.ExceptionActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads each reported exception (CrashUploadRequest) and shows it on ExceptionActivity; an uncaught one is
 * handed on to the handler installed before once its report has been sent.
 */
public class ExceptionManagerImpl implements ExceptionManager, Thread.UncaughtExceptionHandler {
    protected Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void enableAutoCatchException() {
        // The check stops a second call from storing this object as its own previous handler,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // join waits for the upload so it can finish before the previous handler runs; an
            // interrupt skips the wait, and the exception is still handed on.
            report(thread, throwable).join();
        } catch (InterruptedException ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    @Override
    public void notifyException(Throwable throwable) {
        notifyException(Thread.currentThread(), throwable);
    }

    @Override
    public void notifyException(Thread thread, Throwable throwable) {
        report(thread, throwable);
    }

    /** Starts the upload of the report, shows it, and gives the upload's thread. */
    private Thread report(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Map<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("thread", thread.getName());
        reportParams.put("exception", trace.toString());
        Thread upload = new CrashUploadRequest(reportParams).upload();

        Context context = EngineController.getInstance().getContext();
        Intent intent = new Intent(context, ExceptionActivity.class);
        intent.putExtra("Exception", trace.toString());
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return upload;
    }
}
