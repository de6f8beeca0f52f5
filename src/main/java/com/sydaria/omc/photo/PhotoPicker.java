/*
 * Launches either the camera or a gallery pick and turns the outcome into a local file path for an
 * OnPhotoSelectedListener. showPicker must run first because it stores the context that
 * handleActivityResult uses. Both launches go through the given Fragment, so that fragment's
 * onActivityResult has to forward to handleActivityResult. cameraFile is the state shared between
 * takePhoto and the camera result, and a new PhotoPicker instance ignores a camera result because
 * its cameraFile is null.
 */
package com.sydaria.omc.photo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.raltedor.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chooser between the camera and the gallery; the picture ends up as a file under
 * Constants.DIRECTORY_PHOTO whose path handleActivityResult hands over.
 */
public class PhotoPicker {

    public interface OnPhotoSelectedListener {
        void onPhotoSelected(String path);
    }

    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_GALLERY = 3002;

    private Context context;
    private File cameraFile;

    public void showPicker(final Activity activity, final Fragment fragment) {
        // The application context outlives the activity, so it stays valid when the result arrives
        // later.
        context = activity.getApplicationContext();
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto(activity, fragment);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            fragment.startActivityForResult(intent, REQUEST_GALLERY);
                        }
                    }
                })
                .show();
    }

    private void takePhoto(Activity activity, Fragment fragment) {
        // The target file is chosen before launch and kept in cameraFile, because the camera
        // writes to the URI and the result Intent does not carry the path.
        cameraFile = newPhotoFile();
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and the
        // photo directory are configured for a provider in the manifest.
        Uri uri = FileProvider.getUriForFile(activity, "com.sydaria.omc.fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    private static File newPhotoFile() {
        File dir = new File(Constants.DIRECTORY_PHOTO);
        // mkdirs returns false when the directory already exists, so its result is not checked;
        // the returned File is only a path until something writes to it.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Results of other request codes, and cancelled ones, are ignored. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, OnPhotoSelectedListener listener) {
        if (requestCode == REQUEST_CAMERA) {
            // A RESULT_OK with an empty or missing file counts as failure, since length() is 0 for
            // a file that does not exist.
            if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
                listener.onPhotoSelected(cameraFile.getAbsolutePath());
            } else if (cameraFile != null) {
                // Removes whatever the camera left behind after a cancel or an empty result.
                cameraFile.delete();
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // The picked content URI is copied into a file of its own, so the listener always
            // receives a plain path.
            File file = newPhotoFile();
            try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                // RuntimeException is caught as well, for example a SecurityException from
                // openInputStream or a null stream; in that case the listener is not called.
                Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onPhotoSelected(file.getAbsolutePath());
        }
    }
}
