/*
 * Turns a view about its vertical axis with a 3D Camera while moving it along the depth axis, over
 * 350 ms. direction 0 or 2 swings the view in, from 90 or -90 degrees to flat, as depth falls from
 * 400 to 0. Direction 1 or 3 swings it out, from flat to -90 or 90, as depth rises from 0 to 400.
 * initialize must run first, since it creates the Camera that every frame uses.
 */
package com.garnetix.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float pivotX;
    private final float pivotY;
    private final int direction;
    private Camera camera;

    public FlipAnimation(float pivotX, float pivotY, int direction) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.direction = direction;
        setDuration(350);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float translateZ = 0f;
        float rotateYAngleStart = 0f;
        float rotateYAngleEnd = 0f;
        switch (direction) {
            case 0:
                translateZ = (1 - interpolatedTime) * 400;
                rotateYAngleStart = 90f;
                rotateYAngleEnd = 0f;
                break;
            case 1:
                translateZ = (interpolatedTime) * 400;
                rotateYAngleStart = 0;
                rotateYAngleEnd = -90;
                break;
            case 2:
                translateZ = (1 - interpolatedTime) * 400;
                rotateYAngleStart = -90f;
                rotateYAngleEnd = 0;
                break;
            case 3:
                translateZ = interpolatedTime * 400;
                rotateYAngleStart = 0f;
                rotateYAngleEnd = 90f;
                break;
        }
        // Linear blend of the two angles: for direction 0 at interpolatedTime 0.5 it gives 90 + (0
        // - 90) * 0.5 = 45 degrees, with translateZ 200.
        float rotateY = rotateYAngleStart + ((rotateYAngleEnd - rotateYAngleStart) * interpolatedTime);
        final Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translate and rotate from piling up on the shared
        // Camera.
        camera.save();
        // 控制翻转时的远近
        camera.translate(0, 0, translateZ);
        // 围绕y轴旋转
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // 以(pivotX, pivotY)为中心旋转
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
