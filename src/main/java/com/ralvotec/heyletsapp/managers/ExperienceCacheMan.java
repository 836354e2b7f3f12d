package com.ralvotec.heyletsapp.managers;

import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLExperienceListOrder;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.models.HLMember_Wishlist;
import com.ralvotec.heyletsapp.util.Log;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manager to handle saving experiences to local cache and retrieving them
 */
public class ExperienceCacheMan {

    private static ExperienceCacheMan instance = null;
    private final Lock lock = new ReentrantLock();

    /**
     * Lazily creates the single shared instance with a double null check.
     */
    public static ExperienceCacheMan getInstance() {
        if (instance == null) {
            synchronized (ExperienceCacheMan.class) {
                if (instance == null) {
                    instance = new ExperienceCacheMan();
                }
            }
        }

        return instance;
    }

    // Returns the cached experiences of a list type, in list order
    public List<HLExperience> getCachedList(String listType) {
        List<HLExperience> experiences = new ArrayList<>();

        try {
            // The join filters experiences to those that have an order row for this list type,
            // sorted by orderNumber.
            QueryBuilder<HLExperience, Integer> experienceQueryBuilder = DatabaseManager.getExperienceDao().queryBuilder();
            QueryBuilder<HLExperienceListOrder, Integer> experienceListOrderQueryBuilder = DatabaseManager.getExperienceListOrderDao().queryBuilder();

            experienceListOrderQueryBuilder.where().eq("listType", listType);
            experienceListOrderQueryBuilder.orderBy("orderNumber", true);

            experienceQueryBuilder.join(experienceListOrderQueryBuilder);

            experiences = experienceQueryBuilder.query();
        } catch (SQLException e) {
            // On failure an empty list is returned, never null.
            Log.e("ExperienceCacheMan.getCachedList", e);
        }

        return experiences;
    }

    // Returns a list of experiences used for posts and wishlists
    public List<HLExperience> getCachedList(Long memberId, Boolean isWishlist) {
        List<HLExperience> experiences = new ArrayList<>();

        try {
            QueryBuilder<HLExperience, Integer> experienceQueryBuilder = DatabaseManager.getExperienceDao().queryBuilder();
            QueryBuilder<HLMember_Wishlist, Integer> member_wishlistQueryBuilder = DatabaseManager.getMember_WishlistDao().queryBuilder();

            // Load posted experiences regardless of if it was a profile or wishlist query. If its for wishlist,
            // filter after
            experienceQueryBuilder.where().eq("member_id", memberId);

            // Unboxing throws if isWishlist is null.
            if (isWishlist) {
                // Find all the experiences on this member's wishlist
                member_wishlistQueryBuilder.where().eq("member", memberId);
                List<HLMember_Wishlist> extraWishlist = member_wishlistQueryBuilder.query();

                // Collect the ids of the wishlist experiences
                List<Long> idList = new ArrayList<>(extraWishlist.size());
                for (HLMember_Wishlist member_wishlist : extraWishlist) {
                    idList.add(member_wishlist.getExperience().getId());
                }

                // Calling where() again here is the filter that keeps only wishlist ids.
                experienceQueryBuilder.where().in("id", idList);
            }

            experiences = experienceQueryBuilder.query();

        } catch (SQLException e) {
            // On failure an empty list is returned, never null.
            Log.e("ExperienceCacheMan.getCachedList", e);
        }

        return experiences;
    }

    /**
     * When removeOld is true, the list's order rows are replaced, with positions 0..n-1 in the
     * given order; otherwise experiences are saved with no order rows.
     */
    public void saveExperienceList(List<HLExperience> experiencesList, String listType, boolean removeOld) {
        // The lock is released in finally, so a runtime exception outside the per-item catch
        // does not leave it held.
        lock.lock();
        try {
            if (removeOld) {
                clearOrderListByCategory(listType);
            }

            for (int i = 0; i < experiencesList.size(); i++) {
                try {
                    HLExperience experienceToSave = experiencesList.get(i);
                    // Place and member are written before the experience so its foreign keys resolve.
                    DatabaseManager.getPlaceDao().createOrUpdate(experienceToSave.getPlace());
                    DatabaseManager.getMemberDao().createOrUpdate(experienceToSave.getMember());
                    DatabaseManager.getExperienceDao().createOrUpdate(experienceToSave);

                    // If we're refreshing (pull down to refresh), then update the position of the experiences
                    // Otherwise we're scrolling down and should be adding to the end of the list
                    if (removeOld) {
                        saveExperienceOrder(listType, experienceToSave, i);
                    }
                } catch (SQLException e) {
                    // A failed item is logged and skipped; the rest of the list is still saved.
                    Log.e("ExperienceCacheMan.saveExperienceList: " + listType + " / " + removeOld, e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Saves a member's posts, or replaces their wishlist with experiencesList when isWishList is
     * true.
     */
    public void savePostsOrWishlist(Long memberId, List<HLExperience> experiencesList, boolean isWishList) {
        HLMember_Wishlist tempMember_Wishlist;
        HLMember hlMember;
        HLExperience hlExperience;

        lock.lock();
        try {
            try {
                QueryBuilder<HLMember, Long> memberQueryBuilder = DatabaseManager.getMemberDao().queryBuilder();
                memberQueryBuilder.where().eq("memberId", memberId);
                hlMember = memberQueryBuilder.queryForFirst();

                // A missing member is treated as an error, so nothing is saved without a wishlist
                // owner.
                if (hlMember == null) {
                    throw new SQLException();
                }
            } catch (SQLException e) {
                Log.e("ExperienceCacheMan.savePostsOrWishlist: no member found for id " + memberId + " " + e.getMessage(), e);
                return;
            }

            // Clear wishlist so its fresh
            if (isWishList) {
                clearWishlistForMember(memberId);
            }

            for (int i = 0; i < experiencesList.size(); i++) {
                try {
                    hlExperience = experiencesList.get(i);

                    // Make sure the place is added, other wise we'll break foreign keys
                    DatabaseManager.getPlaceDao().createOrUpdate(hlExperience.getPlace());

                    // Check if we've cached this member before. If not, insert them.
                    HLMember member = DatabaseManager.getMemberDao().queryForId(hlExperience.getMember().getMemberid());

                    // An existing member is updated only when the incoming data has an age.
                    if (member == null) {
                        // Member doesn't exist on the phone. Add them
                        DatabaseManager.getMemberDao().create(hlExperience.getMember());
                    } else if (hlExperience.getMember().getAge() != null) {
                        // Only update the member when the age field is available
                        DatabaseManager.getMemberDao().update(hlExperience.getMember());
                    }

                    // Update if we already have one of these
                    DatabaseManager.getExperienceDao().createOrUpdate(hlExperience);

                    if (isWishList) {
                        // Link the member and the experience in the wishlist table
                        tempMember_Wishlist = new HLMember_Wishlist(hlMember, hlExperience);
                        DatabaseManager.getMember_WishlistDao().createOrUpdate(tempMember_Wishlist);
                    }
                } catch (SQLException e) {
                    Log.e("ExperienceCacheMan.savePostsOrWishlist: " + e.getMessage(), e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    // Used to delete experiences which are no longer part of any list, at most once every 7 days
    public void clearOldExperiences() {
        // Runs at most once every 7 days, tracked by a saved timestamp.
        final long now = new Date().getTime();

        // 7 days in milliseconds
        long cacheTimeInMillis = 1000 * 60 * 60 * 24 * 7;

        // A missing preference defaults to 0, so the first call always clears.
        if (now - PreferencesMan.getInstance().getSetting("PREF_LAST_EXPERIENCE_CLEAR_DATE", (long) 0) > cacheTimeInMillis) {
            try {
                DeleteBuilder<HLExperience, Integer> experienceDeleteBuilder = DatabaseManager.getExperienceDao().deleteBuilder();
                // Deletes every experience that has no order row in any list, including ones
                // cached only as posts or wishlist items.
                experienceDeleteBuilder.where().notIn(
                        "id",
                        DatabaseManager.getExperienceListOrderDao().queryBuilder().distinct().selectColumns("experience_id")
                );
                experienceDeleteBuilder.delete();

                // The timestamp is saved only after a successful delete.
                PreferencesMan.getInstance().setSetting("PREF_LAST_EXPERIENCE_CLEAR_DATE", now);
            } catch (SQLException e) {
                Log.e("ExperienceCacheMan.clearOldExperiences", e);
            }
        }
    }

    private void clearOrderListByCategory(String listType) {
        try {
            DeleteBuilder<HLExperienceListOrder, Integer> deleteBuilder = DatabaseManager.getExperienceListOrderDao().deleteBuilder();
            deleteBuilder.where().eq("listType", listType);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e("ExperienceCacheMan.clearOrderListByCategory: " + listType, e);
        }
    }

    private void clearWishlistForMember(Long memberId) {
        try {
            DeleteBuilder<HLMember_Wishlist, Integer> deleteBuilder = DatabaseManager.getMember_WishlistDao().deleteBuilder();
            deleteBuilder.where().eq("member", memberId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e("ExperienceCacheMan.clearWishlistForMember: " + memberId, e);
        }
    }

    /**
     * Creates a new order row with no check for an existing one; callers clear the list type
     * first.
     */
    private void saveExperienceOrder(String category, HLExperience experience, int position) {
        try {
            HLExperienceListOrder order = new HLExperienceListOrder();
            order.setListType(category);
            order.setExperience(experience);
            order.setOrderNumber(position);

            DatabaseManager.getExperienceListOrderDao().create(order);
        } catch (SQLException e) {
            Log.e("ExperienceCacheMan.saveExperienceOrder: " + category + " / " + experience.getId() + " / " + position, e);
        }
    }

    /**
     * Returns null when the id is absent or the lookup fails.
     */
    public HLExperience getExperienceById(Long experienceId) {
        HLExperience experience = null;

        try {
            experience = (HLExperience) DatabaseManager.getExperienceDao().queryForId(experienceId);
        } catch (Exception e) {
            // Returns null when the lookup fails
        }

        return experience;
    }
}
