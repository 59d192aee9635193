package com.pelsaria.mfm.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsaria.mfm.MfmAppData;

/**
 * The screen settings kept in the shared preferences file MfmAppData.PREF_NAME.
 */
public class ServicePreference {

    /** Service list display type */
    public enum ViewType {
        GRID, LIST
    }

    private static final String KEY_VIEW_TYPE = "viewType";
    private static final String KEY_BALANCE_PRIORITY = "balancePriority";
    private static final String KEY_PORTAL_SITE_STATUS = "portalSiteStatus";
    private static final String KEY_VALUE_SITE_STATUS = "valueSiteStatus";
    private static final String KEY_PORTAL_SITE_UPDATE_DATE = "portalSiteUpdateDate";
    private static final String KEY_VALUE_SITE_UPDATE_DATE = "valueSiteUpdateDate";
    private static final String KEY_CONDUCT_UICC_INIT = "conductUiccInit";
    private static final String KEY_TUTORIAL = "tutorial";

    private static final ServicePreference instance = new ServicePreference();

    public static ServicePreference getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(MfmAppData.PREF_NAME, Context.MODE_PRIVATE);
    }

    public ViewType loadViewType(Context context) {
        String name = prefs(context).getString(KEY_VIEW_TYPE, ViewType.LIST.name());
        return ViewType.GRID.name().equals(name) ? ViewType.GRID : ViewType.LIST;
    }

    public void saveViewType(Context context, ViewType type) {
        prefs(context).edit().putString(KEY_VIEW_TYPE, type.name()).commit();
    }

    /** true: the balance tab opens first */
    public boolean loadBalancePriority(Context context) {
        return prefs(context).getBoolean(KEY_BALANCE_PRIORITY, false);
    }

    public void saveBalancePriority(Context context, boolean priority) {
        prefs(context).edit().putBoolean(KEY_BALANCE_PRIORITY, priority).commit();
    }

    /** true: the portal site has news (its "new" badge is shown) */
    public boolean loadPortalSiteStatus(Context context) {
        return prefs(context).getBoolean(KEY_PORTAL_SITE_STATUS, false);
    }

    public void savePortalSiteStatus(Context context, boolean status) {
        prefs(context).edit().putBoolean(KEY_PORTAL_SITE_STATUS, status).commit();
    }

    /** true: the value site has news (its "new" badge is shown) */
    public boolean loadValueSiteStatus(Context context) {
        return prefs(context).getBoolean(KEY_VALUE_SITE_STATUS, false);
    }

    public void saveValueSiteStatus(Context context, boolean status) {
        prefs(context).edit().putBoolean(KEY_VALUE_SITE_STATUS, status).commit();
    }

    /** The portal site's last update date, "" when none is stored */
    public String loadPortalSiteUpdateDate(Context context) {
        return prefs(context).getString(KEY_PORTAL_SITE_UPDATE_DATE, "");
    }

    /** Stores a new update date of the portal site; the site is then new. */
    public void savePortalSiteUpdateDate(Context context, String date) {
        prefs(context).edit().putString(KEY_PORTAL_SITE_UPDATE_DATE, date)
                .putBoolean(KEY_PORTAL_SITE_STATUS, true).commit();
    }

    /** The value site's last update date, "" when none is stored */
    public String loadValueSiteUpdateDate(Context context) {
        return prefs(context).getString(KEY_VALUE_SITE_UPDATE_DATE, "");
    }

    /** Stores a new update date of the value site; the site is then new. */
    public void saveValueSiteUpdateDate(Context context, String date) {
        prefs(context).edit().putString(KEY_VALUE_SITE_UPDATE_DATE, date)
                .putBoolean(KEY_VALUE_SITE_STATUS, true).commit();
    }

    /** true: the UICC initialisation was carried out */
    public boolean loadConductUiccInit(Context context) {
        return prefs(context).getBoolean(KEY_CONDUCT_UICC_INIT, false);
    }

    /** @return false when the write failed */
    public boolean saveConductUiccInit(Context context, boolean conducted) {
        return prefs(context).edit().putBoolean(KEY_CONDUCT_UICC_INIT, conducted).commit();
    }

    /** true: the start-up tutorial is still due */
    public boolean loadTutorial(Context context) {
        return prefs(context).getBoolean(KEY_TUTORIAL, true);
    }

    /** @return false when the write failed */
    public boolean saveTutorial(Context context, boolean due) {
        return prefs(context).edit().putBoolean(KEY_TUTORIAL, due).commit();
    }

    /** Removes every setting. */
    public void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
