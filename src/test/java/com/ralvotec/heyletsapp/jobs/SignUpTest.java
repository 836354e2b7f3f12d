/*
 * Walks through email sign-up from the first screen. An empty submit is refused, then a photo
 * comes from the camera and then from the gallery, and the crop screen is run on the gallery
 * photo. The form is then filled and submitted, and the tabs appear with the interests overlay.
 * MediaScanner answers the app's media call with a fixed content Uri and records the file path the
 * app passes, which the test then fills with JPEG bytes in the camera's place. The answer helper
 * registers an activity for the camera and gallery intents so the package manager finds a match
 * for each.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.android.camera.CropImage;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.InterestsFragment;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Sign-up with email: the form's own check, a photo from the camera and one from the gallery, cropped, then the tabs. */
public class SignUpTest extends AppTest {

    @Test public void signUpWithEmailAndAPhoto() throws IOException {
        startApp();
        click("Sign up with email");
        // Submitting the empty form shows the first-name message; OK closes it so the image can be
        // tapped next.
        clickIcon(R.drawable.submit);
        assertTrue(shows("Please enter your first name."));
        click("OK");

        // A 400 by 300 red bitmap compressed to JPEG at quality 90; the same bytes serve as the
        // camera's file and as the gallery's stream, which is why the array is final.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();

        // a camera writes its photo to the file the app names; the crop starts on that file
        answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Registered before the image is tapped, so the app's call to the media authority reaches
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(R.id.member_image);
        // Item 0 of the source dialog starts the activity checked below; item 1 later starts the
        // GET_CONTENT request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The output Uri equals what MediaScanner.call returned, so the app took the camera's
        // target from that call.
        assertEquals("content://media/external/images/media/3", camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The app passed this file's path as the call's arg; writing the JPEG here stands in for
        // the camera before its result is delivered.
        FileOutputStream out = new FileOutputStream(MediaScanner.scanned);
        out.write(bytes);
        out.close();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(Uri.fromFile(MediaScanner.scanned), shadowOf(activity).getNextStartedActivityForResult().intent.getData());

        // a gallery answers with a picked photo, which is cropped
        answer(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on every open, so each read of the picked Uri starts
        // from the first byte.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
            @Override public InputStream get() {
                return new ByteArrayInputStream(bytes);
            }
        });
        click(R.id.member_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();

        // the crop screen runs and hands its result back
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The crop intent names its output as a file Uri, and that path is where the saved crop
        // has to land.
        final File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Opening the output Uri through the resolver writes straight to that file; the checked
        // exception is rethrown unchecked because Supplier.get cannot declare it.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(cropped), new Supplier<OutputStream>() {
            @Override public OutputStream get() {
                try {
                    return new FileOutputStream(cropped);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // setup drives CropImage through create, start and resume with the app's crop intent; it
        // is expected to finish with RESULT_OK with no input, and its result intent is handed back
        // to the app's activity.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());
        settle();

        type(R.id.first_name, "Sami");
        type(R.id.last_name, "Tester");
        type(R.id.email, "sami@signuptest.example");
        type(R.id.password, "secret1");
        click(R.id.birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 means May and the birth date is 17 May 1990.
        date.updateDate(1990, 4, 17);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        click(R.id.gender);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        clickIcon(R.drawable.submit);

        // Polls until both the tab bar is visible and a logged-in member exists, since either can
        // come first.
        waitUntil("the tabs with the new member", new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.findViewById(R.id.main_tab_bar).getVisibility() == View.VISIBLE
                        && UserProfileMan.getInstance().getLoggedInUser() != null;
            }
        });
        settle();
        HLMember member = UserProfileMan.getInstance().getLoggedInUser();
        assertEquals("Sami", member.getName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_overlay_container) instanceof InterestsFragment);
        // Reads the member back from the server; a positive imgId shows that a picture was stored
        // for the new member.
        long imgId = api("GET", "V2/members/" + member.getMemberid(), null).path("member").path("imgId").asLong();
        assertTrue(imgId > 0);
    }

    /** Lets an app on the device answer the intent, as a camera or gallery app does. */
    private void answer(Intent intent) {
        // Registers one activity for the given intent, so package manager queries for it return a
        // match; the class does not have to exist.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.photos";
        app.activityInfo.name = "com.example.photos.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The media scan Android runs on a camera's file output: it gives the file a content Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; it holds the path from the
         * latest call for the test to write to.
         */
        static File scanned;

        @Override public boolean onCreate() { return true; }
        /**
         * Records arg as the file path and answers with the content Uri under EXTRA_STREAM; the
         * other operations return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/3"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
