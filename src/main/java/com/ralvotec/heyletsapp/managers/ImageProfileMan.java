/*
 * Singleton holder for the profile-photo workflow: the camera capture file, the cropped file and
 * the resulting bitmap. createImageFile makes uniquely named JPEG files in the shared Pictures
 * directory. deleteTempImages removes the camera file and a given cropped file from disk. reset
 * only drops the three references and deletes nothing.
 */
package com.ralvotec.heyletsapp.managers;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageProfileMan {

    //region Class Members: One-time initialized.
    private static ImageProfileMan instance = null;
    private File mCroppedFile;
    private File mCameraFile;

    private Bitmap profileImageBitmap;

    public File getmCroppedFile() {
        return mCroppedFile;
    }

    public void setmCroppedFile(File mCroppedFile) {
        this.mCroppedFile = mCroppedFile;
    }

    public Bitmap getProfileImageBitmap() {
        return profileImageBitmap;
    }

    public void setProfileImageBitmap(Bitmap profileImageBitmap) {
        this.profileImageBitmap = profileImageBitmap;
    }

    public File getmCameraFile() {
        return mCameraFile;
    }

    public void setmCameraFile(File mCameraFile) {
        this.mCameraFile = mCameraFile;
    }

    //endregion

    //region Constructor
    public static ImageProfileMan getInstance() {
        if (instance == null) {
            synchronized (ImageProfileMan.class) {
                if (instance == null) {
                    instance = new ImageProfileMan();
                }
            }
        }
        return instance;
    }

    //endregion

    //region public methods
    public File createImageFile(boolean isCrop) throws IOException {
        // Create an image file name
        String imageFileName = "IMG_" +new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_";
        // Files go to the device's public Pictures directory, not app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between prefix and suffix, so two calls in the
        // same second still get distinct names, for example IMG_<timestamp>_<random>_crop.jpg when
        // isCrop is true.
        return File.createTempFile(imageFileName, isCrop?"_crop.jpg":".jpg", storageDir);
    }

    public void deleteTempImages(File croppedFile){
        try{
            //delete if exist
            if (mCameraFile != null && mCameraFile.exists()){
                    //delete camera file
                    mCameraFile.delete();
            }

            // The camera reference is cleared even when the file was missing or its delete
            // returned false.
            mCameraFile = null;

            //if exist
            if (croppedFile != null && croppedFile.exists()){
                // Only the passed-in file is deleted; the mCroppedFile field is left untouched.
                croppedFile.delete();
            }
        }catch (Exception ex){
            //do nothing
        }
    }

    /**
     * Only references are dropped; files already on disk stay there.
     */
    public void reset(){
        profileImageBitmap = null;
        mCroppedFile = null;
        mCameraFile = null;
    }
    //endregion
}
