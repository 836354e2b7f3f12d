/*
 * Creates two members on the backend through AppTest's helpers, has the second follow the first,
 * and has the first post one experience. Both are then fetched with
 * MemberMan.fetchMemberInfoForID, and the test checks what the local member table holds: name, UTC
 * birth day, counts, top category and follower. It ends by checking that an unknown id yields null
 * from the fetch and from both caches, and that error bodies parse to null.
 */
package com.ralvotec.heyletsapp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.ExperienceCacheMan;
import com.ralvotec.heyletsapp.managers.LocalRelationshipMan;
import com.ralvotec.heyletsapp.models.HLComment;
import com.ralvotec.heyletsapp.models.HLMember;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class MemberManTest extends AppTest {

    @Test public void memberJsonIsStoredAndReadBackAndUnknownIdsGiveNothing() throws Exception {
        JsonNode mia = member("Mia", "mia@membermantest.example", "pw1");
        JsonNode fan = member("Fan", "fan@membermantest.example", "pw2");
        long miaId = mia.path("memberId").asLong(), fanId = fan.path("memberId").asLong();
        api("POST", "followMember/" + miaId, fan.path("userToken").asText());
        experience(mia.path("userToken").asText(), "Cafe Mia", 102, "Good coffee");

        fetch(fanId);
        fetch(miaId);
        HLMember stored = DatabaseManager.getMemberDao().queryForId(miaId);
        assertEquals("Mia", stored.getName());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("1990-01-01", day.format(stored.getBirthDate()));
        // Each count is 1: the one follow and the one experience made above.
        assertEquals(Integer.valueOf(1), stored.getFollowedByCount());
        assertEquals(Integer.valueOf(1), stored.getExperienceCount());
        // Category 102 is the category of Mia's only experience, so it heads her top categories.
        assertEquals(Long.valueOf(102), stored.getTopCategories().get(0).getCategoryID());
        assertEquals(Long.valueOf(fanId), LocalRelationshipMan.getInstance().getFollowers(stored).get(0).getMemberid());

        assertNull(fetch(99999L));
        assertNull(MemberMan.getMemberByIdFromCache(99999L));
        assertNull(ExperienceCacheMan.getInstance().getExperienceById(99999L));
        // a reply without a status, such as an error body, gives no member and no comments
        assertNull(MemberMan.createWithJSONString("{\"error\":\"Not found\"}"));
        assertNull(HLComment.createListWithJSONString("{\"error\":\"Not found\"}"));
    }

    /** Fetches a member as the app does; returns what the completion got. */
    private HLMember fetch(long id) {
        // A one-slot array lets the callback hand back its result, since an anonymous class can
        // only capture effectively final locals.
        final Object[] reply = new Object[1];
        MemberMan.fetchMemberInfoForID(id, false, new NetworkMan.CompletionCallback() {
            @Override public void onResponse(Object member, Throwable error) {
                // A null member is stored as the marker "none" so the wait still ends; an error is
                // kept as the Throwable.
                reply[0] = error != null ? error : member == null ? "none" : member;
            }
        });
        waitUntil("member " + id, new Callable<Boolean>() {
            @Override public Boolean call() {
                return reply[0] != null;
            }
        });
        // Both the marker and an error give null, so callers see null for any reply that carried
        // no member.
        return reply[0] instanceof HLMember ? (HLMember) reply[0] : null;
    }
}
