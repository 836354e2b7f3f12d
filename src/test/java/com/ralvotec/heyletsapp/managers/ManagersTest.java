/*
 * Exercises the managers directly, with no screen taps: a wrong and then a right email login, the
 * trending list, a like, and a follow read back as a follower count and a follower list. It also
 * reports and deletes a comment. The main test then runs the private cases one after another on
 * the same app and login, because they share its database and logged-in state; the last of them
 * logs in as another member. Reply adapts both callback styles the managers use, network
 * completions and list load events, and its await runs the looper until one arrives.
 */
package com.ralvotec.heyletsapp.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.models.HLWishlisterItem;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.CommentManager;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** The managers' own requests against the backend stand-in, without the screens. */
public class ManagersTest extends AppTest {

    @Test public void badPasswordThenLoginListLikeAndFollowThroughTheManagers() throws Exception {
        JsonNode ida = member("Ida", "ida@managerstest.example", "secret1");
        long me = ida.path("memberId").asLong();
        JsonNode bo = member("Bo", "bo@managerstest.example", "secret2");
        long expId = experience(bo.path("userToken").asText(), "Harbour Bar", 103, "Sunset drinks");
        startApp();

        // This listener only routes login failures into the Reply, so the wrong password's error
        // can be awaited.
        final Reply failed = new Reply();
        UserProfileMan.getInstance().setUserProfileManListener(new UserProfileMan.UserProfileManListener() {
            @Override public void loginFailedWithError(Throwable error) {
                failed.onResponse(null, error);
            }
        });
        UserProfileMan.getInstance().loginWithEmailAndPassword("ida@managerstest.example", "wrong");
        assertEquals("Wrong email or password.", failed.await().error.getMessage());
        UserProfileMan.getInstance().loginWithEmailAndPassword("ida@managerstest.example", "secret1");
        // The correct login is seen through the manager's state rather than this listener, so the
        // test polls for a logged-in user.
        waitUntil("login", new Callable<Boolean>() {
            @Override public Boolean call() {
                return UserProfileMan.getInstance().getLoggedInUser() != null;
            }
        });
        // The static member id is a Long and must match the id in Ida's sign-up reply.
        assertEquals(Long.valueOf(me), UserProfileMan.getLoggedInMemberID());

        ExperienceMan trending = new ExperienceMan("Trending");
        Reply loaded = new Reply();
        // Here Reply acts as the load events: success marks it done with no error, and failure
        // sets a generic error.
        trending.load(loaded);
        assertEquals(null, loaded.await().error);
        HLExperience experience = trending.getItemById(expId);
        assertEquals("Sunset drinks", experience.getDescription());

        final Reply liked = new Reply();
        // The anonymous Callback forwards both outcomes into the Reply so await can wait for
        // either.
        new WishlistersMan(expId).likeExperience(experience, true, new Callback() {
            @Override public void onResponse(String response) {
                liked.onResponse(response, null);
            }

            @Override public void onError(Throwable error) {
                liked.onResponse(null, error);
            }
        });
        liked.await();
        // Ida has now liked one experience, and the logged-in member's like count shows it.
        assertEquals(Integer.valueOf(1), UserProfileMan.getInstance().getLoggedInUser().getLikeCount());

        Reply boFetched = new Reply();
        MemberMan.fetchMemberInfoForID(bo.path("memberId").asLong(), false, boFetched);
        // The follow's own Reply is never awaited, so settle lets the request finish before Bo is
        // fetched again.
        MemberMan.updateFollowMember((HLMember) boFetched.await().value, true, new Reply());
        settle();
        Reply boAgain = new Reply();
        MemberMan.fetchMemberInfoForID(bo.path("memberId").asLong(), false, boAgain);
        assertEquals(Integer.valueOf(1), ((HLMember) boAgain.await().value).getFollowedByCount());
        FollowMan followers = new FollowMan(bo.path("memberId").asLong(), "followers");
        // A Reply is single-use because done is never reset, so a fresh one is made for the
        // follower list.
        loaded = new Reply();
        followers.load(loaded);
        loaded.await();
        // With a follower count of 1, Ida is the first and only follower.
        assertEquals(Long.valueOf(me), followers.getItem(0).getMemberid());

        // a comment never shown here: reporting it and deleting it both answer
        long comment = api("POST", "comments/addCommentToExperience/" + expId, ida.path("userToken").asText(), "cBody", "Come early")
                .path("result").get(0).asLong();
        Reply reported = new Reply();
        CommentManager.reportComment(comment, reported);
        assertEquals(null, reported.await().error);
        Reply deleted = new Reply();
        CommentManager.deleteComment(comment, deleted);
        assertEquals(null, deleted.await().error);

        // The app keeps one database for the whole process, so the managers' other cases run
        // here, on the same app.
        cachedMemberIsUpdatedFromTheirPosts();
        failedExperienceSavesReleaseTheCache();
        followLookupsAnswerInEitherOrder();
        categoryWithoutItsOwnColorGetsAnyStyleColor();
        wishlisterCacheIsReleasedAfterAFailedSaveAndClearedWeekly();
        imagesLoadThroughTheSizedDiskCache();
        failedFacebookProfileRequestIsReportedAndTheWaitEnds();
        // This case reads the current member's name and so has to run while Ida is still logged
        // in; the next case switches the login to Kai, which is why it comes last.
        memberFetchFailureIsAFailureNotALogin();
        failedReloginLeavesEmailLoginOpen();
    }

    /** A member cached with old data takes the data their posts bring. */
    private void cachedMemberIsUpdatedFromTheirPosts() throws Exception {
        JsonNode cy = member("Cy", "cy@managerstest.example", "secret3");
        long cyId = cy.path("memberId").asLong();
        experience(cy.path("userToken").asText(), "Corner Cafe", 103, "Flat white");

        // Cy is cached with an outdated follower count; his posts bring the current one (0).
        Reply fetched = new Reply();
        MemberMan.fetchMemberInfoForID(cyId, false, fetched);
        HLMember stale = (HLMember) fetched.await().value;
        // Setting 5 and saving it makes the cached row differ from the server, where Cy has no
        // followers; loading his posts has to bring 0 into both the post's member and the database
        // row.
        stale.setFollowedByCount(5);
        DatabaseManager.getMemberDao().createOrUpdate(stale);
        ExperienceMan posts = new ExperienceMan(cyId, false);
        Reply loaded = new Reply();
        posts.loadPostsForMember(cyId, loaded);
        assertEquals(null, loaded.await().error);
        assertEquals(Integer.valueOf(0), posts.getItem(0).getMember().getFollowedByCount());
        assertEquals(Integer.valueOf(0), DatabaseManager.getMemberDao().queryForId(cyId).getFollowedByCount());
    }

    private void failedExperienceSavesReleaseTheCache() throws Exception {
        long deeId = member("Dee", "dee@managerstest.example", "secret4").path("memberId").asLong();
        Reply fetched = new Reply();
        MemberMan.fetchMemberInfoForID(deeId, false, fetched);
        fetched.await();

        // A post without its member, then a list holding an empty entry: each save fails, and
        // the next save on another thread still goes through.
        try {
            // An HLExperience with no member makes the save throw NullPointerException, the
            // failure the thread check below follows.
            ExperienceCacheMan.getInstance().savePostsOrWishlist(deeId, Arrays.asList(new HLExperience()), false);
            fail("saved an experience without a member");
        } catch (NullPointerException expected) {
        }
        assertSavesOnAnotherThread();
        try {
            ExperienceCacheMan.getInstance().saveExperienceList(Arrays.asList((HLExperience) null), "Trending", false);
            fail("saved a null experience");
        } catch (NullPointerException expected) {
        }
        assertSavesOnAnotherThread();
    }

    private void assertSavesOnAnotherThread() throws InterruptedException {
        assertRunsOnAnotherThread(new Runnable() {
            @Override public void run() {
                // An empty Trending list gives the save nothing to fail on, so a hang here points
                // at the cache still being held.
                ExperienceCacheMan.getInstance().saveExperienceList(new ArrayList<HLExperience>(), "Trending", false);
            }
        });
    }

    private void assertRunsOnAnotherThread(Runnable save) throws InterruptedException {
        // A daemon thread, so a stuck save cannot keep the test JVM alive; join waits up to 5000
        // ms, and a thread still alive then fails the test.
        Thread thread = new Thread(save);
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse("the cache stayed locked", thread.isAlive());
    }

    /** Whether the user follows a member and is followed by them, asked in either order. */
    private void followLookupsAnswerInEitherOrder() {
        long eliId = member("Eli", "eli@managerstest.example", "secret5").path("memberId").asLong();
        long fayId = member("Fay", "fay@managerstest.example", "secret6").path("memberId").asLong();
        Reply eliFetched = new Reply();
        MemberMan.fetchMemberInfoForID(eliId, false, eliFetched);
        HLMember eli = (HLMember) eliFetched.await().value;
        Reply fayFetched = new Reply();
        MemberMan.fetchMemberInfoForID(fayId, false, fayFetched);
        HLMember fay = (HLMember) fayFetched.await().value;

        // Neither Eli nor Fay has any follow relation with Ida. Eli is asked followed-by first and
        // Fay following first, so both orders are covered and all four answers are false.
        assertFalse(LocalRelationshipMan.getInstance().isCurrentUserFollowedBy(eli));
        assertFalse(LocalRelationshipMan.getInstance().isCurrentUserFollowingMember(eli));
        assertFalse(LocalRelationshipMan.getInstance().isCurrentUserFollowingMember(fay));
        assertFalse(LocalRelationshipMan.getInstance().isCurrentUserFollowedBy(fay));
    }

    private void categoryWithoutItsOwnColorGetsAnyStyleColor() {
        Set<Integer> colors = new HashSet<Integer>();
        // Collects 200 draws for one category id; the test only needs the edgy style color to
        // appear among them at least once.
        for (int i = 0; i < 200; i++) {
            colors.add(CategoryColorMan.getInstance().getColor(987654L));
        }
        assertTrue(colors.contains(ColorMan.getInstance().getColorByKey(ColorMan.COLOR_MAN_COLORS.CMC_STYLE_EDGY)));
    }

    private void wishlisterCacheIsReleasedAfterAFailedSaveAndClearedWeekly() throws Exception {
        // A page holding an empty entry fails to save, and the next save on another thread still
        // goes through.
        try {
            WishlistersCacheMan.getInstance().saveWishlisterList(Arrays.asList((HLWishlisterItem) null), 987654L);
            fail("saved a null wishlister");
        } catch (NullPointerException expected) {
        }
        // A wishlister with a member id set, saved from a second thread, so a cache left held by
        // the failed save shows up as a timeout.
        final HLWishlisterItem wishlister = new HLWishlisterItem();
        wishlister.setMemberId(987653L);
        assertRunsOnAnotherThread(new Runnable() {
            @Override public void run() {
                WishlistersCacheMan.getInstance().saveWishlisterList(Arrays.asList(wishlister), 987654L);
            }
        });
        assertEquals(1, WishlistersCacheMan.getInstance().getCachedList(987654L).size());

        // The first weekly cleanup on a device clears the cached wishlisters.
        WishlistersCacheMan.getInstance().clearOldWishlisters();
        assertEquals(0, WishlistersCacheMan.getInstance().getCachedList(987654L).size());
    }

    /** Records a manager's answer and runs the main looper until it comes. */
    private class Reply implements NetworkMan.CompletionCallback, ExperienceLoadEvents {
        /**
         * value and error come from onResponse; done is set by every callback except onLoadStart.
         */
        Object value;
        Throwable error;
        boolean done;

        @Override public void onResponse(Object value, Throwable error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        @Override public void onLoadStart(boolean paged) {
        }

        @Override public void onLoadSuccess(boolean paged) {
            done = true;
        }

        @Override public void onLoadError(boolean paged) {
            // Load events carry no error object, so a generic Throwable marks the failure for
            // callers that check error.
            error = new Throwable("load failed");
            done = true;
        }

        Reply await() {
            // Polls done through the base class's waitUntil and returns this so callers can read
            // value or error directly.
            waitUntil("a reply", new Callable<Boolean>() {
                @Override public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    private void failedReloginLeavesEmailLoginOpen() {
        JsonNode kai = member("Kai", "kai@managerstest.example", "secret1");
        logIn("kai@managerstest.example", "secret1", kai.path("memberId").asLong());

        // the password is changed on another device and this session ends on the server: the
        // token check fails, the relogin with the stored password fails, the app logs out
        api("POST", "administration/members/edit", kai.path("userToken").asText(), "memberId", kai.path("memberId").asText(),
                "email", "kai@managerstest.example", "oldPassword", "secret1", "newPassword", "secret2");
        api("PUT", "logout", UserProfileMan.getInstance().getUserToken());
        // With the session ended and the stored password no longer valid, the refresh is expected
        // to end in a logout, which the wait checks.
        UserProfileMan.getInstance().refreshUserAccount();
        waitUntil("the logout", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !UserProfileMan.getInstance().isUserLoggedIn();
            }
        });
        settle();

        // Logging in with the new password afterwards shows that email login still works.
        logIn("kai@managerstest.example", "secret2", kai.path("memberId").asLong());
    }

    private void memberFetchFailureIsAFailureNotALogin() {
        // The current member's name is kept to check that it survives the failed refresh.
        String name = UserProfileMan.getInstance().getLoggedInUser().getName();
        final Reply succeeded = new Reply();
        final Reply failed = new Reply();
        UserProfileMan.getInstance().setUserProfileManListener(new UserProfileMan.UserProfileManListener() {
            @Override public void loginSucceededWithValue(HLMember member) {
                succeeded.onResponse(member, null);
            }

            @Override public void loginFailedWithError(Throwable error) {
                failed.onResponse(null, error);
            }
        });
        String server = System.getProperty("heyletsapp.api.url");
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:1/Api"); // the server can't be reached
        // The finally block restores the address even if the wait fails, so the cases after this
        // one reach the server again.
        try {
            UserProfileMan.getInstance().updateUserInfo();
            assertNotNull(failed.await().error);
        } finally {
            System.setProperty("heyletsapp.api.url", server);
        }
        settle();
        // No success callback and no name change follow the failed fetch.
        assertFalse(succeeded.done);
        assertEquals(name, UserProfileMan.getInstance().getLoggedInUser().getName());
    }

    private void failedFacebookProfileRequestIsReportedAndTheWaitEnds() {
        final Reply failed = new Reply();
        FacebookMan.getInstance().setFacebookManListener(new FacebookMan.FacebookManListener() {
            @Override public void loggedInWithUserData(JSONObject userData) {
                failed.onResponse(userData, null);
            }

            @Override public void loginFailedWithError(Throwable error) {
                failed.onResponse(null, error);
            }

            @Override public void loginCancelled() {
            }
        });
        // The waiting dialog is shown first so the test can see that a failed profile request
        // dismisses it.
        MessageMan.getInstance().showWaitingDialog();
        settle();
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());

        // Facebook's servers can't be reached from here: the profile request fails
        FacebookMan.getInstance().fetchUserData(new AccessToken("expired", FacebookSdk.getApplicationId(), "10501",
                null, null, null, null, null));
        assertNotNull(failed.await().error);
        settle();
        assertFalse(waiting.isShowing());
    }

    private void imagesLoadThroughTheSizedDiskCache() {
        ImageMan.displayImage(System.getProperty("heyletsapp.api.url").replace("/Api", "/rank/2.jpg"), null, 0);
        waitUntil("the download", new Callable<Boolean>() {
            @Override public Boolean call() {
                // Waits on Picasso's own stats until one download is counted, then lets pending
                // writes finish.
                return ImageMan.picasso.getSnapshot().downloadCount > 0;
            }
        });
        settle();
        // Lists the picasso-cache folder under the app's cache dir; a name ending in .1 is what
        // the check counts as a stored body.
        String[] kept = new File(activity.getCacheDir(), "picasso-cache").list();
        boolean body = false;
        for (String name : kept) {
            body |= name.endsWith(".1");
        }
        assertTrue("cache holds " + java.util.Arrays.toString(kept), body);
    }

    /** Logs in through the manager and waits until the member is there. */
    private void logIn(String email, String password, final long memberId) {
        UserProfileMan.getInstance().loginWithEmailAndPassword(email, password);
        waitUntil("login", new Callable<Boolean>() {
            @Override public Boolean call() {
                // Checking the member id as well keeps a login still held by an earlier member
                // from passing the wait.
                return UserProfileMan.getInstance().isUserLoggedIn() && Long.valueOf(memberId).equals(UserProfileMan.getLoggedInMemberID());
            }
        });
        settle();
    }
}
