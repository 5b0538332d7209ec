/*
 * For each frame, a graphics Camera builds the matrix. It interpolates the angle linearly, sets
 * the Z offset, rotates about the chosen axis, and shifts the matrix so the turn pivots on the
 * given centre.
 */
package com.garmevik.adsdk.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view from fromDegrees to toDegrees about the X or Y axis through (centerX, centerY).
 * With reverse the view moves back by depthZ over the run, otherwise it comes forward from depthZ.
 */
public class Rotate3dAnimation extends Animation {
    public static final int ROTATE_X_AXIS = 0;
    public static final int ROTATE_Y_AXIS = 1;

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final int mAxis;
    private final boolean mReverse;
    /**
     * Created in initialize, which the Animation framework calls before the first
     * applyTransformation.
     */
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, int axis, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mAxis = axis;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: from 0 to 90 degrees at time 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore stop this frame's translate and rotate from adding onto the next frame.
        mCamera.save();
        // With depthZ 300 the Z offset runs from 300 down to 0, or from 0 up to 300 when reverse
        // is set; at time 0.5 it is 150 either way.
        mCamera.translate(0.0f, 0.0f, mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime));
        // Any axis value other than ROTATE_X_AXIS turns about Y.
        if (mAxis == ROTATE_X_AXIS) {
            mCamera.rotateX(degrees);
        } else {
            mCamera.rotateY(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the centre to the origin before the camera matrix and back after it makes the
        // rotation pivot on (centerX, centerY) and not on the view's top left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
