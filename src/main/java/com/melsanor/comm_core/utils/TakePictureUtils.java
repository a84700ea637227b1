/*
 * Gets one picture from the camera or the gallery and reports it as a copy in the cache directory.
 * The start methods first ask for any missing permissions. The activity must forward its
 * permission results and activity results to onRequestPermissionsResult and
 * attachToActivityForResult, which open the chosen source once access is granted and then finish
 * the pick. cameraUri holds the inserted MediaStore row between starting the camera and getting
 * its result.
 */
package com.melsanor.comm_core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture with the camera or picks one from the album, asking for the permission first,
 * and hands the picture on as a file in the app's cache.
 */
public class TakePictureUtils {

    /**
     * successful always receives true, the cache copy and the source uri. failed receives the
     * request code together with the denied permissions, or null when the pick was cancelled or
     * could not be copied.
     */
    public interface takePictureCallBackListener {
        void successful(boolean flag, File outfile, Uri imgUri);

        void failed(int errorCode, List<String> deniedPermissions);
    }

    /**
     * Both forwarding methods use these codes and ignore any other request code.
     */
    private static final int REQUEST_CAMERA = 0x101;
    private static final int REQUEST_ALBUM = 0x102;

    private final Activity activity;
    private final takePictureCallBackListener listener;
    private Uri cameraUri;

    public TakePictureUtils(Activity activity, takePictureCallBackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startTakeWayByCarema() {
        if (ask(REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        }
    }

    public void startTakeWayByAlbum() {
        if (ask(REQUEST_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openAlbum();
        }
    }

    /**
     * If any permission is denied, the request fails with the list of denied ones. Otherwise the
     * source that was asked for is opened.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            listener.failed(requestCode, denied);
        } else if (requestCode == REQUEST_CAMERA) {
            openCamera();
        } else {
            openAlbum();
        }
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        // A camera result arrives through cameraUri, because EXTRA_OUTPUT made the camera write
        // there. An album result carries its uri in the intent's data.
        Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data == null ? null : data.getData();
        File file = resultCode == Activity.RESULT_OK && uri != null ? copyToCache(uri) : null;
        if (file != null) {
            listener.successful(true, file, uri);
        } else {
            // When the camera shot is cancelled, this removes the empty MediaStore row that
            // openCamera inserted.
            if (requestCode == REQUEST_CAMERA && resultCode != Activity.RESULT_OK && uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            listener.failed(requestCode, null);
        }
    }

    /**
     * Returns true when every permission is already granted. Otherwise it requests only the
     * missing ones and returns false, and onRequestPermissionsResult resumes the start.
     */
    private boolean ask(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private void openCamera() {
        // Inserts an empty image row for the camera to write into.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private File copyToCache(Uri uri) {
        // Makes a new file for each pick, named by the current time in milliseconds. It returns
        // null when the stream cannot be opened or a read or write fails, and
        // attachToActivityForResult reports that as a failure.
        File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
