/*
 * Reads the orientation tag through ExifInterface and builds a matrix for it, then draws a new
 * bitmap through that matrix. If the file can't be read, or the tag is normal or any value not
 * listed, the same bitmap object is returned unchanged.
 */
package com.ralvotec.heyletsapp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a bitmap upright according to the EXIF orientation of its file.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(String filePath, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("Failed to read EXIF of " + filePath, e);
            return bitmap;
        }

        Matrix matrix = new Matrix();
        // The mirrored orientations are a turn followed by a horizontal mirror. postScale applies
        // the mirror after the rotation, so a vertical flip is a 180 turn mirrored left to right.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // For 90 and 270 turns the result's width and height are swapped, because createBitmap
        // sizes it from the transformed bounds. The filter flag smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
