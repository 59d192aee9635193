/*
 * Keeps received notices and the single push client record in two SQLite tables of notice.db,
 * reading and writing them through the inherited db handle. Every public method catches any
 * exception and rethrows it as a DatabaseAccessException from createDatabaseAccessException.
 * NOTICE_COLUMNS fixes one column order that the query projections, the values array in
 * replaceNotice and the positional reads in toNoticeData all share. Both replace methods depend on
 * primary keys: noticeId for notices and num for the client row.
 */
package com.pelsaria.mfmnotice.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnlib.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice database: the received notices and this device's push client record. Each instance
 * uses the shared handle of the file; close() ends its use, and DatabaseAccess.clearInstance()
 * (called as NoticeDatabaseAccess.clearInstance() on deinitialize) closes the file.
 */
public class NoticeDatabaseAccess extends DatabaseAccess {

    /** データベースファイル名 */
    private static final String DB_NAME = "notice.db";

    /** データベースバージョン */
    private static final int DB_VERSION = 1;

    /** お知らせテーブル */
    private static final String TABLE_NOTICE = "notice";

    /** クライアントテーブル(1行) */
    private static final String TABLE_CLIENT = "client";

    /** お知らせテーブルの列(NoticeData のフィールド順) */
    private static final String[] NOTICE_COLUMNS = {
        "noticeId", "pid", "messageType", "sendDate", "expirationDate", "title", "message",
        "ipath", "icon", "img", "scheme", "status"
    };

    /** クライアントテーブルの列 */
    private static final String[] CLIENT_COLUMNS = { "id", "applicationId", "code", "token" };

    /** クライアントテーブルの唯一の行のキー */
    private static final String CLIENT_ROW = "1";

    /**
     * DB_NAME and DB_VERSION go to the DatabaseAccess constructor, and onCreate below builds the
     * schema for version 1.
     */
    public NoticeDatabaseAccess(AppContext context) throws DatabaseAccessException {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        // The noticeId primary key is what lets CONFLICT_REPLACE in replaceNotice overwrite a
        // notice with the same id instead of adding a second row. It also means selectNotice and
        // updateStatus touch at most one row.
        db.execSQL("CREATE TABLE " + TABLE_NOTICE + " (noticeId TEXT PRIMARY KEY, pid TEXT,"
                + " messageType TEXT, sendDate TEXT, expirationDate TEXT, title TEXT, message TEXT,"
                + " ipath TEXT, icon TEXT, img TEXT, scheme TEXT, status TEXT)");
        // Only num is a key, and replaceClient always writes num "1". Through INTEGER affinity
        // that text is stored as 1, and the "num = ?" match with "1" in selectClient is compared
        // the same way, so every write and read addresses the same single row.
        db.execSQL("CREATE TABLE " + TABLE_CLIENT + " (num INTEGER PRIMARY KEY, id TEXT,"
                + " applicationId TEXT, code TEXT, token TEXT)");
    }

    /**
     * @return the notice with this id, or null
     */
    public NoticeData selectNotice(String noticeId) throws DatabaseAccessException {
        try {
            // The projection follows NOTICE_COLUMNS order, so the indexes used in toNoticeData
            // line up with the right fields.
            Cursor c = db.query(TABLE_NOTICE, NOTICE_COLUMNS, "noticeId = ?",
                    new String[] { noticeId }, null, null, null);
            try {
                // With no matching id the cursor is empty, moveToFirst returns false and null
                // comes back. No exception is thrown.
                return c.moveToFirst() ? toNoticeData(c) : null;
            } finally {
                // The cursor is closed in finally, even when toNoticeData throws.
                c.close();
            }
        } catch (Exception e) {
            // Failures in the query itself are also caught here and come out as
            // DatabaseAccessException.
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * @return all notices, newest send date first
     */
    public List<NoticeData> selectNoticeList() throws DatabaseAccessException {
        try {
            List<NoticeData> list = new ArrayList<NoticeData>();
            // sendDate is a TEXT column, so the order comes from string comparison. rowid DESC
            // breaks ties: for two notices with the same sendDate, the one inserted later comes
            // first. A replaced notice gets a new rowid.
            Cursor c = db.query(TABLE_NOTICE, NOTICE_COLUMNS, null, null, null, null,
                    "sendDate DESC, rowid DESC");
            try {
                // The cursor starts before the first row, so an empty table gives an empty list,
                // not null.
                while (c.moveToNext()) {
                    list.add(toNoticeData(c));
                }
            } finally {
                c.close();
            }
            return list;
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Stores the notice, replacing a stored one with the same id.
     */
    public void replaceNotice(NoticeData data) throws DatabaseAccessException {
        try {
            // This array must keep the same order as NOTICE_COLUMNS, because the loop pairs the
            // two by index. Adding a column means changing this array, NOTICE_COLUMNS,
            // toNoticeData and the CREATE TABLE together.
            String[] values = {
                data.noticeId, data.pid, data.messageType, data.sendDate, data.expirationDate,
                data.title, data.message, data.ipath, data.icon, data.img, data.scheme, data.status
            };
            ContentValues cv = new ContentValues();
            for (int i = 0; i < NOTICE_COLUMNS.length; i++) {
                // A null field is stored as SQL NULL and comes back as null from getString.
                cv.put(NOTICE_COLUMNS[i], values[i]);
            }
            // On a noticeId conflict the old row is removed and the new one inserted. Every
            // column, status included, therefore takes the value in data; nothing of the old row
            // is kept.
            db.insertWithOnConflict(TABLE_NOTICE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * @return the number of notices changed (0 or 1)
     */
    public int updateStatus(String noticeId, String status) throws DatabaseAccessException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            // For an unknown id the update matches no row and returns 0 without throwing.
            return db.update(TABLE_NOTICE, cv, "noticeId = ?", new String[] { noticeId });
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * @return the number of notices with this status
     */
    public int countStatus(String status) throws DatabaseAccessException {
        try {
            // queryNumEntries returns a long, which is narrowed to int here.
            return (int) DatabaseUtils.queryNumEntries(db, TABLE_NOTICE, "status = ?",
                    new String[] { status });
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * @return the stored client record, or null before the first registration
     */
    public ClientInfo selectClient() throws DatabaseAccessException {
        try {
            // The lookup always uses the fixed CLIENT_ROW key, so no more than one record can be
            // found.
            Cursor c = db.query(TABLE_CLIENT, CLIENT_COLUMNS, "num = ?", new String[] { CLIENT_ROW },
                    null, null, null);
            try {
                // Indexes 0 to 3 follow CLIENT_COLUMNS (id, applicationId, code, token). num is
                // not part of the projection.
                return c.moveToFirst()
                        ? new ClientInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3))
                        : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Stores the client record in place of the one stored.
     */
    public void replaceClient(ClientInfo info) throws DatabaseAccessException {
        try {
            ContentValues cv = new ContentValues();
            // The fixed key means each call replaces the previous record instead of adding a row.
            cv.put("num", CLIENT_ROW);
            cv.put("id", info.id);
            cv.put("applicationId", info.applicationId);
            cv.put("code", info.code);
            cv.put("token", info.token);
            db.insertWithOnConflict(TABLE_CLIENT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Indexes 0 to 11 follow NOTICE_COLUMNS order and are passed to the constructor in that order.
     */
    private static NoticeData toNoticeData(Cursor c) {
        return new NoticeData(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                c.getString(9), c.getString(10), c.getString(11));
    }
}
