/*
 * Tests DatabaseHelper's upgrade path by writing an old schema file by hand, stamping it with an
 * older version and letting HelperFactory open it. oldDatabase must run first: it releases any
 * helper, deletes the file and recreates the tables that belonged to the given version, with one
 * row each in users, lengths, products_tools, regimens and expenses. open then closes that raw
 * handle and builds the helper, whose open moves the file to DATABASE_VERSION. Each test then
 * reads the data back through the DAOs to show what each upgrade step kept, added or removed.
 */
package com.sytefen.android;

import android.database.sqlite.SQLiteDatabase;

import com.sytefen.android.database.DatabaseHelper;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Expense;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** DatabaseHelper.onUpgrade from versions 3, 4 and 5, and each of its steps. */
public class DatabaseUpgradeTest extends AppTest {

    /**
     * This is the shared tail of the user-owned tables: user_id plus the autoincrement id, which
     * also closes the CREATE TABLE.
     */
    private static final String ID = "`user_id` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT )";

    /** The schema of an old version (v4 added products_tools.subcategory, v5 regimens.notify and notifications). */
    private SQLiteDatabase oldDatabase(int version) {
        // The current helper is released before its file is deleted and written again.
        HelperFactory.releaseDbHelper();
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        // The stored version decides which upgrade steps the helper runs when it opens the file.
        db.setVersion(version);
        db.execSQL("CREATE TABLE `users` (`bodyHeight` FLOAT , `chopDate` VARCHAR , `hairColor` INTEGER , `hairPorosity` INTEGER , `hairStatus` INTEGER , `hairTexture` INTEGER , `imagePath` VARCHAR , `name` VARCHAR , `scalpConduction` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `lengths` (`date` BIGINT , `valueBack` FLOAT , `valueFront` FLOAT , `valueLeft` FLOAT , `valueRight` FLOAT , " + ID);
        db.execSQL("CREATE TABLE `challenges` (`active` SMALLINT , `endDate` BIGINT , `expectation` VARCHAR , `notify` SMALLINT , `rules` VARCHAR , `startDate` BIGINT , `status` VARCHAR , `title` VARCHAR , " + ID);
        db.execSQL("CREATE TABLE `challenge_notes` (`challenge_id` INTEGER , `date` BIGINT , `text` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `challenge_photos` (`challenge_id` INTEGER , `date` BIGINT , `imagePath` VARCHAR , `title` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        // Version 3 lacks subcategory, version 4 adds it, and version 5 adds regimens.notify and
        // the appnotification table.
        db.execSQL("CREATE TABLE `products_tools` (`category` INTEGER , " + (version > 3 ? "`subcategory` INTEGER , " : "")
                + "`brand` VARCHAR , `imagePath` VARCHAR , `ingridients` VARCHAR , `mark` INTEGER , `price` FLOAT , `title` VARCHAR , `type` INTEGER , " + ID);
        db.execSQL("CREATE TABLE `regimens` (`frequencyValue` INTEGER , `frequencyPeriod` INTEGER , `title` VARCHAR , " + (version > 4 ? "`notify` SMALLINT , " : "") + ID);
        db.execSQL("CREATE TABLE `regimen_steps` (`number` INTEGER , `productTool_id` INTEGER , `regimen_id` INTEGER , `title` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `expenses` (`date` BIGINT , `price` FLOAT , `toolItem_id` INTEGER , " + ID);
        if (version > 4) db.execSQL("CREATE TABLE `appnotification` (`day` INTEGER , `entityId` INTEGER , `notificationType` INTEGER , " + ID);
        db.execSQL("INSERT INTO users (name, hairColor, hairTexture, imagePath) VALUES ('Ann', 1, 2, '')");
        db.execSQL("INSERT INTO lengths (date, valueFront, user_id) VALUES (0, 30.5, 1)");
        // The product gets id 1, and the expense below points at it through toolItem_id 1.
        db.execSQL("INSERT INTO products_tools (title, category, user_id) VALUES ('Oil', 3, 1)");
        db.execSQL("INSERT INTO regimens (title, frequencyPeriod, user_id) VALUES ('Wash', 1, 1)");
        db.execSQL("INSERT INTO expenses (price, toolItem_id, user_id, date) VALUES (5, 1, 1, 0)");
        return db;
    }

    private DatabaseHelper open(SQLiteDatabase db) {
        // The raw handle must be closed before the helper opens the same file and runs the
        // upgrade.
        db.close();
        HelperFactory.setDbHelper(context);
        return HelperFactory.getDbHelper();
    }

    // A version 3 database runs all steps; its rows stay, an expense of a deleted tool goes.
    @Test
    public void upgradeFromVersion3KeepsDataAndAddsNewColumnsAndTable() throws Exception {
        SQLiteDatabase db = oldDatabase(3);
        // No products_tools row has id 9, so this expense is the orphan the upgrade should delete.
        db.execSQL("INSERT INTO expenses (price, toolItem_id, user_id, date) VALUES (7, 9, 1, 0)");
        DatabaseHelper helper = open(db);

        assertEquals(DatabaseHelper.DATABASE_VERSION, helper.getReadableDatabase().getVersion());
        assertEquals("Ann", helper.getUserDao().queryForId(1).getName());
        assertEquals(30.5f, helper.getLengthDao().queryForId(1).getValueFront(), 0f);
        // The step that adds the column fills existing rows with -1.
        assertEquals(-1, helper.getProductToolDao().queryForId(1).getSubcategory());
        assertEquals(3, helper.getProductToolDao().queryForId(1).getCategory());
        assertEquals("Wash", helper.getRegimenDao().queryForId(1).getTitle());
        assertFalse(helper.getRegimenDao().queryForId(1).isNotify());
        assertEquals(0, helper.getAppNotificationDao().countOf());
        List<Expense> expenses = helper.getExpenseDao().queryForAll();
        // One expense is left: the orphan is gone and the one tied to Oil remains.
        assertEquals(1, expenses.size());
        assertEquals(5f, expenses.get(0).getPrice(), 0f);
        assertEquals("Oil", expenses.get(0).getToolItem().getTitle());
    }

    // Step from 4: subcategory is already there and kept; notify and the notification table come.
    @Test
    public void upgradeFromVersion4SkipsSubcategoryStep() throws Exception {
        SQLiteDatabase db = oldDatabase(4);
        // A value already set shows that the upgrade from 4 keeps the existing column rather than
        // adding it again.
        db.execSQL("UPDATE products_tools SET subcategory = 2");
        DatabaseHelper helper = open(db);

        assertEquals(2, helper.getProductToolDao().queryForId(1).getSubcategory());
        assertFalse(helper.getRegimenDao().queryForId(1).isNotify());
        assertEquals(0, helper.getAppNotificationDao().countOf());
        assertEquals(1, helper.getExpenseDao().countOf());
    }

    // Step from 5: only the expense cleanup runs; existing notifications stay.
    @Test
    public void upgradeFromVersion5OnlyRemovesOrphanExpenses() throws Exception {
        SQLiteDatabase db = oldDatabase(5);
        // An existing notification row must survive the upgrade from 5, and only the orphan
        // expense added below goes.
        db.execSQL("INSERT INTO appnotification (day, entityId, notificationType, user_id) VALUES (2, 1, 1, 1)");
        db.execSQL("INSERT INTO expenses (price, toolItem_id, user_id, date) VALUES (7, 9, 1, 0)");
        DatabaseHelper helper = open(db);

        assertEquals(1, helper.getAppNotificationDao().countOf());
        assertEquals(1, helper.getExpenseDao().countOf());
        assertEquals(5f, helper.getExpenseDao().queryForAll().get(0).getPrice(), 0f);
    }

    // Error path: a failing step (column already there) drops and rebuilds every table.
    @Test
    public void failingStepRebuildsEmptyTables() throws Exception {
        SQLiteDatabase db = oldDatabase(4);
        // The schema is version 4, but the stamp says 3, so adding subcategory fails on the
        // existing column and every table is rebuilt empty.
        db.setVersion(3);
        DatabaseHelper helper = open(db);

        assertEquals(0, helper.getUserDao().countOf());
        assertEquals(0, helper.getProductToolDao().countOf());
        assertEquals(0, helper.getAppNotificationDao().countOf());
    }
}
