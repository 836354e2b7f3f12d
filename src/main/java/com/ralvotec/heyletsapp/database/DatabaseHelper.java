/*
 * Manages the app's local SQLite database through OrmLite. The same eleven model tables are
 * created when the database is first made. On any version change every table is dropped and
 * recreated, so stored rows do not survive an upgrade. Per-model DAOs are fetched lazily on first
 * request and cached in fields until close() resets some of them. Callers can also empty the
 * user-related tables without dropping them, or copy the raw database file to external storage.
 */
package com.ralvotec.heyletsapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLComment;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLExperienceListOrder;
import com.ralvotec.heyletsapp.models.HLFeed;
import com.ralvotec.heyletsapp.models.HLFollowRelation;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.models.HLMember_Category;
import com.ralvotec.heyletsapp.models.HLMember_Wishlist;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.models.HLWishlisterItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.noveogroup.android.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name used both to open the database and, in copy(), to locate the file and name its
     * backup.
     */
    private static final String DATABASE_NAME = "ralvotec.db";

    /**
     * Raising this number makes the platform call onUpgrade on the next open, which wipes and
     * rebuilds every table.
     */
    private static final int DATABASE_VERSION = 12;

    private Dao memberDao = null;
    private Dao commentDao = null;
    private Dao placeDao = null;
    private Dao experienceDao = null;
    private Dao experienceListOrderDao = null;
    private Dao categoryDao = null;
    private Dao member_categoryDao = null;
    private Dao member_wishlistDao = null;
    private Dao followRelationDao = null;
    private Dao wishlistersDao = null;
    private Dao feedDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates one table per model class. The list must match the drop list in onUpgrade, because
     * onUpgrade calls this method to rebuild the schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.d(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, HLMember.class);
            TableUtils.createTable(connectionSource, HLComment.class);
            TableUtils.createTable(connectionSource, HLCategory.class);
            TableUtils.createTable(connectionSource, HLPlace.class);
            TableUtils.createTable(connectionSource, HLExperience.class);
            TableUtils.createTable(connectionSource, HLExperienceListOrder.class);
            TableUtils.createTable(connectionSource, HLMember_Category.class);
            TableUtils.createTable(connectionSource, HLMember_Wishlist.class);
            TableUtils.createTable(connectionSource, HLWishlisterItem.class);
            TableUtils.createTable(connectionSource, HLFollowRelation.class);
            TableUtils.createTable(connectionSource, HLFeed.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because the overridden method cannot declare SQLException, so
            // opening the database fails instead of continuing with missing tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * No migration happens here: whatever oldVersion and newVersion are, the user is logged out
     * and all eleven tables are dropped and recreated, so local data is discarded on every version
     * change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.d(DatabaseHelper.class.getName(), "onUpgrade");

            // clear extra data
            UserProfileMan.getInstance().logout();

            // The true argument makes dropTable ignore errors, so a table absent from the old
            // schema does not abort the upgrade.
            TableUtils.dropTable(connectionSource, HLMember.class, true);
            TableUtils.dropTable(connectionSource, HLComment.class, true);
            TableUtils.dropTable(connectionSource, HLCategory.class, true);
            TableUtils.dropTable(connectionSource, HLPlace.class, true);
            TableUtils.dropTable(connectionSource, HLExperience.class, true);
            TableUtils.dropTable(connectionSource, HLExperienceListOrder.class, true);
            TableUtils.dropTable(connectionSource, HLMember_Category.class, true);
            TableUtils.dropTable(connectionSource, HLMember_Wishlist.class, true);
            TableUtils.dropTable(connectionSource, HLWishlisterItem.class, true);
            TableUtils.dropTable(connectionSource, HLFollowRelation.class, true);
            TableUtils.dropTable(connectionSource, HLFeed.class, true);

            // Recreation must come after all the drops; run earlier, it would try to create tables
            // that still exist.
            onCreate(db, connectionSource);

            // Runs only once the fresh, empty tables exist again.
            CategoryMapping.onDBRecreated();
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes every row of the given model's table but keeps the table. A SQLException is logged
     * and swallowed, so the caller gets no signal of failure.
     */
    public void clearTable(Class classType) {
        try {
            TableUtils.clearTable(getConnectionSource(), classType);
        } catch (SQLException e) {
            Log.e(e);
        }
    }

    /**
     * Empties nine tables; HLCategory and HLFeed are not in the list, so their rows are kept.
     * Because clearTable swallows errors, one failed table does not stop the rest from being
     * cleared.
     */
    public void clearUserTables() {
        clearTable(HLMember.class);
        clearTable(HLComment.class);
        clearTable(HLPlace.class);
        clearTable(HLExperience.class);
        clearTable(HLExperienceListOrder.class);
        clearTable(HLMember_Category.class);
        clearTable(HLMember_Wishlist.class);
        clearTable(HLWishlisterItem.class);
        clearTable(HLFollowRelation.class);
    }

    /**
     * Same lazy pattern as every getter below: the first call asks OrmLite for the DAO and stores
     * it, and later calls return the stored one. A SQLException from getDao propagates and leaves
     * the field null, so the next call tries again.
     */
    public Dao getMemberDao() throws SQLException {
        if (memberDao == null) {
            memberDao = getDao(HLMember.class);
        }
        return memberDao;
    }

    public Dao getCommentDao() throws SQLException {
        if (commentDao == null) {
            commentDao = getDao(HLComment.class);
        }
        return commentDao;
    }

    public Dao getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = getDao(HLCategory.class);
        }
        return categoryDao;
    }

    public Dao getPlaceDao() throws SQLException {
        if (placeDao == null) {
            placeDao = getDao(HLPlace.class);
        }
        return placeDao;
    }

    public Dao getExperienceDao() throws SQLException {
        if (experienceDao == null) {
            experienceDao = getDao(HLExperience.class);
        }
        return experienceDao;
    }

    public Dao getExperienceListOrderDao() throws SQLException {
        if (experienceListOrderDao == null) {
            experienceListOrderDao = getDao(HLExperienceListOrder.class);
        }
        return experienceListOrderDao;
    }

    public Dao getWishlisterDao() throws SQLException{
        if (wishlistersDao == null){
            wishlistersDao = getDao(HLWishlisterItem.class);
        }
        return wishlistersDao;
    }

    public Dao getMember_categoryDao() throws SQLException {
        if (member_categoryDao == null) {
            member_categoryDao = getDao(HLMember_Category.class);
        }
        return member_categoryDao;
    }

    public Dao getMember_wishlistDao() throws SQLException {
        if (member_wishlistDao == null) {
            member_wishlistDao = getDao(HLMember_Wishlist.class);
        }
        return member_wishlistDao;
    }

    public Dao getFollowersDao() throws SQLException {
        if(followRelationDao  == null) {
            followRelationDao = getDao(HLFollowRelation.class);
        }
        return followRelationDao;
    }


    public Dao getFeedDao() throws SQLException {
        if(feedDao  == null) {
            feedDao = getDao(HLFeed.class);
        }
        return feedDao;
    }

    /**
     * After the base close, only memberDao and feedDao are reset to null, so those two getters
     * fetch new DAOs next time. The other cached fields keep their previous objects.
     */
    @Override
    public void close() {
        super.close();

        memberDao = null;
        feedDao = null;
    }

    /**
     * Copies the database file byte for byte to external storage, then toasts the destination
     * path. On any exception it toasts the error text instead and closes what it opened, so nothing
     * is thrown to the caller.
     */
    public void copy() {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            // The source is the live database file in the app's database directory. The
            // destination is a file of the same name at the root of external storage, overwritten
            // if it already exists.
            File currentDB = MainApplication.getContext().getDatabasePath(DATABASE_NAME);
            File backupDB = new File(Environment.getExternalStorageDirectory(), DATABASE_NAME);

            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Toast.makeText(MainApplication.getContext(), backupDB.toString(), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // Errors are shown to the user instead of thrown. Any channel opened before the
            // failure is then closed.
            Toast.makeText(MainApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException closeError) {
                // A failure while closing is only logged.
                Log.e(closeError);
            }
        }
    }
}
