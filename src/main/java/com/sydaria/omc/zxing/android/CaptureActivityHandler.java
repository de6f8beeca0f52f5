/*
 * Drives the scan loop between the main thread and DecodeThread. Each request yields one preview
 * frame, and each DECODE_FAILED reply triggers the next request, so frames are decoded strictly
 * one at a time. CameraManager.openDriver must have run before construction; otherwise
 * startPreview and requestPreviewFrame do nothing and no frame ever arrives.
 */
package com.sydaria.omc.zxing.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.sydaria.omc.activities.scan.CaptureActivity;
import com.sydaria.omc.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the scan on the main thread: starts the preview and the decode thread, asks for frames
 * until one decodes, then passes the result to CaptureActivity.handleDecode. Scanning stops after
 * a success.
 */
public class CaptureActivityHandler extends Handler {

    static final int DECODE_SUCCEEDED = 1;
    static final int DECODE_FAILED = 2;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    /**
     * Cleared after a success or by quit, so messages arriving afterwards are dropped.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(this, cameraManager, decodeFormats, baseHints, characterSet);
        decodeThread.start();
        cameraManager.startPreview();
        // requestFrame calls getHandler, which blocks until the decode thread's Looper is ready,
        // so the first request cannot target a missing handler.
        requestFrame();
        activity.drawViewfinder();
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            running = false;
            Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
            // Falls back to 1 when the bundle lacks the factor.
            float scale = message.getData().getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1f);
            activity.handleDecode((Result) message.obj, barcode, scale);
        } else if (message.what == DECODE_FAILED) {
            requestFrame();
        }
    }

    public void quit() {
        running = false;
        // The preview stops first, so no new frame reaches the decode thread while it shuts down;
        // removing queued messages keeps a late result away from the activity.
        cameraManager.stopPreview();
        decodeThread.quit();
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
