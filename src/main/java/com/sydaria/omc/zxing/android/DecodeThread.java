/*
 * Runs its own Looper so CameraManager can post preview frames to it. Each DECODE message is
 * cropped to the framing rectangle and decoded, then answered to the result handler with
 * DECODE_FAILED or with DECODE_SUCCEEDED plus a thumbnail. The CountDownLatch makes getHandler
 * callers wait until run has created the handler.
 */
package com.sydaria.omc.zxing.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sydaria.omc.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Background thread decoding preview frames with zxing's MultiFormatReader. */
final class DecodeThread extends Thread {

    static final int DECODE = 3;
    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final Handler resultHandler;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler resultHandler, CameraManager cameraManager, Collection<BarcodeFormat> formats,
                 Map<DecodeHintType, ?> baseHints, String characterSet) {
        this.resultHandler = resultHandler;
        this.cameraManager = cameraManager;
        // Copies the caller's hints into a fresh EnumMap, so the entries added here never change
        // the caller's map.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // When formats is null or empty, only QR codes, Code 128 and EAN-13 are searched; hints
        // are set once and decodeWithState reuses them for every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13) : formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the handler is returned even if run has not
            // set it yet, so the result can then be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    void quit() {
        // Stopping the Looper ends run's loop; join waits at most 500 ms, and quit returns even if
        // the thread is still running.
        Looper looper = getHandler().getLooper();
        looper.quit();
        try {
            join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // countDown comes after the handler is assigned, and the latch makes that write visible to
        // threads returning from await.
        ready.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // Null while CameraManager has no framing rectangle; that frame is reported as failed, so
        // a new one is requested.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // Clears reader state after every attempt, successful or not, before the next
                // frame.
                reader.reset();
            }
        }
        if (result == null) {
            resultHandler.sendEmptyMessage(CaptureActivityHandler.DECODE_FAILED);
            return;
        }
        Message message = Message.obtain(resultHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        int[] pixels = source.renderThumbnail();
        int w = source.getThumbnailWidth();
        bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, w, w, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        // Ratio of thumbnail width to cropped width; for example, a 150-pixel thumbnail of a
        // 300-pixel crop gives 0.5.
        bundle.putFloat(BARCODE_SCALED_FACTOR, (float) w / source.getWidth());
        message.setData(bundle);
        message.sendToTarget();
    }
}
