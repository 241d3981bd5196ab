/*
 * Opens the app's SQLite database through ORMLite, creates the ten entity tables on first use,
 * migrates older schemas step by step, and hands out one cached DAO per entity. First creation and
 * the drop-and-recreate fallback both go through recreateDatabase, so the table list there must
 * match the classes the DAO getters serve. Each lifecycle callback first turns off write-ahead
 * logging on Android 9 before touching the database. DAOs are fetched lazily on first request and
 * held until close, which clears them so a later request fetches them again.
 */
package com.sytefen.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.sytefen.android.database.model.AppNotification;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengeNote;
import com.sytefen.android.database.model.ChallengePhoto;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.RegimenStep;
import com.sytefen.android.database.model.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the SQLite file on the device; changing it makes the open helper start a new, empty
     * database instead of migrating the old one.
     */
    public static final String DATABASE_NAME = "afrodyssee.db";
    /**
     * Raising this makes the open helper call onUpgrade with the stored version as oldVersion; the
     * switch there has migration steps only for stored versions 3, 4 and 5.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * DAO cache, one field per entity: each starts null, is filled by its getter on first call and
     * is set back to null by close.
     */
    private Dao<AppNotification, Integer> appNotificationDao = null;
    private Dao<Challenge, Integer> challengeDao = null;
    private Dao<ChallengeNote, Integer> challengeNoteDao = null;
    private Dao<ChallengePhoto, Integer> challengePhotoDao = null;
    private Dao<Expense, Integer> expenseDao = null;
    private Dao<Length, Integer> lengthDao = null;
    private Dao<ProductToolItem, Integer> productToolDao = null;
    private Dao<Regimen, Integer> regimenDao = null;
    private Dao<RegimenStep, Integer> regimenStepDao = null;
    private Dao<User, Integer> userDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the schema for all ten entity classes. With isUpdate true it first drops every table,
     * passing ignoreErrors so a missing table does not stop the sequence; with false it expects no
     * tables to exist, since plain createTable fails on a table that is already there. Any
     * SQLException is rethrown as a RuntimeException, so a failure propagates out of the
     * open-helper callback that called this.
     */
    private void recreateDatabase(ConnectionSource connectionSource, boolean isUpdate) {
        try {
            if (isUpdate) {
                TableUtils.dropTable(connectionSource, AppNotification.class, true);
                TableUtils.dropTable(connectionSource, Challenge.class, true);
                TableUtils.dropTable(connectionSource, ChallengeNote.class, true);
                TableUtils.dropTable(connectionSource, ChallengePhoto.class, true);
                TableUtils.dropTable(connectionSource, Expense.class, true);
                TableUtils.dropTable(connectionSource, Length.class, true);
                TableUtils.dropTable(connectionSource, ProductToolItem.class, true);
                TableUtils.dropTable(connectionSource, Regimen.class, true);
                TableUtils.dropTable(connectionSource, RegimenStep.class, true);
                TableUtils.dropTable(connectionSource, User.class, true);
            }
            TableUtils.createTable(connectionSource, AppNotification.class);
            TableUtils.createTable(connectionSource, Challenge.class);
            TableUtils.createTable(connectionSource, ChallengeNote.class);
            TableUtils.createTable(connectionSource, ChallengePhoto.class);
            TableUtils.createTable(connectionSource, Expense.class);
            TableUtils.createTable(connectionSource, Length.class);
            TableUtils.createTable(connectionSource, ProductToolItem.class);
            TableUtils.createTable(connectionSource, Regimen.class);
            TableUtils.createTable(connectionSource, RegimenStep.class);
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears every cached DAO before closing the connection, so a getter called after the helper
     * is opened again asks ORMLite for a DAO instead of reusing one obtained before close.
     */
    @Override
    public void close() {
        appNotificationDao = null;
        challengeDao = null;
        challengeNoteDao = null;
        challengePhotoDao = null;
        expenseDao = null;
        lengthDao = null;
        productToolDao = null;
        regimenDao = null;
        regimenStepDao = null;
        userDao = null;
        super.close();
    }

    /**
     * Returns the cached DAO, calling ORMLite's getDao only when the field is still null; the nine
     * getters below follow the same lazy pattern, and onUpgrade uses them during migration, which
     * fills the cache early.
     */
    public Dao<AppNotification, Integer> getAppNotificationDao() throws SQLException {
        if (appNotificationDao == null) {
            appNotificationDao = getDao(AppNotification.class);
        }
        return appNotificationDao;
    }

    public Dao<Challenge, Integer> getChallengeDao() throws SQLException {
        if (challengeDao == null) {
            challengeDao = getDao(Challenge.class);
        }
        return challengeDao;
    }

    public Dao<ChallengeNote, Integer> getChallengeNoteDao() throws SQLException {
        if (challengeNoteDao == null) {
            challengeNoteDao = getDao(ChallengeNote.class);
        }
        return challengeNoteDao;
    }

    public Dao<ChallengePhoto, Integer> getChallengePhotoDao() throws SQLException {
        if (challengePhotoDao == null) {
            challengePhotoDao = getDao(ChallengePhoto.class);
        }
        return challengePhotoDao;
    }

    public Dao<Expense, Integer> getExpenseDao() throws SQLException {
        if (expenseDao == null) {
            expenseDao = getDao(Expense.class);
        }
        return expenseDao;
    }

    public Dao<Length, Integer> getLengthDao() throws SQLException {
        if (lengthDao == null) {
            lengthDao = getDao(Length.class);
        }
        return lengthDao;
    }

    public Dao<ProductToolItem, Integer> getProductToolDao() throws SQLException {
        if (productToolDao == null) {
            productToolDao = getDao(ProductToolItem.class);
        }
        return productToolDao;
    }

    public Dao<Regimen, Integer> getRegimenDao() throws SQLException {
        if (regimenDao == null) {
            regimenDao = getDao(Regimen.class);
        }
        return regimenDao;
    }

    public Dao<RegimenStep, Integer> getRegimenStepDao() throws SQLException {
        if (regimenStepDao == null) {
            regimenStepDao = getDao(RegimenStep.class);
        }
        return regimenStepDao;
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    /**
     * Runs when the database has no schema yet: on Android 9 (API 28) only, write-ahead logging is
     * disabled first, then every table is created with no drop step.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            database.disableWriteAheadLogging();
        }
        recreateDatabase(connectionSource, false);
    }

    /**
     * Sends a downgrade into the base class's three-argument onUpgrade, which passes it on to the
     * four-argument override below. A downgrade means the stored version is above 6, so oldVersion
     * matches none of the cases 3 to 5 and no schema change is made; for example a stored version
     * 7 leaves the tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Disables write-ahead logging on Android 9 on every open, not only on create or upgrade,
     * before the base class finishes its open handling.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
        super.onOpen(db);
    }

    /**
     * Migrates from the stored oldVersion by falling through the cases: a database at version 3
     * runs the steps for 3, 4 and 5, one at 4 runs 4 and 5, and one at 5 runs only the expense
     * cleanup. Stored versions below 3, or 6 and above, match no case and nothing changes. Any
     * SQLException in any step drops and recreates every table, discarding all stored rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            database.disableWriteAheadLogging();
        }
        try {
            // Only the last case ends with break, so each older version also runs every later
            // step; the early return for no expenses and that final break both end the chain, so a
            // step placed after case 5 would not run for databases coming from 3, 4 or 5 unless
            // they are moved.
            switch (oldVersion) {
                case 3:
                    // Adds the subcategory column with DEFAULT -1, the same value a newly built
                    // ProductToolItem starts with, so existing rows read back like new ones.
                    getProductToolDao().executeRaw("ALTER TABLE products_tools ADD COLUMN subcategory INTEGER DEFAULT -1;");
                case 4:
                    // Adds the regimen notify column with DEFAULT 0, which reads back as false
                    // like Regimen's field default, then creates the AppNotification table;
                    // createTable fails if that table already exists, which sends the whole
                    // migration into the drop-and-recreate path.
                    getRegimenDao().executeRaw("ALTER TABLE regimens ADD COLUMN notify INTEGER DEFAULT 0;");
                    TableUtils.createTable(connectionSource, AppNotification.class);
                case 5:
                    // Reads every expense; with none stored the method returns at once, which also
                    // skips loading the product list.
                    List<Expense> expenses = getExpenseDao().queryForAll();
                    if (expenses.isEmpty()) return;

                    // Remove expenses whose product/tool no longer exists
                    List<ProductToolItem> toolItems = getProductToolDao().queryForAll();
                    // Linear scan per expense. The index reaches the list size only when no stored
                    // item has a matching id; a tool item that no longer exists is read back as null.
                    List<Expense> deleteList = new ArrayList<>();
                    // Worked case: with items of ids 1 and 2 stored, an expense pointing at 2
                    // stops at index 1 and is kept, while one whose item reads back as null scans
                    // on to index 2, equal to the size, and is listed for deletion. If no items
                    // are stored at all, the size is 0 and every expense is deleted.
                    for (Expense expense : expenses) {
                        int index = 0;
                        while (index < toolItems.size()) {
                            if (expense.getToolItem() != null && expense.getToolItem().getId().equals(toolItems.get(index).getId())) {
                                break;
                            }
                            index++;
                        }
                        if (index == toolItems.size()) {
                            deleteList.add(expense);
                        }
                    }
                    // Removes all collected expenses in one DAO call.
                    getExpenseDao().delete(deleteList);
                    break;
            }
        } catch (SQLException e) {
            // Fallback for any migration failure: every table is dropped and created again empty,
            // so stored rows are lost but the schema matches the current entity classes.
            recreateDatabase(connectionSource, true);
        }
    }
}
