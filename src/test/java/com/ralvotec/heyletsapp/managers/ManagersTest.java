package com.ralvotec.heyletsapp.managers;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.CommentManager;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The managers' own requests against the backend stand-in, without the screens. */
public class ManagersTest extends AppTest {

    @Test public void badPasswordThenLoginListLikeAndFollowThroughTheManagers() {
        JsonNode ida = member("Ida", "ida@managerstest.example", "secret1");
        long me = ida.path("memberId").asLong();
        JsonNode bo = member("Bo", "bo@managerstest.example", "secret2");
        long expId = experience(bo.path("userToken").asText(), "Harbour Bar", 103, "Sunset drinks");
        startApp();

        final Reply failed = new Reply();
        UserProfileMan.getInstance().setUserProfileManListener(new UserProfileMan.UserProfileManListener() {
            @Override public void loginFailedWithError(Throwable error) {
                failed.onResponse(null, error);
            }
        });
        UserProfileMan.getInstance().loginWithEmailAndPassword("ida@managerstest.example", "wrong");
        assertEquals("Wrong email or password.", failed.await().error.getMessage());
        UserProfileMan.getInstance().loginWithEmailAndPassword("ida@managerstest.example", "secret1");
        waitUntil("login", new Callable<Boolean>() {
            @Override public Boolean call() {
                return UserProfileMan.getInstance().getLoggedInUser() != null;
            }
        });
        assertEquals(Long.valueOf(me), UserProfileMan.getLoggedInMemberID());

        ExperienceMan trending = new ExperienceMan("Trending");
        Reply loaded = new Reply();
        trending.load(loaded);
        assertEquals(null, loaded.await().error);
        HLExperience experience = trending.getItemById(expId);
        assertEquals("Sunset drinks", experience.getDescription());

        final Reply liked = new Reply();
        new WishlistersMan(expId).likeExperience(experience, true, new Callback() {
            @Override public void onResponse(String response) {
                liked.onResponse(response, null);
            }

            @Override public void onError(Throwable error) {
                liked.onResponse(null, error);
            }
        });
        liked.await();
        assertEquals(Integer.valueOf(1), UserProfileMan.getInstance().getLoggedInUser().getLikeCount());

        Reply boFetched = new Reply();
        MemberMan.fetchMemberInfoForID(bo.path("memberId").asLong(), false, boFetched);
        MemberMan.updateFollowMember((HLMember) boFetched.await().value, true, new Reply());
        settle();
        Reply boAgain = new Reply();
        MemberMan.fetchMemberInfoForID(bo.path("memberId").asLong(), false, boAgain);
        assertEquals(Integer.valueOf(1), ((HLMember) boAgain.await().value).getFollowedByCount());
        FollowMan followers = new FollowMan(bo.path("memberId").asLong(), "followers");
        loaded = new Reply();
        followers.load(loaded);
        loaded.await();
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
    }

    /** Records a manager's answer and runs the main looper until it comes. */
    private class Reply implements NetworkMan.CompletionCallback, ExperienceLoadEvents {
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
            error = new Throwable("load failed");
            done = true;
        }

        Reply await() {
            waitUntil("a reply", new Callable<Boolean>() {
                @Override public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
