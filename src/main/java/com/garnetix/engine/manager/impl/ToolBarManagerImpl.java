/*
 * Builds a draggable floating view in a toast-type window. The constructor reads the screen size,
 * inflates the layout, sets the window parameters and attaches a touch listener. That listener
 * moves the window while dragging and eases it to the nearest side edge on release. show, hide and
 * release only log a debug message, so nothing here adds the view to the window manager.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.garnetix.R;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.utils.Logger;

public final class ToolBarManagerImpl implements ToolBarManager {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mToolBar;
    private boolean mShow;
    /**
     * dragging and snapping run only while this is false.
     */
    private boolean listShow;
    private int screenWidth;
    private int screenHeight;

    public ToolBarManagerImpl(Context context) {
        mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mToolBar = View.inflate(context, R.layout.garnetix_toolbar, null);

        mParams = new WindowManager.LayoutParams();
        mParams.width = LayoutParams.WRAP_CONTENT;
        mParams.height = LayoutParams.WRAP_CONTENT;
        // not focusable, so key input stays with the app window underneath.
        mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.type = LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mToolBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!listShow) {
                            // the position is the raw touch point minus half the screen size, an
                            // offset from the centre; on a 1080-wide screen, rawX 900 gives x =
                            // 360.
                            mParams.x = (int) (x - screenWidth / 2f);
                            mParams.y = (int) (y - screenHeight / 2f);
                            mWindowManager.updateViewLayout(mToolBar,
                                    mParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!listShow) {
                            // snap to the nearest screen edge in small steps
                            final float target = (mParams.x < 0 ? -screenWidth : screenWidth) / 2;
                            mToolBar.post(new Runnable() {

                                @Override
                                public void run() {
                                    // the int division above runs before the float conversion, so
                                    // on a 1080-wide screen the target is 540 or -540, chosen by
                                    // the sign of x; each frame moves a fifth of the remaining gap
                                    // and reposts until within 5 pixels, so from 360 the steps
                                    // give 396, then 424, with truncation to int by the compound
                                    // assignment.
                                    if (Math.abs(mParams.x - target) > 5) {
                                        mParams.x -= (mParams.x - target) / 5;
                                        mWindowManager
                                                .updateViewLayout(mToolBar,
                                                        mParams);
                                        view.post(this);
                                    }
                                }
                            });
                        }
                        break;
                }
                // returning false leaves the event unconsumed, so the view's own touch handling,
                // including its click listener, still runs.
                return false;
            }
        });

        mToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void show() {
        Logger.debug("Do Not Support ToolBar.");
    }

    @Override
    public void hide() {
        Logger.debug("Do Not Support ToolBar.");
    }

    @Override
    public void release() {
        Logger.debug("Do Not Support ToolBar.");
    }
}
