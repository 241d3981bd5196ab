/*
 * Holds one process-wide DatabaseHelper obtained from ORMLite's OpenHelperManager; setDbHelper
 * must run before getDbHelper returns non-null, and releaseDbHelper hands the helper back to the
 * manager and clears the field.
 */
package com.sytefen.android.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class HelperFactory {

    private static DatabaseHelper dbHelper;

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public static void releaseDbHelper() {
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    public static void setDbHelper(Context context) {
        dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
