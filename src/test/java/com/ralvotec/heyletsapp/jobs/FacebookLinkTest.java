/*
 * Logs an email member in, links Facebook from Settings, then unlinks it, reading the link state
 * through FacebookMan. Linking is followed only up to the launch of FacebookActivity. The login's
 * outcome is produced by setting the SDK's current access token. For the unlink, FacebookGraph
 * becomes the process-wide URL stream handler factory, so the app's HTTPS revoke request gets a
 * success answer with no network.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FacebookMan;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Callable;

/** Settings links Facebook through its login, and unlinks it after a confirmation. The test answers for Facebook's servers. */
public class FacebookLinkTest extends AppTest {

    @Test public void linkThenUnlinkFacebook() {
        member("Lin", "lin@facebooklinktest.example", "secret1");
        startApp();
        logInAs("lin@facebooklinktest.example", "secret1");
        click("Settings");
        click("Connect Facebook");
        // Tapping Connect Facebook only starts FacebookActivity for a result; no login screen
        // runs.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Facebook's login screen grants a token
        AccessToken.setCurrentAccessToken(new AccessToken("linktoken", FacebookSdk.getApplicationId(), "10601", null, null, null, null, null));
        settle();
        assertTrue(FacebookMan.getInstance().isLinkedToFacebook());

        // unlinking asks first; Facebook then accepts the revoke of the app's permissions
        URL.setURLStreamHandlerFactory(new FacebookGraph());
        // With a link present, the same button asks for confirmation instead of starting a login.
        click("Connect Facebook");
        assertTrue(shows("You are about to unlink your Facebook account."));
        click("Yes, I'm sure");
        // The unlink completes after the dialog's button returns, so the test polls for it.
        waitUntil("the unlink", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !FacebookMan.getInstance().isLinkedToFacebook();
            }
        });
        settle();
        // settle() lets the dialog close before the check that its text is gone.
        assertFalse(shows("You are about to unlink your Facebook account."));
    }

    /** Facebook's Graph API for HTTPS: answers success to the permissions revoke, and is unreachable for anything else. */
    private static class FacebookGraph extends URLStreamHandler implements URLStreamHandlerFactory {
        @Override public URLStreamHandler createURLStreamHandler(String protocol) {
            // Only https is handled here. Returning null for other protocols leaves the built-in
            // handlers in use.
            return protocol.equals("https") ? this : null;
        }

        @Override protected URLConnection openConnection(URL url) throws IOException {
            // Any other host or path fails like an unreachable server, so only a request ending in
            // /me/permissions on the Graph host succeeds.
            if (!url.getHost().equals("graph.facebook.com") || !url.getPath().endsWith("/me/permissions")) {
                throw new IOException("no route to " + url.getHost());
            }
            // The connection is minimal: connect and disconnect do nothing, and anything written
            // is discarded. Every response is 200 with the body {"success":true}.
            return new HttpURLConnection(url) {
                @Override public void connect() {
                }

                @Override public void disconnect() {
                }

                @Override public boolean usingProxy() {
                    return false;
                }

                @Override public OutputStream getOutputStream() {
                    return new ByteArrayOutputStream();
                }

                @Override public int getResponseCode() {
                    return HTTP_OK;
                }

                @Override public InputStream getInputStream() {
                    return new ByteArrayInputStream("{\"success\":true}".getBytes());
                }
            };
        }
    }
}
