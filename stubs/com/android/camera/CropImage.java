// Stand-in for the cropimage library's CropImage activity: crops the centred region of the asked aspect without a UI.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_SCALE = "scale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap source = decode(intent.getData(), intent.getIntExtra(EXTRA_OUTPUT_X, 0), intent.getIntExtra(EXTRA_OUTPUT_Y, 0));
            Bitmap cropped = crop(source, intent);
            OutputStream out = getContentResolver().openOutputStream((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        } catch (Exception e) {
            Log.e("CropImage", "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri uri, int outputX, int outputY) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= outputX && options.outHeight / (sampleSize * 2) >= outputY) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap crop(Bitmap source, Intent intent) {
        int aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1);
        int aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1);
        int width = source.getWidth();
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (intent.getBooleanExtra(EXTRA_SCALE, true)) {
            cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra(EXTRA_OUTPUT_X, width), intent.getIntExtra(EXTRA_OUTPUT_Y, height), true);
        }
        return cropped;
    }
}
