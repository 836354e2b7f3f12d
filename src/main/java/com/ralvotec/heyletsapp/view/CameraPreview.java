/*
 * The caller opens the camera and passes it to init, which registers this view for surface
 * callbacks and sets the display orientation. The preview starts at once if the surface already
 * exists, otherwise from surfaceCreated. Every surfaceChanged restarts it. surfaceDestroyed does
 * nothing, so stopping and releasing the camera is left to its owner.
 */
package com.ralvotec.heyletsapp.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvotec.heyletsapp.util.Log;

/** Live camera preview; the activity owns the camera and releases it on pause. */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Camera camera, Activity activity) {
        this.camera = camera;
        getHolder().addCallback(this);
        // The back sensor is mounted landscape (90 degrees), so the display is turned against the
        // screen rotation.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Example: ROTATION_90 gives degrees 90 and (90 - 90 + 360) % 360 = 0. Portrait gives 90,
        // and ROTATION_270 gives 180. Adding 360 keeps the value non-negative before the modulo.
        camera.setDisplayOrientation((90 - degrees + 360) % 360);
        // A surface created before addCallback gets no surfaceCreated call for this view, so
        // without this check the preview would not start until the next surfaceChanged.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview(getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("camera preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // The preview is stopped before setPreviewDisplay is given the changed surface. A
            // failure here is only logged, and the restart still runs.
            camera.stopPreview();
        } catch (Exception e) {
            Log.e("camera stop failed", e);
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
