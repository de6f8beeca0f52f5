/*
 * Owns the single Camera and the sizes derived when it opens. openDriver sets surfaceSize, rotated
 * and cameraResolution, which the framing-rectangle methods and buildLuminanceSource read later.
 * Calls must go openDriver, then startPreview, then requestPreviewFrame; earlier calls do nothing
 * or return null. State access is synchronized on the instance because frames are requested from
 * the main thread while DecodeThread builds luminance sources.
 */
package com.sydaria.omc.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera on the preview surface and hands preview frames to a Handler. The
 * framing rectangle is a centred square in surface coordinates (the viewfinder has the same bounds).
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Application application;
    private Camera camera;
    private boolean previewing;
    private boolean rotated;
    private Point surfaceSize;
    private Point cameraResolution;

    public CameraManager(Application application) {
        this.application = application;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        // An already open camera is reused, so openDriver can run again for a new surface.
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("无法打开相机");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Rect frame = holder.getSurfaceFrame();
        // The surface's pixel size drives both the framing rectangle and the preview size choice.
        surfaceSize = new Point(frame.width(), frame.height());
        int degrees = displayOrientation();
        theCamera.setDisplayOrientation(degrees);
        // A 90 or 270 degree turn means the camera's width runs along the surface height.
        rotated = degrees % 180 != 0;
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // Read back after setParameters because the driver may deliver a different size than
        // requested, and frame geometry must use the size actually delivered.
        Camera.Size used = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(used.width, used.height);
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        // Sensor orientation minus screen rotation; for example, sensor 90 with rotation 0 gives
        // 90, so rotated becomes true.
        return (info.orientation - degrees + 360) % 360;
    }

    /** The supported size nearest in shape to the surface (as the camera sees it), largest first. */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || surfaceSize.x == 0 || surfaceSize.y == 0) {
            return null;
        }
        // Example: a 1080×1920 surface with rotated true gives a target of 1920/1080 ≈ 1.78.
        // 1280×720 and 1920×1080 both differ by about 0, so within the 0.01 tolerance the wider
        // 1920×1080 wins, while 640×480 (diff ≈ 0.44) loses.
        float target = rotated ? (float) surfaceSize.y / surfaceSize.x : (float) surfaceSize.x / surfaceSize.y;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback, so no frame arrives after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message `what` (arg1 width, arg2 height, obj data). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame, so every frame needs a new request.
            // With no preview format set, data arrives in the default NV21 layout, whose leading
            // luminance plane PlanarYUVLuminanceSource reads.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    public synchronized Rect getFramingRect() {
        if (surfaceSize == null) {
            return null;
        }
        // Example: a 1080×1920 surface gives side 1080·5/8 = 675, left (1080−675)/2 = 202 and top
        // (1920−675)/2 = 622, so the result is Rect(202, 622, 877, 1297).
        int side = Math.min(surfaceSize.x, surfaceSize.y) * 5 / 8;
        int left = (surfaceSize.x - side) / 2;
        int top = (surfaceSize.y - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public synchronized Rect getFramingRectInPreview() {
        Rect frame = getFramingRect();
        if (frame == null || cameraResolution == null) {
            return null;
        }
        int cw = cameraResolution.x, ch = cameraResolution.y, sw = surfaceSize.x, sh = surfaceSize.y;
        // When rotated, surface y maps onto camera x and surface x onto camera y; a 1920×1080
        // camera with the 1080×1920 example above gives Rect(622, 202, 1297, 877).
        if (rotated) {
            return new Rect(frame.top * cw / sh, frame.left * ch / sw, frame.bottom * cw / sh, frame.right * ch / sw);
        }
        return new Rect(frame.left * cw / sw, frame.top * ch / sh, frame.right * cw / sw, frame.bottom * ch / sh);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Crops to the preview-space rectangle, so only the framing square's pixels are decoded.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
