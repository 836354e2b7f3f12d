/*
 * Checks the welcome screen's Facebook login in two outcomes, with no Facebook servers involved. A
 * cancelled FacebookActivity result must leave the welcome screen with a login error dialog. A
 * granted login is produced by handing UserProfileMan the JSON a Graph "me" request would return.
 * After that, the app should sign the new member up and log in, show the tab bar and the interests
 * overlay, and store the profile picture. The Facebook id must then authenticate on the server.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.facebook.FacebookActivity;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.InterestsFragment;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Facebook's own login screen and Graph answer need Facebook's servers: the test answers for them. */
public class FacebookLoginTest extends AppTest {

    @Test public void logInWithFacebook() throws Exception {
        startApp();
        click("Connect with Facebook");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // Facebook's screen cancelled: the welcome screen stays with the login error
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        waitFor("Could not log in.");
        click("OK");
        assertTrue(shows("Browse as guest"));

        // a granted login: the Graph "me" answer reaches the app, which signs the new Facebook user up and logs in
        String picture = System.getProperty("heyletsapp.api.url").replace("/Api", "/rank/2.jpg");
        UserProfileMan.getInstance().loggedInWithUserData(new JSONObject("{\"id\":\"10501\",\"first_name\":\"Fay\","
                + "\"last_name\":\"Book\",\"email\":\"fay@facebooklogintest.example\",\"gender\":\"female\",\"birthday\":\"07/04/1990\","
                + "\"picture\":{\"data\":{\"is_silhouette\":false,\"url\":\"" + picture + "\"}}}"));
        // Polls until the tab bar is visible and a logged-in user is set.
        waitUntil("the tabs with the Facebook member", new Callable<Boolean>() {
            @Override public Boolean call() {
                return activity.findViewById(R.id.main_tab_bar).getVisibility() == View.VISIBLE
                        && UserProfileMan.getInstance().getLoggedInUser() != null;
            }
        });
        settle();
        HLMember member = UserProfileMan.getInstance().getLoggedInUser();
        assertEquals("Fay", member.getName());
        assertTrue(UserProfileMan.getInstance().isLoggedUserFromFacebook());
        // A newly signed-up Facebook member lands on the interests picker in the overlay
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_overlay_container) instanceof InterestsFragment);
        // An imgId above 0 shows the picture was stored on the server for the new member.
        assertTrue(api("GET", "V2/members/" + member.getMemberid(), null).path("member").path("imgId").asLong() > 0);
        // Authenticating by the Facebook id alone must now succeed, which ties the server account
        // to 10501.
        assertEquals("Valid", api("POST", "authenticate", null, "facebookId", "10501").path("status").asText());
    }
}
