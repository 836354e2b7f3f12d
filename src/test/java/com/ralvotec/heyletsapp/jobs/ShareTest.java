/*
 * Bob opens Ann's experience, taps share and tries each option in turn. The SMS text ends in a
 * short link that redirects to a share page carrying the experience id. The email text is the
 * description, a blank line and that link. The third option starts an activity whose data ends
 * with the encoded link as a url parameter, after which the share dialog is gone.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class ShareTest extends AppTest {

    @Test public void shareOpensTheDialogWithAShortLink() throws Exception {
        String ann = member("Ann", "ann@sharetest.example", "secret1").path("userToken").asText();
        long id = experience(ann, "Pier Market", 101, "Oysters by the water");
        member("Bob", "bob@sharetest.example", "secret1");
        startApp();
        logInAs("bob@sharetest.example", "secret1");
        click("\"Oysters by the water\"");

        details(R.id.buttonShare).performClick();
        settle();
        assertTrue(texts().toString(), shows("Share this experience"));
        click("SMS");
        String sms = chosen().getStringExtra("sms_body");
        // Takes everything from the first "http" onward, so the short link has to be the last
        // thing in the SMS body.
        String shortLink = sms.substring(sms.indexOf("http"));
        HttpURLConnection link = (HttpURLConnection) new URL(shortLink).openConnection();
        // No request is made until getHeaderField; with redirects off, the Location read there
        // comes from the short link's own redirect reply and not from the page it points to.
        link.setInstanceFollowRedirects(false);
        assertEquals("http://www.share-host.example?exp_id=" + id, link.getHeaderField("Location"));

        click("Email");
        assertEquals("Oysters by the water\n\n" + shortLink, chosen().getStringExtra(Intent.EXTRA_TEXT));

        click("Twitter");
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertTrue(tweet.getDataString(), tweet.getDataString().endsWith("&url=" + Uri.encode(shortLink)));
        assertFalse(shows("Share this experience"));
    }

    /** The intent the app offered in the last chooser it started. */
    private Intent chosen() {
        // Robolectric removes the intent it returns, so each call sees the next activity started
        // after the previous call.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
