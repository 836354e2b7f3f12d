/*
 * Static helpers used across the app: screen metrics, a pressed-state colour, date, distance and
 * address formatting, free disk space, version strings, camera opening, percent-encoding of JPEG
 * uploads, bitmap downsampling, keyboard hiding and age from a birthday. Many of them reach the
 * application through MainApplication.getContext(), so that context must be set before they run.
 * encodeImage passes its Base64 text through stringByAddingPercentEscapesUsingEncoding. Both
 * resizeBitmap overloads decode twice: first only the bounds, then the pixels, using the factor
 * from getSampleSize. useImperial only reports the locale's preference, so callers pick
 * formatDistanceAsImperial or formatDistanceAsMetric themselves.
 */
package com.ralvotec.heyletsapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Address;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvotec.heyletsapp.BuildConfig;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class Util implements Constants{

    /**
     * One formatter shared by every call, using the default locale: abbreviated month name,
     * unpadded day, then a four-digit year.
     */
    static SimpleDateFormat experienceDateFormat = new SimpleDateFormat("MMM d, yyyy");

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MainApplication.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Point size = new Point();

        // getSize fills the point with the default display's pixel dimensions; only x is returned
        // here and only y in getScreenHeight.
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) MainApplication.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Point size = new Point();

        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int createPressedColor(int originalColor) {
        float pressedDarkenAmount = 0.4f;

        float[] hsv = new float[3];
        Color.colorToHSV(originalColor, hsv);
        // The HSV value is moved 40% of the way toward full brightness from where it was: a value
        // of 0.5 becomes 1 - 0.4 * 0.5 = 0.8, 0 becomes 0.6, and 1 stays 1. Hue and saturation are
        // untouched.
        hsv[2] = 1 - (pressedDarkenAmount * (1 - hsv[2]));

        return Color.HSVToColor(hsv);
    }

    public static String formatExperienceDate(Date date) {
        return experienceDateFormat.format(date);
    }

    public static long getFreeDiskSpaceMB(boolean external) {
        String absolutePath;
        long megAvailable;
        long availBlocks;
        long blockSize;

        if (external) {
            File path = Environment.getExternalStorageDirectory();
            absolutePath = path.getAbsolutePath();
        } else {
            File path = Environment.getDataDirectory();
            absolutePath = path.getAbsolutePath();
        }

        StatFs stat = new StatFs(absolutePath);
        availBlocks = stat.getAvailableBlocks();
        blockSize = stat.getBlockSize();
        // Both operands are long, so the byte product cannot overflow int, and the division
        // truncates: 1000 free blocks of 4096 bytes is 4,096,000 bytes, which returns 3.
        megAvailable = (availBlocks * blockSize) / (1024 * 1024);

        return megAvailable;
    }

    public static String getAppVersionName() {
        Context context = MainApplication.getContext();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the error is logged and the caller gets an empty string, never
            // null.
            Log.e("Failed getting app version name.", e);
            versionName = "";
        }
        return versionName;
    }

    public static String getDebugVersionName() {
        String versionName = "";
        // The app label and its trailing space are added only when a context exists. The rest is
        // always the build's version name, a space, and the version code in parentheses.
        if (MainApplication.getContext() != null) {
            versionName = versionName + MainApplication.getContext().getString(MainApplication.getContext().getApplicationInfo().labelRes);
            versionName = versionName + " ";
        }
        versionName = versionName + BuildConfig.VERSION_NAME;
        versionName = versionName + " ";
        versionName = versionName + "(" + BuildConfig.VERSION_CODE + ")";

        return versionName;
    }

    public static String formatExperienceURLforId(Long experienceId) {
        // The id is appended as is, so a null id produces the text "null" in the query.
        return "http://www.experiences.example?exp_id=" + experienceId;
    }

    public static boolean useImperial() {
        String countryCode = Locale.getDefault().getCountry();
        // Only these three locale country codes select imperial units; every other country,
        // including an empty country code, gets metric.
        if (countryCode.equals("US") || countryCode.equals("LR") || countryCode.equals("MM")) {
            return true;
        } else {
            return false;
        }
    }


    public static String formatDistanceAsMetric(float distanceInMeter, boolean abbreviation) {
        String distanceStr;
        // From 1000 m upward the value is shown in kilometres. 7600 m rounds to "8" with the
        // plural unit, 3200 m shows "3.2" plural, 1500 m shows "1.5" singular, and 850.4 m shows
        // "850" metres. String.format uses the default locale, so the decimal separator may be a
        // comma.
        if (distanceInMeter >= 1E3f) {
            float distanceInKm = distanceInMeter / 1E3f;

            if (distanceInKm >= 5.0F) {
                distanceStr = Math.round(distanceInKm) + MainApplication.getContext().getString(R.string.kms);
            } else {
                distanceStr = String.format("%.1f", distanceInKm)
                        + MainApplication.getContext().getString((distanceInKm < 2f) ? R.string.km : R.string.kms);
            }
        } else {
            distanceStr = Math.round(distanceInMeter) + MainApplication.getContext().getString(R.string.m);
        }
        return distanceStr;
    }
    //get formatted address
    public static String formatAddress(Address address) {
        // Components are added in a fixed order (first address line, locality, sub-locality) and
        // null ones are skipped. If all three are null, the result is an empty string.
        ArrayList<String> addressComponents = new ArrayList<String>();
        if (address.getAddressLine(0) != null) {
            addressComponents.add(address.getAddressLine(0));
        }
        if (address.getLocality() != null) {
            addressComponents.add(address.getLocality());
        }
        if (address.getSubLocality() != null) {
            addressComponents.add(address.getSubLocality());
        }
        return TextUtils.join(", ", addressComponents);
    }

    public static String formatDistanceAsImperial(float distanceInMeter, boolean abbreviation) {
        String distanceStr;
        double distanceInMiles;
        double distanceInFt;
        int multiplier;
        int remainder;
        distanceInMiles = distanceInMeter * 0.000621371192;

        // Under half a mile the distance is shown in feet. It is truncated and then raised to the
        // next multiple of ten: 10 m is 32.8 ft, truncated to 32, remainder 2, plus 8, giving
        // "40".
        if (distanceInMiles < 0.5) {
            distanceInFt = distanceInMeter * 3.2808399;
            remainder = (int) distanceInFt % 10;
            multiplier = 10 - remainder;
            distanceInFt = (int)distanceInFt + multiplier;

            distanceStr = (int)distanceInFt
                    + " "
                    + MainApplication.getContext().getString(abbreviation ? R.string.ft : R.string.feets);
        }
        else {
            // Anything strictly between 0.9 and 1.1 miles prints as "1". Otherwise values under 10
            // get one decimal (2.34 gives "2.3"), and larger ones are rounded to a whole number
            // (12.6 gives "13").
            if (distanceInMiles != 1f && !(distanceInMiles > 0.9 && distanceInMiles < 1.1)) {
                if (distanceInMiles < 10) {
                    distanceStr = String.format("%.1f", distanceInMiles) +
                            " " +
                            MainApplication.getContext().getString(abbreviation ? R.string.mi : R.string.mile);
                }
                else {
                    distanceStr = (int)(Math.round(distanceInMiles)) +
                            " " +
                            MainApplication.getContext().getString(abbreviation ? R.string.mi : R.string.mile);
                }
            }
            else {
                distanceStr = "1 " + MainApplication.getContext().getString(abbreviation ? R.string.mi : R.string.mile);
            }
        }
        return distanceStr;
    }

    public static boolean cameraAvailable(Camera camera){
        // Only a null check; it pairs with getCameraInstance, which returns null when opening
        // fails.
        if (camera == null) {
            return false;
        }
        else {
            return true;
        }
    }

    public static Camera getCameraInstance(){
        Camera camera = null;
        try {
            // Camera.open() opens the first back-facing camera and returns null if the device has
            // none. Exceptions, such as the camera being held by another client, are logged and
            // also lead to null.
            camera = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e) {
            Log.d("getCamera failed" + e);
        }
        return camera; // returns null if camera is unavailable
    }


    // percent-escapes every byte outside the printable, URL-safe ASCII range
    public static String stringByAddingPercentEscapesUsingEncoding(String string, String encoding) throws UnsupportedEncodingException {
        byte[] bytes = string.getBytes(encoding);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps non-ASCII bytes to 128..255. That keeps
            // them outside the kept range, so they get escaped.
            int c = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            if (c > 0x20 && c < 0x7f &&
                    c != 0x22 &&
                    c != 0x25 &&
                    c != 0x3C &&
                    c != 0x3E &&
                    c != 0x20 &&
                    c != 0x5B &&
                    c != 0x5C &&
                    c != 0x5D &&
                    c != 0x5E &&
                    c != 0x60 &&
                    c != 0x7B &&
                    c != 0x7C &&
                    c != 0x7D) {
                sb.append((char)c);
            }
            else {
                // %% emits a literal percent sign and %02X emits two uppercase hex digits, so byte
                // -61 (195) becomes "%C3".
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    public static byte[] encodeImage(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG is compressed at quality 100. The "img=" prefix makes the result a form-style
        // field.
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks. Those line breaks fall below the kept
        // range, so the escaper below encodes them too.
        String base64String = "img=" + Base64.encodeToString(imageBytes, Base64.DEFAULT);
        base64String = base64String.replace("/", "%2F");
        base64String = base64String.replace("+", "%2B");

        byte[] encodedByte = null;
        try {
            // The escaped text is returned as UTF-8 bytes. If an encoding is reported unsupported,
            // the stack trace is printed and null is returned.
            encodedByte = stringByAddingPercentEscapesUsingEncoding(base64String, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedByte;
    }

    public static Bitmap resizeBitmap(File file, int reqWidth, int reqHeight) {
        Bitmap photoBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. It
            // consumes the stream, so a fresh stream is opened for the real decode. Any exception
            // leaves the result null.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
            FileInputStream stream = new FileInputStream(file);
            photoBitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();
        }
        catch (Exception e) {
        }
        return photoBitmap;
    }

    public static Bitmap resizeBitmap(byte[] imageData, int reqWidth, int reqHeight) {
            Bitmap photoBitmap = null;
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                // Either failure returns null.
                BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
                photoBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options2);
            }
            catch (OutOfMemoryError e)
            {}
            catch (Exception e)
            {}

        return photoBitmap;
    }

    public static int getSampleSize(BitmapFactory.Options photoBounds, int reqWidth, int reqHeight){
        // Raw height and width of image
        int height = photoBounds.outHeight;
        int width = photoBounds.outWidth;

        int sampleSize = 1;

        // The factor doubles while both halved dimensions, divided by it, still exceed the
        // request. For a 4000x3000 image and a 1000x1000 request the halves are 2000x1500: factor
        // 1 passes, factor 2 gives 1000 > 1000, which fails, so 2 is returned and a 2000x1500
        // bitmap is decoded. An image already within bounds keeps factor 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqHeight
                    && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static int getImageHeightWhenFullWidth() {
        Log.e("imageheight:" + ((int)(getScreenWidth() * 0.46875f)));
        // 0.46875 is 15/32 of the screen width, so a 1080 px wide screen gives 506.
        return ((int)(getScreenWidth() * 0.46875f));
    }
    public static Bitmap decodeBitmapByPath(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The file is decoded at full size with no sampling. decodeFile returns null if the path
        // cannot be decoded.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText == null ? null : editText.getWindowToken(), 0);
    }

    public static Integer ageFromBirthday(Date birthday) {
        if (birthday == null) {
            return null;
        }
        // LocalDate uses the default time zone, and only whole completed years count: the day
        // before the birthday's anniversary still returns the previous age. A null birthday
        // returns null rather than throwing.
        return Years.yearsBetween(new LocalDate(birthday), new LocalDate(new Date())).getYears();
    }
}
