/*
 * Keeps a local database cache of the members who wishlisted each experience, stored as rows keyed
 * by experience id and member id. Reads return one experience's rows sorted by member id, with the
 * logged-in member moved to the front. Writes first look up an existing row for the same
 * experience and member and reuse its id, so createOrUpdate replaces that row instead of adding a
 * second one. The three writing methods share one lock, and a periodic call deletes every cached
 * row once a week has passed since the last clear.
 */
package com.ralvotec.heyletsapp.managers;

import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.models.HLWishlisterItem;
import com.ralvotec.heyletsapp.util.Log;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WishlistersCacheMan {

    /**
     * Created on first use by getInstance; the double null check means the synchronized block is
     * only entered while the instance is still null.
     */
    private static WishlistersCacheMan instance = null;


    /**
     * Held by saveWishlisterList, addLikeByMember and removeLikeByMember, so their lookups and
     * writes on this instance run one at a time.
     */
    private final Lock lock =
            new ReentrantLock();

    /* Singleton pattern */
    public static WishlistersCacheMan getInstance() {
        if (instance == null) {
            synchronized (WishlistersCacheMan.class) {
                if (instance == null) {
                    instance = new WishlistersCacheMan();
                }
            }
        }
        return instance;
    }

    /**
     * If the query throws, the empty list made on the next line is what gets returned, so callers
     * never receive null.
     */
    public List<HLWishlisterItem> getCachedList(long experienceId) {
        List<HLWishlisterItem> result = new ArrayList<HLWishlisterItem>();
        try{
            QueryBuilder<HLWishlisterItem, Integer> wishlisterQueryBuilder = DatabaseManager.getWishlisterDao().queryBuilder();
            wishlisterQueryBuilder.where().eq("experienceId", experienceId);
            wishlisterQueryBuilder.orderBy("memberId", true);
            result = wishlisterQueryBuilder.query();
        } catch (SQLException e){
            Log.e("WishlistersCacheMan.getCachedList", e);
        }
        // Only the first matching row is moved, and the loop then stops. For example, member ids
        // [3, 7, 9] with logged-in member 7 become [7, 3, 9].
        if(UserProfileMan.getInstance().getLoggedInUser()!=null){
            for(int i=0; i<result.size(); i++){
                long loggedInMemberId = UserProfileMan.getInstance().getLoggedInUser().getMemberid();
                HLWishlisterItem item = result.get(i);
                if (item.getMemberId().longValue() == loggedInMemberId){
                    result.remove(item);
                    result.add(0, item);
                    break;
                }
            }
        }
        return result;
    }

    public void saveWishlisterList(List<HLWishlisterItem> wishlisterList, long experienceId){
        // unlock is in a finally block, so an unchecked exception here (for example a null list
        // or item) does not leave the lock held.
        lock.lock();
        try {
            for(int i=0; i<wishlisterList.size(); i++){
                // Each item has its own try, so an SQLException on one item is logged and the loop
                // goes on with the next.
                try{
                    HLWishlisterItem item = wishlisterList.get(i);
                    item.setExperienceId(experienceId);
                    QueryBuilder<HLWishlisterItem, Integer> wishlisterQueryBuilder = DatabaseManager.getWishlisterDao().queryBuilder();
                    wishlisterQueryBuilder.where().eq("experienceId", experienceId).and()
                            .eq("memberId", item.getMemberId());

                    List<HLWishlisterItem> result = wishlisterQueryBuilder.query();
                    // Copying the id of the existing row makes createOrUpdate update that row.
                    // Without it, every refresh of a page would insert duplicates for the same
                    // member.
                    if(result.size() > 0){
                        int id = result.get(0).getId();
                        item.setId(id);
                    }
                    DatabaseManager.getWishlisterDao().createOrUpdate(item);
                } catch (SQLException e){
                    Log.e("WishlistersCacheMan.saveWishlisterList: " + experienceId, e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true when any row matches both ids, and false when none does or when the query
     * throws.
     */
    public boolean isLikedByMember(long experienceId, long memberId){
        boolean liked = false;
        try{
            QueryBuilder<HLWishlisterItem, Integer> wishlisterQueryBuilder = DatabaseManager.getWishlisterDao().queryBuilder();

            wishlisterQueryBuilder.where().eq("experienceId", experienceId).and()
                    .eq("memberId", memberId);
            List<HLWishlisterItem> result = wishlisterQueryBuilder.query();
            if(result.size() > 0){
                liked = true;
            }
        } catch (SQLException e){
            Log.e("WishlistersCacheMan.isLikedByMember: " + experienceId + " " + memberId);
        }
        return liked;
    }

    /**
     * Builds the row from the member's own fields and then does the same id lookup and upsert as
     * saveWishlisterList, so liking twice still leaves one row.
     */
    public void addLikeByMember(HLMember member, long experienceId){
        lock.lock();
        try{
            HLWishlisterItem item = new HLWishlisterItem();

            item.setExperienceId(experienceId);
            item.setImgId(member.getImgId());
            item.setInterests(member.getInterests());
            item.setMemberId(member.getMemberid());

            QueryBuilder<HLWishlisterItem, Integer> wishlisterQueryBuilder = DatabaseManager.getWishlisterDao().queryBuilder();
            wishlisterQueryBuilder.where().eq("experienceId", experienceId).and()
                    .eq("memberId", item.getMemberId());

            List<HLWishlisterItem> result = wishlisterQueryBuilder.query();
            if(result.size() > 0){
                int id = result.get(0).getId();
                item.setId(id);
            }
            DatabaseManager.getWishlisterDao().createOrUpdate(item);
        } catch (SQLException e){
            Log.e("WishlistersCacheMan.saveWishlisterList: " + experienceId, e);
        }
        lock.unlock();
    }

    public void removeLikeByMember(HLMember member, long experienceId){
        lock.lock();
        try{
            // Deletes every row for this experience and member pair. When none exists, the delete
            // removes nothing and nothing else happens.
            DeleteBuilder<HLWishlisterItem, Integer> wishlisterDeleteBuilder = DatabaseManager.getWishlisterDao().deleteBuilder();
            wishlisterDeleteBuilder.where().eq("experienceId", experienceId).and()
                    .eq("memberId", member.getMemberid());
            wishlisterDeleteBuilder.delete();
        } catch (SQLException e){
            Log.e("WishlistersCacheMan.saveWishlisterList: " + experienceId, e);
        }
        lock.unlock();
    }

    public void clearOldWishlisters(){
        long now = new Date().getTime();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000, which still fits in an int. A last clear 8 days
        // ago gives 691,200,000, which is larger, so the rows are cleared.
        long cacheTimeInMillis = 7*24*60*60*1000; // one week
        // A missing date defaults to 0, so the first call always clears and stores the date.
        if (now - PreferencesMan.getInstance().getSetting("PREF_LAST_WISHLISTERS_CLEAR_DATE", 0L) > cacheTimeInMillis) {
            try{
                DeleteBuilder<HLWishlisterItem, Integer> wishlistersDeleteBuilder = DatabaseManager.getWishlisterDao().deleteBuilder();
                // Deletes rows for all experiences, not just one. The date is stored only after
                // the delete succeeds, so a failed delete is tried again on the next call.
                wishlistersDeleteBuilder.delete();
                PreferencesMan.getInstance().setSetting("PREF_LAST_WISHLISTERS_CLEAR_DATE", now);
            } catch (SQLException e){
                Log.e("WishlistersCacheMan.clearOldWishlisters", e);
            }
        }
    }

}
