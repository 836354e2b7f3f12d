/*
 * Checks what the camera screen does when a taken picture cannot be written to storage. The test
 * logs in and opens the add tab. It then replaces the public DCIM `Camera` folder with a symbolic
 * link that can never resolve. Next it hands real JPEG bytes straight to `onPictureTaken`. The
 * camera must show an error toast, must not finish, and must keep its capture button enabled so
 * the user can try again.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ralvotec.heyletsapp.CameraActivity;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The camera screen when the picture taken cannot be stored. */
public class CameraStorageTest extends PostingBase {

    @Test public void aPhotoThatCannotBeStoredLeavesTheCameraOpen() throws Exception {
        logIn("pim@camerastoragetest.example");
        click(R.id.main_tab_add);
        // the camera's picture folder cannot be made: its name links to a place below a file
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // `Files.createSymbolicLink` fails if something already exists at `folder`, so the DCIM
        // `Camera` folder must not exist before this call.
        Files.createSymbolicLink(folder.toPath(), new File(activity.getCacheDir(), "gallery.jpg/Camera").toPath());
        // `exists()` follows the link, so false confirms the link points nowhere and the folder
        // cannot be reached through it.
        assertFalse(folder.exists());
        CameraActivity camera = (CameraActivity) newCamera();
        settle();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640×480 bitmap compressed at quality 90 gives valid JPEG bytes. The null
        // argument to `onPictureTaken` stands in for the camera object the callback normally
        // receives.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), null);
        settle();

        assertEquals("Could not load the photo.", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        assertTrue(camera.findViewById(R.id.capture).isEnabled());
    }
}
