/*
 * Holds one shared DatabaseHelper for the process and exposes its DAOs through static shortcuts.
 * init(Context) must run before any static getter, since each one goes through getHelper(), which
 * returns null until then and would cause a NullPointerException. The helper comes from OrmLite's
 * OpenHelperManager, which pairs each getHelper with a releaseHelper call.
 */
package com.ralvotec.heyletsapp.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.ralvotec.heyletsapp.models.HLMember;

import java.sql.SQLException;

public class DatabaseManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DatabaseManager instance = null;

    private DatabaseHelper helper;
    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The helper is acquired only once per manager; later calls keep the first helper whatever
        // context they pass.
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    public void release() {
        // Releases only when a helper was obtained, matching the single getHelper call in init.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * The only getter with generic types; it returns the helper's raw Dao as Dao<HLMember, Long>
     * through an unchecked conversion.
     */
    public static Dao<HLMember, Long> getMemberDao() throws SQLException {
        return getInstance().getHelper().getMemberDao();
    }
    public static Dao getCommentDao() throws SQLException {
        return getInstance().getHelper().getCommentDao();
    }

    public static Dao getCategoryDao() throws SQLException {
        return getInstance().getHelper().getCategoryDao();
    }

    public static Dao getPlaceDao() throws SQLException {
        return getInstance().getHelper().getPlaceDao();
    }

    public static Dao getExperienceDao() throws SQLException {
        return getInstance().getHelper().getExperienceDao();
    }

    public static Dao getExperienceListOrderDao() throws SQLException {
        return getInstance().getHelper().getExperienceListOrderDao();
    }

    public static Dao getMember_CategoryDao() throws SQLException {
        return getInstance().getHelper().getMember_categoryDao();
    }

    public static Dao getMember_WishlistDao() throws SQLException {
        return getInstance().getHelper().getMember_wishlistDao();
    }

    public static Dao getFollowersDao() throws SQLException {
        return getInstance().getHelper().getFollowersDao();
    }


    public static void copy() throws SQLException{
        getInstance().getHelper().copy();
    }

    public static Dao getWishlisterDao() throws SQLException {
        return getInstance().getHelper().getWishlisterDao();
    }

    public static Dao getFeedDao() throws SQLException {
        return getInstance().getHelper().getFeedDao();
    }
}
