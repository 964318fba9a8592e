/*
 * Holds one process-wide Context. init creates the single instance, and each later init replaces
 * it. getInstance returns null until init has run.
 */
package com.welrano;

import android.content.Context;

import com.welrano.utils.PTNotProguard;

public class WelraNoPlatform implements PTNotProguard
{
    private Context context;
    private static WelraNoPlatform instance;

    private WelraNoPlatform(Context context)
    {
        this.context = context;
    }

    public static WelraNoPlatform getInstance(){
        return instance;
    }

    public static void init(Context context)
    {
        instance = new WelraNoPlatform(context);
    }

    public Context getContext()
    {
        return context;
    }
}
