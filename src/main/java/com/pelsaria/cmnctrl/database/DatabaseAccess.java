package com.pelsaria.cmnctrl.database;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's SQLite database classes. All instances for one database file share one open
 * handle, kept until clearInstance; close() only ends the use by this instance. Subclasses create
 * their tables in onCreate and wrap their own failures with createDatabaseAccessException.
 */
public abstract class DatabaseAccess implements FunctionCodeInterface {

    /** shared open helpers by database file name */
    private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();

    protected AppContext context;

    /** the shared handle; null after close() */
    protected SQLiteDatabase db;

    /**
     * Opens (or creates) the database file dbName through the shared handle.
     */
    protected DatabaseAccess(AppContext context, String dbName, int dbVersion) throws DatabaseAccessException {
        this.context = context;
        try {
            SQLiteOpenHelper helper;
            synchronized (helpers) {
                helper = helpers.get(dbName);
                if (helper == null) {
                    helper = new Helper(context.androidContext, dbName, dbVersion, this);
                    helpers.put(dbName, helper);
                }
            }
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Creates the tables of a new database file. Called during the first construction, before the
     * subclass constructor body runs: use only db.
     */
    protected abstract void onCreate(SQLiteDatabase db);

    /**
     * Upgrades the tables from oldVersion. Does nothing unless overridden.
     */
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void beginTransaction() throws DatabaseAccessException {
        try {
            db.beginTransaction();
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void setTransactionSuccessful() throws DatabaseAccessException {
        try {
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void endTransaction() throws DatabaseAccessException {
        try {
            db.endTransaction();
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Ends the use of the database by this instance. The shared handle stays open for the others.
     */
    public void close() {
        db = null;
    }

    /**
     * Closes every shared handle. Call only after all users have ended.
     */
    public static void clearInstance() {
        synchronized (helpers) {
            for (SQLiteOpenHelper helper : helpers.values()) {
                helper.close();
            }
            helpers.clear();
        }
    }

    /**
     * Closes the shared handle of dbName and deletes the file. The next open creates it anew.
     */
    protected static boolean deleteDatabase(Context androidContext, String dbName) {
        synchronized (helpers) {
            SQLiteOpenHelper helper = helpers.remove(dbName);
            if (helper != null) {
                helper.close();
            }
            return androidContext.deleteDatabase(dbName);
        }
    }

    /**
     * Logs e and wraps it: a full storage gives error id 0, a damaged or unopenable file 1, any
     * other failure 2. A DatabaseAccessException is returned as it is.
     */
    protected DatabaseAccessException createDatabaseAccessException(Exception e) {
        if (e instanceof DatabaseAccessException) {
            return (DatabaseAccessException) e;
        }
        int errorId;
        if (e instanceof SQLiteFullException) {
            errorId = 0;
        } else if (e instanceof SQLiteDatabaseCorruptException || e instanceof SQLiteCantOpenDatabaseException) {
            errorId = 1;
        } else {
            errorId = 2;
        }
        return new DatabaseAccessException(e, context.logMgr.out(LogMgr.CatExp.ERR, this, e), errorId);
    }

    @Override
    public int getClassCode() {
        return 0;
    }

    @Override
    public int getFunctionCode() {
        return 0x16;
    }

    private static class Helper extends SQLiteOpenHelper {

        private final DatabaseAccess creator;

        Helper(Context androidContext, String name, int version, DatabaseAccess creator) {
            super(androidContext, name, null, version);
            this.creator = creator;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            creator.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            creator.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
