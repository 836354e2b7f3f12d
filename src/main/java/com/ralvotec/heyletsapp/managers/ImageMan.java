package com.ralvotec.heyletsapp.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageMan {
    //region Enum types
    public enum ImageSize{
        SMALL,
        LARGE,
        EXTRA_LARGE,
    }
    //endregion

    //region Constants
    private final static String PREFIX_REMOTE_IMAGE_SMALL = "S";
    private final static String PREFIX_REMOTE_IMAGE_LARGE = "L";
    private final static String PREFIX_REMOTE_IMAGE_EXTRA_LARGE = "XL";
    private static final float CACHE_SIZE_PERCENT = 0.4f;
    private static final long MAX_CACHE_SIZE_MB = 100;

    //endregion

    //region Class Members
    // a single cached instance of Picasso
    static Picasso picasso = null;

    //endregion

    //region Class methods

    // lazy init Picasso
    private static Picasso getPicasso(){
        if (picasso == null) {
            Context context = MainApplication.getContext();
            // Cache size is 40% of free disk space, capped at 100 MB; e.g. 150 MB free gives 60
            // MB, 1000 MB free gives 400 MB, capped to 100.
            long cacheSizeMB = Math.min((long) (CACHE_SIZE_PERCENT * Util.getFreeDiskSpaceMB(true)), MAX_CACHE_SIZE_MB);
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttpDownloader(context, cacheSizeMB * 1024 * 1024))
                    .build();
        }
        return picasso;
    }

    //endregion

    //region Public methods
    /**
     * formatImageURLForId: format the image URL for display
     * @param imageId: The image ID
     * @param imageSize: The size of the image
     * @return: The image URL to be used for display
     */
    public static String formatImageURLForId(Long imageId, ImageSize imageSize){
        String strSizePrefix;

        switch (imageSize) {
            case SMALL:
                strSizePrefix = PREFIX_REMOTE_IMAGE_SMALL;
                break;
            case LARGE:
                strSizePrefix = PREFIX_REMOTE_IMAGE_LARGE;
                break;
            case EXTRA_LARGE:
                strSizePrefix = PREFIX_REMOTE_IMAGE_EXTRA_LARGE;
                break;
            default:
                strSizePrefix = PREFIX_REMOTE_IMAGE_SMALL;
                break;
        }

        // The id fills both the folder and the file name, and the size prefix follows an
        // underscore; e.g. id 42 at LARGE gives ".../42/42_L.jpg".
        return String.format(System.getProperty("heyletsapp.image.url", "https://images.example/release/%s/%s_%s.jpg"), imageId, imageId, strSizePrefix);
    }

    /**
     * displayImage: Displays the image
     * @param imageId: The ID of the image to display.
     * @param imageView: The view to display the image in.
     */
    public static void displayImage(Long imageId, ImageView imageView) {
        displayImage(imageId, ImageSize.LARGE, ImageView.ScaleType.FIT_XY, imageView, 0);
    }

    /**
     *displayImage: displays the image
     * @param imageId: The ID of the image to display.
     * @param imageSize: A size determine which version of the image should be downloaded.
     * @param imageView: The image view to display the image in.
     * @param placeHolderId: A placeholder while the image is loaded.
     */
    public static void displayImage(Long imageId, ImageSize imageSize, ImageView imageView, int placeHolderId) {
        displayImage(imageId, imageSize, ImageView.ScaleType.FIT_XY, imageView, placeHolderId);
    }

    /**
     * displayImage: loads and shows the image
     * @param imageId: The ID of the image to display.
     * @param imageSize: A size determine which version of the image should be downloaded.
     * @param scaleType: A scale type - Currently only CENTER_CROP, CENTER_INSIDE and FIT_XY supported.
     * @param imageView: The image view to display the image in.
     * @param placeHolderId: A placeholder while the image is loaded.
     */
    public static void displayImage(Long imageId, ImageSize imageSize, ImageView.ScaleType scaleType, ImageView imageView, int placeHolderId) {
        assert (imageId != null);
        if (imageId == null) {
            throw new NullPointerException("imageId == null");
        }

        String strImageId = imageId.toString();
        String requestUrl = formatImageURLForId(imageId, imageSize);

        RequestCreator requestCreator = getPicasso()
                .load(requestUrl)
                .stableKey(strImageId);

        // Zero means no placeholder; any other resource is shown both while loading and when
        // loading fails.
        if (placeHolderId != 0) {
            requestCreator.placeholder(placeHolderId);
            requestCreator.error(placeHolderId);
        }

        try {
            if (imageView != null) {
                if (scaleType != null) {
                    // Only CENTER_CROP, CENTER_INSIDE and FIT_XY are handled; any other scale type
                    // throws IllegalArgumentException, which the OutOfMemoryError catch does not
                    // catch.
                    switch (scaleType) {
                        case CENTER_CROP:
                            requestCreator.fit().centerCrop().into(imageView);
                            break;
                        case CENTER_INSIDE:
                            requestCreator.fit().centerInside().into(imageView);
                            break;
                        case FIT_XY:
                            requestCreator.fit().into(imageView);
                            break;
                        default:
                            throw new IllegalArgumentException("Unsupported ScaleType. " +
                                    "Please use CENTER_CROP or CENTER_INSIDE or FIT_XY");
                    }
                } else {
                    // This is not supposed to happen. If it does then at least we show an image
                    // with the correct size.
                    requestCreator.fit().into(imageView);
                }
            } else {
                // With no view the image is only downloaded into the cache, so a null view is
                // allowed here.
                requestCreator.fetch();
            }
        } catch (OutOfMemoryError error) {
            // On OutOfMemoryError the placeholder is shown in place of the image if both a view
            // and a placeholder exist; otherwise the error is dropped.
            if (imageView != null && placeHolderId != 0) {
                imageView.setImageResource(placeHolderId);
            }
        }


    }

    /**
     * fetchImage: Fetches the image into the cache without displaying it
     * @param imageId: The ID of the image to display.
     * @param imageSize: A size determine which version of the image should be downloaded.
     * @param callback: callback to notify on success/failure of the fetch operation
     */
    public static void fetchImage(Long imageId, ImageSize imageSize, Callback callback) {
        assert (imageId != null);
        if (imageId == null) {
            throw new NullPointerException("imageId == null");
        }

        String strImageId = imageId.toString();
        String requestUrl = formatImageURLForId(imageId, imageSize);

        RequestCreator requestCreator = getPicasso()
                .load(requestUrl)
                .stableKey(strImageId);

        // The callback reports success or failure of the download; nothing is displayed.
        requestCreator.fetch(callback);
    }

    /**
     * displayImage: loads and shows the image
     * @param remoteImageUrl: The URL of the image to display.
     * @param imageView: The image view to display the image in.
     * @param placeHolderId: A placeholder while the image is loaded.
     */
    public static void displayImage(String remoteImageUrl, ImageView imageView, int placeHolderId){
        assert (remoteImageUrl != null);
        if (remoteImageUrl == null) {
            throw new NullPointerException("remoteImageUrl == null");
        }

        RequestCreator requestCreator = getPicasso()
                .load(remoteImageUrl)
                .stableKey(remoteImageUrl);

        if (placeHolderId != 0) {
            requestCreator.placeholder(placeHolderId);
            requestCreator.error(placeHolderId);
        }

        try {
            if (imageView != null) {
                requestCreator.fit().into(imageView);
            } else {
                requestCreator.fetch();
            }
        } catch (OutOfMemoryError error) {
            if (imageView != null && placeHolderId != 0) {
                imageView.setImageResource(placeHolderId);
            }
        }
    }

    /**
     * displayCategoryImage: displays the category image
     * @param categoryId: The category ID
     * @param imageView: The image view to display the image in.
     */
    public static void displayCategoryImage(Long categoryId, ImageView imageView) {
        Bitmap bitmap = CategoryMapping.getBitmapByCategoryId(categoryId);
        if (bitmap != null) {
            // A null bitmap for the category leaves the view unchanged; the view itself must not
            // be null.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * getCategoryImage: Returns the category icon
     * @param categoryId: The ID of the category for which we want the icon
     * @return Bitmap: Returns the category bitmap.
     */
    public static Bitmap getCategoryImage(Long categoryId) {
        return CategoryMapping.getBitmapByCategoryId(categoryId);
    }

    /**
     * clearCache: shuts down the cached Picasso instance and drops it
     */
    public static void clearCache() {
        // If no instance exists, getPicasso builds one first only to shut it down; the next use
        // builds a fresh one.
        getPicasso().shutdown();
        picasso = null;
    }

    //endregion
}
