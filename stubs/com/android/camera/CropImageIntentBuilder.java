// Stand-in for the cropimage library's CropImageIntentBuilder: builds the intent for the CropImage activity.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    private final int aspectX;
    private final int aspectY;
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private boolean scale = true;

    public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setScale(boolean scale) {
        this.scale = scale;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra(CropImage.EXTRA_ASPECT_X, aspectX);
        intent.putExtra(CropImage.EXTRA_ASPECT_Y, aspectY);
        intent.putExtra(CropImage.EXTRA_OUTPUT_X, outputX);
        intent.putExtra(CropImage.EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(CropImage.EXTRA_SCALE, scale);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        return intent;
    }
}
