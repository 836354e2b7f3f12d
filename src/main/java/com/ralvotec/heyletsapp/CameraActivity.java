/*
 * Lets the user take a photo or pick one from the device gallery, crop it in a fixed 21:10 frame,
 * and return the path of a 640 x 300 JPEG in app-private storage as the activity result. The
 * camera is opened in onResume and released in onPause. A capture goes through onPictureTaken,
 * which rotates the shot, saves a copy to the public DCIM/Camera folder, shows it in the crop view
 * and then calls onDoneClick. Gallery picks come from a sliding panel filled from the media store,
 * in portrait only, and feed the same crop view. The result starts as canceled and becomes OK when
 * onDoneClick writes the cropped file.
 */
package com.ralvotec.heyletsapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.edmodo.cropper.CropImageView;
import com.ralvotec.heyletsapp.adapters.GalleryAdapter;
import com.ralvotec.heyletsapp.items.ImageItem;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.util.ExifUtil;
import com.ralvotec.heyletsapp.util.Log;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CameraActivity extends Activity implements Camera.PictureCallback {

    /**
     * Key under which the absolute path of the final cropped JPEG is put in the result intent.
     */
    protected final static String EXTRA_IMAGE_PATH = "com.ralvotec.heyletsapp.CameraActivity.EXTRA_IMAGE_PATH";

    /**
     * Set by bindCamera in onResume and reset to null by releaseCamera in onPause; onCaptureClick
     * skips takePicture while it is null.
     */
    private Camera camera;
    /**
     * Screen height divided by screen width, computed in the runnables posted from onCreate; the
     * landscape path uses it to derive the preview width.
     */
    private double screenRatio;

    @InjectView(R.id.camera_preview)
    CameraPreview cameraPreview;
    /**
     * Marked optional because a layout may lack this id; only the portrait path in onCreate reads
     * its height.
     */
    @InjectView(R.id.mainframe) @Optional
    FrameLayout frameCameraContainer;
    /**
     * The top and bottom covers are sized in onCreate so the strip between them has the height
     * that Util.getImageHeightWhenFullWidth returns.
     */
    @InjectView(R.id.cover_top)
    View coverTop;
    @InjectView(R.id.cover_bottom)
    View coverBottom;
    @InjectView(R.id.capture)
    ImageButton mCapture;

    private int cameraPortraitWidth;

    /**
     * Image currently shown in the crop view, set by a gallery tap, by the first gallery entry
     * when the panel opens, or by a fresh capture; null until one of these happens.
     */
    private ImageItem mSelectedImage;

    private GalleryAdapter mPicAdapter;
    private GridView mGalleryPicList;
    private CropImageView mGalleryImage;
    /**
     * Shared with mPicAdapter and filled by getAllImagesFromMediaDB; it stays null in landscape
     * because initGallery is only called in portrait.
     */
    private List<ImageItem> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ButterKnife.inject(this);
        // The default result is canceled, so leaving by back or the close button reports no image.
        setResult(RESULT_CANCELED);
        mGalleryImage = (CropImageView) findViewById(R.id.gallery_image);

        // Only the portrait branch builds and fills the gallery; in landscape imageList and
        // mPicAdapter stay null.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraPreview.getLayoutParams().height = Util.getScreenHeight();
            initGallery();
            getAllImagesFromMediaDB();
            // Posted so the sizes are read after the first layout pass, when getHeight returns
            // measured values.
            cameraPreview.post(new Runnable() {
                @Override public void run() {
                    screenRatio = (Util.getScreenHeight() / (float)Util.getScreenWidth());
                    // Each cover gets half of the preview height that the image strip leaves over:
                    // a 1920 px preview with a 900 px strip gives (1920 - 900) / 2 = 510.
                    int desiredCoverHeight = (int)((cameraPreview.getHeight() - Util.getImageHeightWhenFullWidth()) / 2f);
                    // Covers are shortened by half of how much the preview exceeds its container:
                    // a 1920 px preview in an 1800 px container takes 60 off each cover, so 510
                    // becomes 450.
                    int verticalDisplacement = (cameraPreview.getHeight() - frameCameraContainer.getHeight()) / 2;

                    coverBottom.getLayoutParams().height = desiredCoverHeight - verticalDisplacement;
                    coverTop.getLayoutParams().height = desiredCoverHeight - verticalDisplacement;
                }
            });


        } else {

            cameraPreview.post(new Runnable() {
                @Override public void run() {
                    screenRatio = (Util.getScreenHeight() / (float)Util.getScreenWidth());
                    // The width keeps the screen proportion: with screenRatio about 1.78 and a
                    // preview 1080 px high, the width becomes (int)(1080 / 1.78) = 607.
                    cameraPortraitWidth = (int) (cameraPreview.getHeight() / screenRatio);
                    cameraPreview.getLayoutParams().width = cameraPortraitWidth;
                    int desiredCoverHeight = (int)((cameraPreview.getHeight() - Util.getImageHeightWhenFullWidth()) / 2f);

                    // Unlike portrait, the landscape covers are not offset by the container
                    // height.
                    coverBottom.getLayoutParams().height = desiredCoverHeight;
                    coverTop.getLayoutParams().height = desiredCoverHeight;
                }});

        }
    }

    @SuppressWarnings("deprecation")
    private void bindCamera() {
        // Runs on every onResume, so the camera is opened again each time the activity returns;
        // without a usable camera the activity finishes with the canceled result.
        camera = Util.getCameraInstance();
        if (Util.cameraAvailable(camera)) {
            initCameraPreview();
            cameraPreview.requestLayout();
        } else {
            Log.e("no camera");
            finish();
        }
    }

    private void initGallery() {
        mGalleryPicList = (GridView) findViewById(R.id.gallery);
        imageList = new ArrayList<ImageItem>();
        mPicAdapter = new GalleryAdapter(this, imageList);
        mGalleryPicList.setAdapter(mPicAdapter);
        // A tap makes the tapped item the selected image and loads it into the crop view.
        mGalleryPicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedImage = (ImageItem) parent.getItemAtPosition(position);
                loadImage();

            }
        });
    }

    private void loadImage() {
        try {
            // Decodes the file through Util.resizeBitmap with the crop view's current width and
            // height as the target, then applies the rotation from its EXIF data; any exception,
            // including a null mSelectedImage, ends in the error toast.
            Bitmap resizedBitmap = Util.resizeBitmap(new File(mSelectedImage.getFilePath()), mGalleryImage.getWidth(), mGalleryImage.getHeight());
            mGalleryImage.setImageBitmap(ExifUtil.rotateBitmap(mSelectedImage.getFilePath(), resizedBitmap));
            // The fixed 21:10 crop ratio is applied from a runnable that runs 50 ms after the new
            // bitmap is set.
            mGalleryImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGalleryImage.setAspectRatio(21, 10);
                    mGalleryImage.setFixedAspectRatio(true);
                }
            }, 50);
            Mixpanel.getInstance().trackMixpanelEvent("camera", "nav", "gallerySelected", new HashMap<String, Object>() {{
                put("type", "still");
            }});
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), R.string.photo_error, Toast.LENGTH_SHORT).show();
        }

    }

    private void initCameraPreview() {
        cameraPreview.init(camera, this);
    }

    public void onCaptureClick(View button) {
        // Disabled first so repeated taps cannot start a second capture; onPictureTaken enables it
        // again.
        button.setEnabled(false);

        if (camera != null) {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            camera.takePicture(null, null, this);
        }
        Mixpanel.getInstance().trackMixpanelEvent("camera", "nav", "still");

    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (data != null) {
            // The JPEG bytes are decoded through Util.resizeBitmap with 640 x 300 as the target
            // before any rotation.
            Bitmap photo = Util.resizeBitmap(data, 640, 300);
            // Portrait shots are turned 90 degrees; in landscape only a display rotated 270
            // degrees is turned 180, and other landscape rotations are kept as the camera
            // delivered them.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Matrix mtx = new Matrix();
                mtx.postRotate(90);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mtx, true);
            } else if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                Matrix mtx = new Matrix();
                mtx.postRotate(180);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mtx, true);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encoded at quality 80 for the public copy saved under DCIM/Camera.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            String path = savePictureToFileSystem(byteArray);
            // The encoded bytes already hold the image, and the crop view gets a fresh decode from
            // the saved file below.
            photo.recycle();
            System.gc();
            // A null path means no output file could be chosen; the capture button is enabled
            // again so the user can retry.
            if (path == null) {
                Toast.makeText(getApplicationContext(), R.string.photo_error, Toast.LENGTH_SHORT).show();
                mCapture.setEnabled(true);
                return;
            }
            mSelectedImage = new ImageItem();
            mSelectedImage.setFilePath(path);
            // The crop view shows the file just written, decoded again with the same 640 x 300
            // target.
            mGalleryImage.setImageBitmap(Util.resizeBitmap(new File(mSelectedImage.getFilePath()), 640, 300));
            mGalleryImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGalleryImage.setAspectRatio(21, 10);
                    mGalleryImage.setFixedAspectRatio(true);
                    // onDoneClick runs right after the crop ratio is set, so a successful capture
                    // finishes the activity with the cropped result without a further tap.
                    onDoneClick(null);
                }
            }, 50);

        }
        // Reached when data is null and after a saved capture; together with the early return
        // above, the button is enabled again on every path.
        mCapture.setEnabled(true);
    }

    /**
     * Returns the absolute path of the file chosen by getOutputMediaFile once saveToFile has been
     * called with the bytes, or null when no file could be chosen.
     */
    private String savePictureToFileSystem(byte[] data) {
        File file = getOutputMediaFile();
        if (file == null) {
            return null;
        }
        saveToFile(data, file);
        return file.getAbsolutePath();
    }

    /**
     * Overload that reports success: it puts the path under EXTRA_IMAGE_PATH, sets RESULT_OK and
     * finishes.
     */
    private void setResult(String imagePath) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with releaseCamera in onPause, so the camera is held only between resume and
        // pause.
        bindCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and its callback cleared before release; camera becomes null
            // so onCaptureClick and a second release skip it.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            camera = null;

            cameraPreview.requestLayout();
        }
    }

    private void getAllImagesFromMediaDB() {
        final String orderBy = MediaStore.Images.Media.DATE_ADDED;
        String[] STAR = {"*"};
        // Queries all columns of external images, newest first by DATE_ADDED.
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null, orderBy + " DESC");
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int count = imagecursor.getCount();
        // Walks every row and skips files over 10 MB (1024 * 1024 * 10 = 10485760 bytes); a path
        // that does not exist has length 0 and is kept.
        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(image_column_index);
            ImageItem imageItem = new ImageItem();
            //No files larger than 10 mb
            if(new File(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA))).length() <= 1024L * 1024L * 10) {
                imageItem.filePath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imageItem.id = id;
                imageItem.selection = false;
                imageList.add(imageItem);
            }
        }
        // The adapter is notified once, after the whole list is filled.
        mPicAdapter.notifyDataSetChanged();

    }

    /**
     * Returns null when the directory cannot be created; no picture is saved then.
     * The name has one-second resolution, so two captures in the same second share a file.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Returns true only when the bytes were written and the stream closed, and only then requests
     * a media scan; open and write errors are logged and give false.
     */
    private boolean saveToFile(byte[] data, File file) {
        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            success = true;
            galleryAddPic(file);

        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e);
        } catch (IOException e) {
            Log.e("IOException", e);
        }

        return success;
    }

    private void galleryAddPic(File file) {
        // Broadcasts a media scanner request for the file so it is added to the device media
        // store.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    public void onCloseClick(View view) {
        // Finishes with the canceled result set in onCreate.
        finish();
        Mixpanel.getInstance().trackMixpanelEvent("camera", "nav", "cancelPressed");

    }

    public void onSkipClick(View view) {
        // Passes MainActivity.RESULT_CAMERA_SKIP to setResult instead of returning an image path.
        setResult(MainActivity.RESULT_CAMERA_SKIP);
        finish();
        Mixpanel.getInstance().trackMixpanelEvent("camera", "nav", "skipPressed");
    }

    public void slideUpDown(final View view) {
        // Toggles the gallery panel by its visibility: when it is not visible it slides up, when
        // visible it slides down.
        final View hiddenPanel = findViewById(R.id.hidden_panel);

        if(!isPanelShown(hiddenPanel)) {
            // Show the panel
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The crop view is hidden while the panel slides and shown again when the
                    // slide ends.
                    mGalleryImage.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mGalleryImage.setVisibility(View.VISIBLE);
                    // When the panel opens with nothing selected, the first entry is loaded, which
                    // is the newest image since the list is sorted by DATE_ADDED descending;
                    // imageList is null in landscape, hence the null check.
                    if(mSelectedImage == null && imageList != null && imageList.size() > 0) {
                        mSelectedImage = imageList.get(0);
                        loadImage();
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            hiddenPanel.startAnimation(bottomUp);
            // Visibility is set right after the animation starts, so isPanelShown sees the new
            // state at once and a quick second tap reverses it.
            hiddenPanel.setVisibility(View.VISIBLE);
            hiddenPanel.bringToFront();
        }
        else {
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            bottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    mGalleryImage.setVisibility(View.INVISIBLE);
                }

                @Override public void onAnimationEnd(Animation animation) {
                    mGalleryImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {} });
            hiddenPanel.startAnimation(bottomDown);
            hiddenPanel.setVisibility(View.INVISIBLE);

        }
    }

    private boolean isPanelShown(View hiddenPanel) {

        return hiddenPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the crop view's selection, stretches it to exactly 640 x 300 and writes it as a
     * quality 90 JPEG in app-private files; on success the path is returned and the activity
     * finishes, on any exception a toast is shown and the activity stays open.
     */
    public void onDoneClick(View view) {
        Bitmap croppedImage = null;
        FileOutputStream out = null;
        File pictureFile = null;
        try {
            croppedImage = mGalleryImage.getCroppedImage();
            Matrix m = new Matrix();
            // ScaleToFit.FILL scales width and height separately, so the aspect is not kept: a
            // 2100 x 1000 crop is scaled by 640/2100 and 300/1000, giving 640 x 300.
            m.setRectToRect(new RectF(0, 0, croppedImage.getWidth(), croppedImage.getHeight()), new RectF(0, 0, 640, 300), Matrix.ScaleToFit.FILL);
            croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), m, true);
            // Named by the current second, so two results in the same second use the same file
            // name.
            pictureFile = new File(getFilesDir(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

            out = new FileOutputStream(pictureFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), R.string.photo_error, Toast.LENGTH_SHORT).show();
            pictureFile = null;
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ignored) {}
            }
            if (pictureFile != null) {
                setResult(pictureFile.getAbsolutePath());
            }
        }
    }
}
