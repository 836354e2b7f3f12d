package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.CameraActivity;
import com.ralvotec.heyletsapp.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Drives the post form: the camera screen over a gallery with one photo, place search, new place, category. */
public abstract class PostingBase extends AppTest {

    /**
     * 56 characters, above the 50 minimum; other lengths are built from it.
     */
    static final String TEXT = "Lovely cafe with a garden at the back and strong coffee.";

    /** Logs a new member in on a device whose gallery holds one photo. */
    long logIn(String email) throws Exception {
        long id = member("Pia", email, "secret1").path("memberId").asLong();
        startApp();
        Bitmap bitmap = Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(activity.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Registered before logging in, so the gallery is in place when the camera screen queries
        // it.
        galleryHolds(file);
        logInAs(email, "secret1");
        return id;
    }

    /** Waits for the post's row: its quoted text, followed by "N more" when the place has other posts. */
    void waitForPost(final String text) {
        waitUntil("the post", new Callable<Boolean>() {
            @Override public Boolean call() {
                for (String shown : texts()) {
                    // Post rows show the description in quotes, then maybe "N more".
                    if (shown.startsWith("\"" + text + "\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    void refused(String message) {
        waitFor(message);
        click("OK");
    }

    /** The camera screen MainActivity asked for, started as the system would. */
    Activity newCamera() {
        // Peek, not get: finishCamera takes the same request off the queue later.
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Picks the gallery's newest image on the camera screen and crops it with Done. */
    void photoFromGallery() {
        Activity camera = newCamera();
        settle();
        ArrayList<View> found = new ArrayList<View>();
        // The Gallery button is found by content description, not by shown text.
        camera.getWindow().getDecorView().findViewsWithText(found, "Gallery", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        settle();
        finishCamera(camera, "Done");
        waitUntil("the photo", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !shows("Add a photo");
            }
        });
    }

    /** Taps the text on the camera screen and hands its result back to MainActivity. */
    void finishCamera(Activity camera, String text) {
        ArrayList<View> found = new ArrayList<View>();
        camera.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
        // The camera screen must have finished itself, or there is no result to hand back.
        assertTrue(camera.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivered to MainActivity with the camera's own result code and data.
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        settle();
    }

    void search(String text) {
        type(R.id.search_text, text);
        ((TextView) view(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Searches a place that is not known yet and adds it with its address and category. */
    void addNewPlace(String name) {
        click("Where was it?");
        search(name);
        click("Can't find it? Add a new place");
        // The typed search carries over as the new place's name.
        assertEquals(name, ((TextView) view(R.id.place_name)).getText().toString());
        type(R.id.place_address, "1 Leaf Lane");
        chooseCategory("Food & Drink", "Cafes");
        clickIcon(R.drawable.submit);
        assertTrue(shows(name));
    }

    void chooseCategory(String parent, String child) {
        click(R.id.categoryButton);
        pick(R.id.category_selector, parent);
        pick(R.id.subcategory_selector, child);
        click("Done");
    }

    /**
     * Items are matched by their string form; a missing label fails the test.
     */
    void pick(int spinnerId, String label) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " to pick");
    }

    /** Stands in for the device's media store (SQLite, as there): the gallery holds the one image. */
    private static void galleryHolds(File image) {
        // A null path gives an in-memory database that lives only for this run.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
        // The single row, so it is also the newest.
        db.execSQL("INSERT INTO images (_data, date_added) VALUES (?, 1)", new Object[] {image.getAbsolutePath()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Uri and projection are ignored: every query reads the one table with all columns.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return db.query("images", null, selection, args, null, null, order);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }
}
