/*
 * Keeps the app's tables through the db handle inherited from DatabaseAccess. Each data method
 * runs its query or writes, maps cursor columns by index to item objects or item fields to
 * ContentValues, and turns any exception into a DatabaseAccessException through
 * createDatabaseAccessException. Services and bookmark icons are upserted by service id. The area,
 * application, multipurpose and bookmark lists are replaced whole and read back in the order they
 * were stored. setting and update_info keep a single row with id 0. updateAddDispPriority and
 * updateDispPriority share the display_priority column: placed services get 1 and up, and 0 marks
 * unplaced ones.
 */
package com.pelsaria.mfmctrl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.mfmctrl.ListProviderMainThread;
import com.pelsaria.mfmctrl.data.ApplicationItem;
import com.pelsaria.mfmctrl.data.AreaItem;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.IconData;
import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.data.SettingItem;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's own database: services with display order and icons, the identification lists
 * (areas, applications, multipurpose ids), the update setting, bookmarks and their icons, and the
 * version-check counters.
 *
 * Display order: ascending display_priority from 1; 0 means not placed yet.
 */
public class MfmDatabaseAccess extends DatabaseAccess {

    /**
     * Used by both the constructor and deleteMfmDb, so the file that is deleted is the same one
     * this class opens.
     */
    private static final String DB_NAME = "mfm.db";

    private static final int DB_VERSION = 1;

    /**
     * The raw SQL in getServiceItem(String), updateDispPriority and maxDispPriority, and the
     * CREATE statements in onCreate, spell table names out instead of using these constants, so
     * renaming a table means editing those strings too.
     */
    private static final String T_SERVICE = "service";
    private static final String T_AREA = "area";
    private static final String T_APPLICATION = "application";
    private static final String T_MULTIPURPOSE = "multipurpose";
    private static final String T_SETTING = "setting";
    private static final String T_BOOKMARK = "bookmark";
    private static final String T_BOOKMARK_ICON = "bookmark_icon";
    private static final String T_UPDATE_INFO = "update_info";

    /**
     * Order matters: readService reads these columns by index 0 to 10, and the raw join in
     * getServiceItem(String) lists the same columns in the same order. The icon blob is left out,
     * so list reads don't load images; icons come from getIconData.
     */
    private static final String[] SERVICE_COLUMNS = {
        "service_id", "service_version", "service_name", "provider_name", "cooperative_kind",
        "package_name", "hash_value", "application_kind", "application_url", "web_url",
        "display_priority"
    };

    /**
     * Indices 0 to 11 are passed in this order to the BookmarkItem constructor in getBookmarkItem;
     * the autoincrement _id is only used for ordering and is not read.
     */
    private static final String[] BOOKMARK_COLUMNS = {
        "service_id", "service_version", "service_name", "provider_name", "status_kind",
        "cooper_kind", "ap_kind", "ap_url", "web_url", "explanation", "category_id",
        "category_name"
    };

    /** key of the single row of the setting and update-info tables */
    private static final String ONE_ROW = "id = 0";

    /**
     * db and context, used throughout, are not declared here and come from DatabaseAccess.
     */
    public MfmDatabaseAccess(MfmAppContext context) throws DatabaseAccessException {
        super(context, DB_NAME, DB_VERSION);
    }

    /**
     * Closes the shared handle and deletes the file; the next open creates an empty database.
     */
    public static void deleteMfmDb(MfmAppContext context) {
        deleteDatabase(context.androidContext, DB_NAME);
    }

    /**
     * Creates the eight tables. service and bookmark_icon key rows by service_id, and the
     * update-then-insert and replaceOrThrow calls below rely on that to keep one row per service.
     * area, application and multipurpose have no key, so duplicate records are stored as given.
     */
    @Override
    protected void onCreate(SQLiteDatabase db) {
        // display_priority defaults to 0, the unplaced marker that updateAddDispPriority and
        // updateDispPriority test for.
        db.execSQL("CREATE TABLE service (service_id TEXT PRIMARY KEY, service_version TEXT,"
            + " service_name TEXT, provider_name TEXT, cooperative_kind TEXT, package_name TEXT,"
            + " hash_value TEXT, application_kind TEXT, application_url TEXT, web_url TEXT,"
            + " display_priority INTEGER NOT NULL DEFAULT 0, icon BLOB)");
        db.execSQL("CREATE TABLE area (system_code TEXT, area_code TEXT, service_id TEXT,"
            + " service_version TEXT, cache_flg TEXT)");
        db.execSQL("CREATE TABLE application (package_name TEXT, hash_value TEXT,"
            + " service_id TEXT, service_version TEXT)");
        db.execSQL("CREATE TABLE multipurpose (kind TEXT, identifier_code TEXT, service_id TEXT,"
            + " service_version TEXT, cache_flg TEXT)");
        // setting and update_info are only written with id 0, matching ONE_ROW, so each holds at
        // most one row.
        db.execSQL("CREATE TABLE setting (id INTEGER PRIMARY KEY, update_interval INTEGER,"
            + " last_update_date TEXT)");
        // AUTOINCREMENT keeps _id rising even after replaceBookmarkItem deletes every row, so
        // ordering by _id gives the order of the last replace.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " service_id TEXT, service_version TEXT, service_name TEXT, provider_name TEXT,"
            + " status_kind TEXT, cooper_kind TEXT, ap_kind TEXT, ap_url TEXT, web_url TEXT,"
            + " explanation TEXT, category_id TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE bookmark_icon (service_id TEXT PRIMARY KEY,"
            + " service_version TEXT, icon BLOB)");
        db.execSQL("CREATE TABLE update_info (id INTEGER PRIMARY KEY,"
            + " offline_check_interval INTEGER, last_check_date TEXT, actual_cnt INTEGER,"
            + " max_cnt INTEGER)");
    }

    // ---- services

    /**
     * All services in display order, without icons.
     */
    public List<ServiceItem> getServiceItem() throws DatabaseAccessException {
        try {
            // Sorting by display_priority puts unplaced services (0) first, then ascending places,
            // with ties broken by service_id; e.g. B:0, C:1, A:2 comes out B, C, A.
            Cursor c = db.query(T_SERVICE, SERVICE_COLUMNS, null, null, null, null,
                "display_priority, service_id");
            try {
                List<ServiceItem> list = new ArrayList<ServiceItem>();
                while (c.moveToNext()) {
                    list.add(readService(c));
                }
                return list;
            } finally {
                // Closed in finally so the cursor is released even if readService throws; that
                // exception then reaches the catch below.
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * The service whose multipurpose identifier is this AID, without icon; null if none.
     */
    public ServiceItem getServiceItem(String aid) throws DatabaseAccessException {
        // Only the first joined row is used; there is no ORDER BY, so when one AID maps to several
        // services, which one comes first is up to SQLite.
        try {
            Cursor c = db.rawQuery("SELECT s.service_id, s.service_version, s.service_name,"
                + " s.provider_name, s.cooperative_kind, s.package_name, s.hash_value,"
                + " s.application_kind, s.application_url, s.web_url, s.display_priority"
                + " FROM service s JOIN multipurpose m ON s.service_id = m.service_id"
                + " WHERE m.identifier_code = ?", new String[] {aid});
            try {
                return c.moveToFirst() ? readService(c) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * The icon of a stored service; null if the service is not stored.
     */
    public IconData getIconData(String serviceId) throws DatabaseAccessException {
        return readIcon(T_SERVICE, serviceId);
    }

    /**
     * Deletes row by row; an unknown id deletes nothing. Other services keep their
     * display_priority, so gaps can remain. updateAddDispPriority (max + 1) and updateDispPriority
     * (it only shifts lower values) both work with gaps. Area and multipurpose records naming the
     * service are not touched.
     */
    public void deleteServiceItem(List<String> serviceIdList) throws DatabaseAccessException {
        try {
            for (String serviceId : serviceIdList) {
                db.delete(T_SERVICE, "service_id = ?", new String[] {serviceId});
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Stores the services with their icons. A service already stored keeps its display place.
     */
    public void addOrUpdateServiceItem(List<ServiceItem> list) throws DatabaseAccessException {
        try {
            for (ServiceItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("service_version", item.serviceVersion);
                cv.put("service_name", item.serviceName);
                cv.put("provider_name", item.serviceProviderName);
                cv.put("cooperative_kind", item.cooperativeKind);
                cv.put("package_name", item.packageName);
                cv.put("hash_value", item.hashValue);
                cv.put("application_kind", item.applicationKind);
                cv.put("application_url", item.applicationUrl);
                cv.put("web_url", item.webUrl);
                cv.put("icon", item.iconData);

                // service_id is the primary key, so the update hits 0 or 1 rows. Updating first
                // leaves display_priority out of the values, which is why an existing service
                // keeps its place. A service id listed twice is inserted once and then updated, so
                // the later item's fields win.
                if (db.update(T_SERVICE, cv, "service_id = ?", new String[] {item.serviceId}) == 0) {
                    cv.put("service_id", item.serviceId);
                    // 0 marks the service as unplaced; updateAddDispPriority later gives it a
                    // place at the end.
                    cv.put("display_priority", 0L);
                    db.insertOrThrow(T_SERVICE, null, cv);
                }
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Places the listed services that have no display place yet at the end, in service id order.
     */
    public void updateAddDispPriority(List<ListProviderMainThread.ExServiceItem> list)
        throws DatabaseAccessException {
        try {
            // Sorts the caller's list in place by ExServiceItem's natural order, which decides the
            // order in which new services receive places.
            Collections.sort(list);

            // maxDispPriority returns 0 for an empty table or when nothing is placed, so numbering
            // then starts at 1. Example: A:1, B:2, C:0, D:0 with list [C, D] gives C:3, D:4.
            long next = maxDispPriority() + 1;
            for (ListProviderMainThread.ExServiceItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("display_priority", next);
                // The display_priority = 0 guard skips services already placed and ids that are
                // not stored. next only advances when a row changed, so no number is skipped and a
                // repeated id is placed once.
                if (db.update(T_SERVICE, cv, "service_id = ? AND display_priority = 0",
                    new String[] {item.serviceId}) > 0) {
                    next++;
                }
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Moves the service to the top of the display order.
     */
    public void updateDispPriority(String serviceId) throws DatabaseAccessException {
        try {
            Cursor c = db.query(T_SERVICE, new String[] {"display_priority"}, "service_id = ?",
                new String[] {serviceId}, null, null, null);
            long current;
            try {
                // A service id that is not stored leaves the order unchanged.
                if (!c.moveToFirst()) {
                    return;
                }
                current = c.getLong(0);
            } finally {
                c.close();
            }

            // An unplaced service moves every placed one down by one; e.g. A:1, B:2 and unplaced C
            // give A:2, B:3, C:1.
            if (current == 0) {
                db.execSQL("UPDATE service SET display_priority = display_priority + 1"
                    + " WHERE display_priority > 0");
            } else {
                // Only services ahead of it shift down, and those after it keep their numbers;
                // e.g. A:1, B:2, C:3, D:4 moving C gives A:2, B:3, C:1, D:4. A service already at
                // 1 matches no row here and stays at 1.
                db.execSQL("UPDATE service SET display_priority = display_priority + 1"
                    + " WHERE display_priority > 0 AND display_priority < ?",
                    new Object[] {current});
            }

            ContentValues cv = new ContentValues();
            cv.put("display_priority", 1L);
            // This must run after the shift: setting 1 first would let the shift's
            // display_priority > 0 (and < current) condition catch this row and push it to 2.
            db.update(T_SERVICE, cv, "service_id = ?", new String[] {serviceId});
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    // ---- identification lists

    public List<AreaItem> getAreaItem() throws DatabaseAccessException {
        try {
            // Ordering by rowid returns the list as last stored: replaceAreaItem empties the table
            // and inserts in list order, and each new rowid goes above the largest one present.
            // Column indices match the AreaItem constructor's argument order.
            Cursor c = db.query(T_AREA, new String[] {"system_code", "area_code", "service_id",
                "service_version", "cache_flg"}, null, null, null, null, "rowid");
            try {
                List<AreaItem> list = new ArrayList<AreaItem>();
                while (c.moveToNext()) {
                    list.add(new AreaItem(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4)));
                }
                return list;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void replaceAreaItem(List<AreaItem> list) throws DatabaseAccessException {
        try {
            // Empties the table first, so an empty list leaves no area records. A null list throws
            // after the delete, and that exception reaches the catch with the table already empty.
            db.delete(T_AREA, null, null);
            for (AreaItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("system_code", item.systemCode);
                cv.put("area_code", item.areaCode);
                cv.put("service_id", item.serviceId);
                cv.put("service_version", item.serviceVersion);
                cv.put("cache_flg", item.cacheFlg);
                db.insertOrThrow(T_AREA, null, cv);
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public List<ApplicationItem> getApplicationItem() throws DatabaseAccessException {
        try {
            // Same rowid ordering as getAreaItem; indices 0 to 3 go to the ApplicationItem
            // constructor in this order.
            Cursor c = db.query(T_APPLICATION, new String[] {"package_name", "hash_value",
                "service_id", "service_version"}, null, null, null, null, "rowid");
            try {
                List<ApplicationItem> list = new ArrayList<ApplicationItem>();
                while (c.moveToNext()) {
                    list.add(new ApplicationItem(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3)));
                }
                return list;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void replaceApplicationItem(List<ApplicationItem> list) throws DatabaseAccessException {
        try {
            db.delete(T_APPLICATION, null, null);
            for (ApplicationItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("package_name", item.packageName);
                cv.put("hash_value", item.hashvalue);
                cv.put("service_id", item.serviceId);
                cv.put("service_version", item.serviceVersion);
                db.insertOrThrow(T_APPLICATION, null, cv);
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public List<MultiPurposeIdentifierItem> getMultiPurposeIdentifierItem()
        throws DatabaseAccessException {
        try {
            Cursor c = db.query(T_MULTIPURPOSE, new String[] {"kind", "identifier_code",
                "service_id", "service_version", "cache_flg"}, null, null, null, null, "rowid");
            try {
                List<MultiPurposeIdentifierItem> list = new ArrayList<MultiPurposeIdentifierItem>();
                while (c.moveToNext()) {
                    list.add(new MultiPurposeIdentifierItem(c.getString(0), c.getString(1),
                        c.getString(2), c.getString(3), c.getString(4)));
                }
                return list;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void replaceMultiPurposeIdentifierItem(List<MultiPurposeIdentifierItem> list)
        throws DatabaseAccessException {
        try {
            // Replacing this list also changes which service getServiceItem(String) finds for an
            // AID, because that join matches on identifier_code.
            db.delete(T_MULTIPURPOSE, null, null);
            for (MultiPurposeIdentifierItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("kind", item.multipurposeServiceKind);
                cv.put("identifier_code", item.multipurposeIdentifierCode);
                cv.put("service_id", item.serviceId);
                cv.put("service_version", item.serviceVersion);
                cv.put("cache_flg", item.cacheFlg);
                db.insertOrThrow(T_MULTIPURPOSE, null, cv);
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    // ---- update setting

    /**
     * The interval and date of the last identification update; null before the first one.
     */
    public SettingItem getSettingItem() throws DatabaseAccessException {
        try {
            Cursor c = db.query(T_SETTING, new String[] {"update_interval", "last_update_date"},
                ONE_ROW, null, null, null, null);
            try {
                // No row means updateSettingItem has never run, so null is returned rather than
                // defaults.
                return c.moveToFirst() ? new SettingItem(c.getInt(0), c.getString(1)) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void updateSettingItem(SettingItem item) throws DatabaseAccessException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("update_interval", item.updateInterval);
            cv.put("last_update_date", item.lastUpdateDate);
            // With id fixed at 0, replaceOrThrow overwrites the single row on its primary key, or
            // creates it the first time.
            db.replaceOrThrow(T_SETTING, null, cv);
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    // ---- version-check counters

    /**
     * The stored counters; before the first check, the defaults from the settings with the
     * "never checked" date.
     */
    public UpdateInfoItem getUpdateInfoItem() throws DatabaseAccessException {
        try {
            Cursor c = db.query(T_UPDATE_INFO, new String[] {"offline_check_interval",
                "last_check_date", "actual_cnt", "max_cnt"}, ONE_ROW, null, null, null, null);
            try {
                // Returning here still runs the finally, so the cursor is closed before the stored
                // values are returned.
                if (c.moveToFirst()) {
                    return new UpdateInfoItem(c.getInt(0), c.getString(1), c.getInt(2),
                        c.getInt(3));
                }
            } finally {
                c.close();
            }

            // Without a stored row, the defaults are read from the settings manager on each call
            // and are not written back. The cast to MfmSgMgr and each parseInt can throw, and that
            // exception is wrapped like a database failure.
            MfmSgMgr sg = (MfmSgMgr) context.sgMgr;
            return new UpdateInfoItem(Integer.parseInt(sg.getOfflineCheckInterval()),
                UpdateInfoItem.DEFAULT_LASTUPDATEDATE,
                Integer.parseInt(sg.getOfflineActualJudgmentCount()),
                Integer.parseInt(sg.getOfflineMaxJudgmentCount()));
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void updateUpdateInfoItem(UpdateInfoItem item) throws DatabaseAccessException {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("offline_check_interval", item.offlineCheckInterval);
            cv.put("last_check_date", item.lastCheckDate);
            cv.put("actual_cnt", item.offlineCheckActualCnt);
            cv.put("max_cnt", item.offlineCheckMaxCnt);
            db.replaceOrThrow(T_UPDATE_INFO, null, cv);
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    // ---- bookmarks

    /**
     * The bookmarks in the order they were stored.
     */
    public List<BookmarkItem> getBookmarkItem() throws DatabaseAccessException {
        try {
            Cursor c = db.query(T_BOOKMARK, BOOKMARK_COLUMNS, null, null, null, null, "_id");
            try {
                List<BookmarkItem> list = new ArrayList<BookmarkItem>();
                while (c.moveToNext()) {
                    list.add(new BookmarkItem(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                        c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                        c.getString(11)));
                }
                return list;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    public void replaceBookmarkItem(List<BookmarkItem> list) throws DatabaseAccessException {
        try {
            // bookmark_icon is not touched here; icons are handled separately by
            // getBookmarkIconDataCheck, addOrUpdateBookmarkIconData and deleteBookmarkIconData.
            db.delete(T_BOOKMARK, null, null);
            for (BookmarkItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("service_id", item.serviceId);
                cv.put("service_version", item.serviceVersion);
                cv.put("service_name", item.serviceName);
                cv.put("provider_name", item.serviceProviderName);
                cv.put("status_kind", item.bookmarkStatusKind);
                cv.put("cooper_kind", item.bookmarkCooperKind);
                cv.put("ap_kind", item.bookmarkApKind);
                cv.put("ap_url", item.bookmarkApUrl);
                cv.put("web_url", item.bookmarkWebUrl);
                cv.put("explanation", item.bookmarkExplanation);
                cv.put("category_id", item.bookmarkCategoryId);
                cv.put("category_name", item.bookmarkCategoryName);
                db.insertOrThrow(T_BOOKMARK, null, cv);
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * The icon of a bookmarked service; null if none is stored.
     */
    public IconData getBookmarkIconData(String serviceId) throws DatabaseAccessException {
        return readIcon(T_BOOKMARK_ICON, serviceId);
    }

    /**
     * The services whose icon is missing or stored for another version.
     */
    public List<BaseServiceItem> getBookmarkIconDataCheck(List<BaseServiceItem> list)
        throws DatabaseAccessException {
        try {
            // All stored id-to-version pairs are loaded once, then each item is checked against
            // the map in memory.
            Map<String, String> stored = new HashMap<String, String>();
            Cursor c = db.query(T_BOOKMARK_ICON, new String[] {"service_id", "service_version"},
                null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    stored.put(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }

            List<BaseServiceItem> result = new ArrayList<BaseServiceItem>();
            for (BaseServiceItem item : list) {
                String version = stored.get(item.serviceId);
                // A missing row and a stored NULL version both give null and count as missing; an
                // item with a null version against a stored one counts as changed. Example: stored
                // S1 v2 and items S1 v2, S1 v3, S2 v1 return S1 v3 and S2 v1, in input order.
                if ((version == null) || !version.equals(item.serviceVersion)) {
                    result.add(item);
                }
            }
            return result;
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Stores the icon of each service with the version it belongs to.
     */
    public void addOrUpdateBookmarkIconData(List<ServiceItem> list) throws DatabaseAccessException {
        try {
            for (ServiceItem item : list) {
                ContentValues cv = new ContentValues();
                cv.put("service_id", item.serviceId);
                cv.put("service_version", item.serviceVersion);
                cv.put("icon", item.iconData);
                // service_id is the key of bookmark_icon, so the row is replaced and the stored
                // version moves with the icon. After that, getBookmarkIconDataCheck no longer
                // returns that service at this version.
                db.replaceOrThrow(T_BOOKMARK_ICON, null, cv);
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    /**
     * Deletes the icons of services that are not in the list.
     */
    public void deleteBookmarkIconData(List<BaseServiceItem> inUse) throws DatabaseAccessException {
        try {
            Set<String> keep = new HashSet<String>();
            for (BaseServiceItem item : inUse) {
                keep.add(item.serviceId);
            }

            // Ids are read into a list and the cursor is closed before any delete runs, so no row
            // is removed while the query is still open. An empty inUse list deletes every stored
            // icon.
            List<String> stored = new ArrayList<String>();
            Cursor c = db.query(T_BOOKMARK_ICON, new String[] {"service_id"}, null, null, null,
                null, null);
            try {
                while (c.moveToNext()) {
                    stored.add(c.getString(0));
                }
            } finally {
                c.close();
            }

            for (String serviceId : stored) {
                if (!keep.contains(serviceId)) {
                    db.delete(T_BOOKMARK_ICON, "service_id = ?", new String[] {serviceId});
                }
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    // ---- helpers

    private ServiceItem readService(Cursor c) {
        // Indices follow SERVICE_COLUMNS and the matching column list of getServiceItem(String).
        // Index 10 is display_priority, and the icon argument is always null here.
        return new ServiceItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
            c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
            c.getString(9), c.getLong(10), null);
    }

    private IconData readIcon(String table, String serviceId) throws DatabaseAccessException {
        try {
            // Both callers pass a table that has service_id and icon columns (service and
            // bookmark_icon).
            Cursor c = db.query(table, new String[] {"icon"}, "service_id = ?",
                new String[] {serviceId}, null, null, null);
            try {
                // A row whose icon is NULL still gives an IconData, built from the null blob, so a
                // null result from this method only means that no row exists.
                return c.moveToFirst() ? new IconData(c.getBlob(0)) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw createDatabaseAccessException(e);
        }
    }

    private long maxDispPriority() {
        Cursor c = db.rawQuery("SELECT MAX(display_priority) FROM service", null);
        try {
            // MAX over an empty table yields one row holding NULL, which the isNull check turns
            // into 0. There is no catch here because updateAddDispPriority, its only caller, wraps
            // any failure.
            return (c.moveToFirst() && !c.isNull(0)) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public int getClassCode() {
        return 30;
    }

    @Override
    public int getFunctionCode() {
        return 17;
    }
}
