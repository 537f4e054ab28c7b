// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: starts the camera or
// the gallery for result and turns the result into takeSuccess, takeCancel or takeFail. The
// gallery's image is handed on as picked (no crop step).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

public class TakePhoto {
    static final int REQUEST_CAMERA = 1001;
    static final int REQUEST_GALLERY = 1002;
    private final TakePhotoActivity activity;
    private Uri outUri;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /** Opens the camera, which writes the picture to outUri. */
    public void onPickFromCapture(Uri outUri) {
        this.outUri = outUri;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outUri), REQUEST_CAMERA);
    }

    public void onPickFromGalleryWithCrop(Uri outUri, CropOptions options) {
        this.outUri = outUri;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return true;
        }
        Uri picked = requestCode == REQUEST_CAMERA ? outUri : data == null ? null : data.getData();
        String path = path(picked);
        TResult result = new TResult(new TImage(path, requestCode == REQUEST_CAMERA ? TImage.FromType.CAMERA : TImage.FromType.OTHER));
        if (path == null) {
            activity.takeFail(result, "没有取得图片");
        } else {
            activity.takeSuccess(result);
        }
        return true;
    }

    private String path(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
