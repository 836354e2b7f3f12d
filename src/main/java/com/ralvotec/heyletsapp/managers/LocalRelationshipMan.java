/*
 * Answers whether the logged-in user follows, or is followed by, another member, and adds or
 * removes follow rows in the local database. Answers come from an in-memory LruCache keyed by
 * member id, whose value map holds separate "following" and "followed" flags. A missing flag is
 * filled by querying the logged-in user's follow relations and is written back through
 * updateRelationshipCacheForMember. Adding or removing a row drops the cache entries of both
 * members, so the next lookup reloads from the database. The follow and unfollow methods also
 * adjust the in-memory counters on both member objects when the row change succeeds.
 */
package com.ralvotec.heyletsapp.managers;

import android.util.LruCache;

import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.models.HLFollowRelation;
import com.ralvotec.heyletsapp.models.HLMember;
import com.noveogroup.android.log.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalRelationshipMan {

    /**
     * Maximum number of cached members. LruCache counts each entry as one unless sizeOf is
     * overridden, so up to 1000 members are held, with the least recently used dropped first.
     */
    private int kCacheSize = 1000;

    static final String kRelationshipCacheFollowing = "following";
    static final String kRelationshipCacheFollowed = "followed";


    /**
     * Keyed by member id. Each map holds up to two flags under the keys above, and either flag may
     * be absent.
     */
    private LruCache<Long, Map<String, Boolean>> relationshipCache = new LruCache<>(kCacheSize);

    public static LocalRelationshipMan getInstance() {
        return LocalRelationshipManHolder.relationshipMan;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation ensures that creation happens once.
     */
    private static class LocalRelationshipManHolder {
        public static LocalRelationshipMan relationshipMan = new LocalRelationshipMan();
    }

    /**
     * An entry without the "following" flag counts as a miss, so an entry created by
     * isCurrentUserFollowedBy alone still triggers a database check here. When nobody is logged
     * in, the answer is false and that false is cached too. It stays until the entry is dropped or
     * clearCache runs.
     */
    public boolean isCurrentUserFollowingMember(HLMember member) {
        Map<String, Boolean> status = cachedRelationshipForMember(member);
        boolean isFollowing = false;

        if (status == null || status.get(kRelationshipCacheFollowing) == null) {

            HLMember loggedInUser = UserProfileMan.getInstance().getLoggedInUser();

            if (loggedInUser != null) {
                List<HLMember> follows = getFollowees(loggedInUser);

                Iterator<HLMember> iterator = follows.iterator();

                while (iterator.hasNext()) {
                    HLMember memberToCheck = iterator.next();
                    // Matches by member id rather than object identity. Null followees in the
                    // relation list are skipped.
                    if (memberToCheck != null && memberToCheck.getMemberid().equals(member.getMemberid())) {
                        isFollowing = true;
                        break;
                    }
                }
            } else {
                isFollowing = false;
            }

            updateRelationshipCacheForMember(member, isFollowing, null);

        } else {
            // An entry holding only "followed" is looked up above, so get is not null here.
            isFollowing = status.get(kRelationshipCacheFollowing);
        }

        return isFollowing;
    }

    /**
     * Works like isCurrentUserFollowingMember, but uses List.contains, so the match relies on
     * HLMember.equals instead of comparing member ids.
     */
    public boolean isCurrentUserFollowedBy(HLMember member) {
        Map<String, Boolean> status = cachedRelationshipForMember(member);
        boolean isFollowedBy;

        if (status == null || status.get(kRelationshipCacheFollowed) == null) {
            HLMember loggedInUser = UserProfileMan.getInstance().getLoggedInUser();

            if (loggedInUser != null) {
                List<HLMember> followedBys = getFollowers(loggedInUser);
                isFollowedBy = followedBys.contains(member);
            } else {
                isFollowedBy = false;
            }

            updateRelationshipCacheForMember(member, null, isFollowedBy);

        } else {
            // As above, an entry holding only "following" is looked up first.
            isFollowedBy = status.get(kRelationshipCacheFollowed);
        }

        return isFollowedBy;
    }

    /**
     * Returns null when the member has no entry. Otherwise it returns the cached map itself, so
     * changes made to it change the cache.
     */
    public Map<String, Boolean> cachedRelationshipForMember(HLMember member) {
        return relationshipCache.get(member.getMemberid());
    }

    /**
     * Loads the member by id first. A missing row or a SQLException gives false.
     */
    public boolean isCurrentUserFollowingMemberById(Long memberId) {
        HLMember member = null;

        try {
            member = DatabaseManager.getMemberDao().queryForId(memberId);
        } catch (SQLException e) {
            Log.e(e);
        }

        return member != null ? isCurrentUserFollowingMember(member) : false;
    }

    /**
     * Merges into the existing entry. A null argument leaves that flag as it was, so a caller can
     * set one flag without erasing the other. The put also marks the entry as most recently used.
     */
    public void updateRelationshipCacheForMember(HLMember member, Boolean isFollowing, Boolean isFollowedBy) {

        Map<String, Boolean> cachedItem = cachedRelationshipForMember(member);

        if (cachedItem == null) {
            cachedItem = new HashMap<>();
        }

        if (isFollowing != null) {
            cachedItem.put(kRelationshipCacheFollowing, isFollowing);
        }

        if (isFollowedBy != null) {
            cachedItem.put(kRelationshipCacheFollowed, isFollowedBy);
        }

        relationshipCache.put(member.getMemberid(), cachedItem);
    }


    /**
     * The counters move only when addMemberToFollowers created a new row. An existing relation, a
     * null member or a database error leaves them unchanged.
     */
    public void makeMemberFollowAnotherMember(HLMember loggedInMember, HLMember memberToFollow) {

        if (addMemberToFollowers(loggedInMember, memberToFollow)) {
            loggedInMember.setFollowingCount(loggedInMember.getFollowingCount() + 1);
            memberToFollow.setFollowedByCount(memberToFollow.getFollowedByCount() + 1);
        }
    }

    public void makeMemberUnfollowAnotherMember(HLMember loggedInMember, HLMember memberToUnfollow) {
        if (removeFollower(loggedInMember, memberToUnfollow)) {
            loggedInMember.setFollowingCount(loggedInMember.getFollowingCount() - 1);
            memberToUnfollow.setFollowedByCount(memberToUnfollow.getFollowedByCount() - 1);
        }
    }

    public void clearCache() {
        relationshipCache.evictAll();
    }

    /**
     * isFollowing is the state the change produced. True means a follow is being undone, so the
     * row is removed and both counters drop by one. False means an unfollow is being undone, so
     * the row is re-added and both counters rise by one.
     */
    public void undoRelationshipChange(boolean isFollowing, HLMember follower, HLMember followee) {
        if (isFollowing) {
            if (removeFollower(follower, followee)) {
                follower.setFollowingCount(follower.getFollowingCount() - 1);
                followee.setFollowedByCount(followee.getFollowedByCount() - 1);
            }
        } else {
            if (addMemberToFollowers(follower, followee)) {
                follower.setFollowingCount(follower.getFollowingCount() + 1);
                followee.setFollowedByCount(followee.getFollowedByCount() + 1);
            }
        }
    }


    /**
     * Queries relations whose follower column equals the member and collects their followee side.
     * On a SQLException the error is logged and an empty list is returned.
     */
    public List<HLMember> getFollowees(HLMember member) {
        List<HLMember> followees = new ArrayList<>();

        try {
            List<HLFollowRelation> followRelationList = DatabaseManager.getFollowersDao().queryForEq("follower", member);
            for (HLFollowRelation followRelation : followRelationList) {
                followees.add(followRelation.getFollowee());
            }
        } catch (SQLException e) {
            Log.e(e);
        }

        return followees;
    }

    /**
     * Same as getFollowees but on the followee column. Relations with a null follower are logged
     * and left out.
     */
    public List<HLMember> getFollowers(HLMember member) {
        List<HLMember> followers = new ArrayList<>();

        try {
            List<HLFollowRelation> followRelationList = DatabaseManager.getFollowersDao().queryForEq("followee", member);
            for (HLFollowRelation followRelation : followRelationList) {

                if (followRelation.getFollower() == null) {
                    Log.e("Follower value should not be null!");
                    continue;
                }

                followers.add(followRelation.getFollower());
            }
        } catch (SQLException e) {
            Log.e(e);
        }

        return followers;
    }


    /**
     * Returns true only when a new row was inserted. An existing row for the same pair gives
     * false, with no insert.
     */
    public boolean addMemberToFollowers(HLMember follower, HLMember followee) {

        if (follower == null || followee == null) {
            return false;
        }

        boolean wasLinkAdded;
        try {

            final HLFollowRelation existingRelation = (HLFollowRelation) DatabaseManager.getFollowersDao().
                    queryBuilder().where().eq("follower", follower.getMemberid()).
                    and().eq("followee", followee.getMemberid()).queryForFirst();

            // Both cache entries are dropped before the insert, even when the row already exists,
            // so later lookups re-read the database.
            relationshipCache.remove(follower.getMemberid());
            relationshipCache.remove(followee.getMemberid());

            if (existingRelation == null) {
                // The constructor takes the followee first and the follower second.
                HLFollowRelation relation = new HLFollowRelation(followee, follower);
                DatabaseManager.getFollowersDao().create(relation);
                wasLinkAdded = true;
            } else {
                wasLinkAdded = false;
            }

        } catch (SQLException e1) {
            Log.e(e1);
            wasLinkAdded = false;
        }

        return wasLinkAdded;
    }

    /**
     * Deletes every row for the pair and returns true whenever the delete runs without a
     * SQLException. The number of deleted rows is only logged.
     */
    private boolean removeFollower(HLMember follower, HLMember followee) {

        if (follower == null || followee == null) {
            return false;
        }

        boolean wasLinkRemoved;

        try {
            int rowsDeleted = DatabaseManager.getFollowersDao().delete(DatabaseManager.getFollowersDao()
                    .queryBuilder()
                    .where()
                    .eq("follower", follower.getMemberid())
                    .and()
                    .eq("followee", followee.getMemberid()).query());

            Log.d("Removed %d follow relations", rowsDeleted);

            relationshipCache.remove(followee.getMemberid());
            relationshipCache.remove(follower.getMemberid());
            wasLinkRemoved = true;
        } catch (SQLException e1) {
            Log.e(e1);
            wasLinkRemoved = false;
        }

        return wasLinkRemoved;
    }
}
