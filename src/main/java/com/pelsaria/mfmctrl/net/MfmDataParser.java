/*
 * Builds request bodies for several server exchanges and turns the matching responses into data
 * items. Each create method reads a URL and two timeouts from context.sgMgr by numeric key; most
 * then join the app version and other values as '&'-separated key=value pairs, encode them as
 * UTF-8 and wrap them with headers in a NetworkAccessRequestData. Each parse method requires
 * status 200, validates fields and builds items from line-based text, fixed-width binary, JSON or
 * RSS XML. DataParseException is logged and rethrown, while other exceptions go through
 * createDataParseException. No mutable state is kept beyond the inherited context.
 */
package com.pelsaria.mfmctrl.net;

import android.os.Build;
import android.util.Xml;

import com.pelsaria.cmnctrl.net.BinaryBlock;
import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.DataParser;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.cmnctrl.packages.PackageAccess;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnlib.util.DataCheckerException;
import com.pelsaria.cmnlib.util.DataCheckerUtil;
import com.pelsaria.mfmctrl.data.ApplicationItem;
import com.pelsaria.mfmctrl.data.AreaItem;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;
import com.pelsaria.mfmctrl.data.ResultIdentificationData;
import com.pelsaria.mfmctrl.data.ResultIdentificationUpgradeData;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.data.SiteAccessItem;
import com.pelsaria.mfmlib.MfmAppContext;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Relies on DataParser for the context field and createDataParseException, and overrides
 * getClassCode and getFunctionCode with fixed values.
 */
public class MfmDataParser extends DataParser {

    /**
     * Line separator of the text responses; splitting on it yields one array entry per line.
     */
    private final static String CRLF = "\r\n";

    private final static String TARGET_CHARSET = "UTF-8";

    /**
     * Codes compared with the integer read from sgMgr key 126 in getBookmarkDistKind to choose the
     * bdt value sent with bookmark requests.
     */
    private static final int FELICA_ALL = 2;
    private static final int UICC_ALL = 3;
    private static final int UICC_ONLY = 4;

    /**
     * Sent as l and c when the default locale's language or country fails the format or length
     * checks; both are replaced together even if only one of them fails.
     */
    private static final String DEFAULT_LANGUAGE_CODE = "ja";
    private static final String DEFAULT_COUNTRY_CODE = "JP";

    /**
     * Comma-separated field counts required for each area, application and multipurpose record in
     * parseAreaAppInfo; AREA_DATA_CNT is also compared with the total line count, which equals 5
     * only when all three record counts are zero.
     */
    private static final int AREA_DATA_CNT = 5;
    private static final int APP_DATA_CNT = 4;
    private static final int MULTIPURPOSE_DATA_CNT = 5;

    /**
     * Charset used to encode every request body built here and to decode every response body,
     * including the binary block.
     */
    private static final String CHARCODE = "UTF-8";

    /**
     * Method passed for every request built here except createServiceInfo, which sends POST.
     */
    private static final String CONNECT_TYPE_GET = "GET";

    private static final int RSS_DATA_MIN_LENGTH = 0;
    /**
     * Upper bound on the RSS date text; a longer or empty date makes parseRssUpdateDate return
     * null instead of throwing.
     */
    private static final int RSS_DATA_MAX_LENGTH = 100;

    private final static String COMMA = ",";

    /**
     * Cooperation kind that selects the application branch in both parseServiceInfo and
     * checkBookmarkInfo; the other accepted kinds take the site branch.
     */
    private static final String COOP_KIND_APP = "2";

    /**
     * Values for the bdt request parameter; getBookmarkDistKind maps the sgMgr code onto one of
     * them.
     */
    private static final String BOOKMARK_DISTKIND_FELICA = "S";
    private static final String BOOKMARK_DISTKIND_UICC = "U";
    private static final String BOOKMARK_DISTKIND_FELICA_RWP2P = "SX";
    private static final String BOOKMARK_DISTKIND_UICC_RWP2P = "UX";
    private static final String BOOKMARK_DISTKIND_FELICA_UICC_RWP2P = "SUX";

    /**
     * Fixed sat value sent by createSiteAccessCheck.
     */
    private static final String SITE_ACCESS_KIND_BOOKMARK = "01";

    /**
     * Caps on bookmark URLs and bookmark explanations; the explanation cap is applied after
     * escaped newlines have been converted.
     */
    private static final int WEBURL_DATA_LENGTH = 255;
    private static final int BEX_DATA_LENGTH = 512;

    // Tags looked up in the RSS feed
    private static final String TARGET_DATETAG = "date";
    private static final String TARGET_ITEMTAG = "item";

    /**
     * Site kinds for createRssUpdateDate; only SITE_KIND_PORTAL is compared, so any other value,
     * SITE_KIND_OTOKU included, selects the second set of URL and timeout keys.
     */
    public static final String SITE_KIND_PORTAL = "0";
    public static final String SITE_KIND_OTOKU = "1";

    // Identifying Info
    private static final int CID_DATA_LENGTH = 2;
    /**
     * Width of the single-character kind fields read from a binary service record.
     */
    private static final int KIND_DATA_LENGTH = 1;
    /**
     * Cap on bookmark category, service and provider names in the JSON bookmark info.
     */
    private static final int NAME_DATA_LENGTH = 64;
    /**
     * Exact width of the first area field, which must also be hex.
     */
    private static final int SYSCODE_DATA_LENGTH = 4;
    private static final int IDENT_DEF_DATA_CNT = 5;
    private static final int IDENT_INFO_DATA_CNT = 2;

    // AreaAppInfo
    private static final int URL_DATA_LENGTH = 3;
    /**
     * Eight-character width shared by many unrelated fields: area and application check fields,
     * service ids and versions, the binary record length field and bookmark status; changing it
     * changes all of them at once.
     */
    private static final int CHKIVL_DATA_LENGTH = 8;
    /**
     * Exact width of the hex hash in application records, in both the text and the binary format.
     */
    private static final int HASHVAL_DATA_LENGTH = 64;
    /**
     * Width of the icon-length field in a binary service record.
     */
    private static final int ICON_DATA_LENGTH = 6;
    /**
     * Width of each name-length field; the value read is then capped by SVNAME_DATA_LENGTH, not by
     * the field width.
     */
    private static final int SV_DATA_LENGTH = 3;
    /**
     * Cap on the second multipurpose field.
     */
    private static final int MPIC_DATA_LENGTH = 128;
    /**
     * Exact width of the first multipurpose field, which must be decimal.
     */
    private static final int MP_DATA_LENGTH = 3;
    /**
     * Width of the package-name length field; the value read is capped by PKGNAME_DATA_LENGTH.
     */
    private static final int PKG_DATA_LENGTH = 2;
    /**
     * Maximum number of digits in the second line of the identifying info response.
     */
    private static final int UPINT_DATA_LENGTH = 6;
    private static final int SVNAME_DATA_LENGTH = 256;
    /**
     * Bytes of an application record that do not depend on variable lengths: service id 8 +
     * version 8 + two name-length fields 3 + 3 + icon length 6 + cooperation kind 1 + package
     * length 2 + hash 64 + app kind 1 + URL length 3 = 99.
     */
    private static final int SV_INFO_APP_DATA_LENGTH = 99;
    /**
     * Same sum for a site record: 8 + 8 + 3 + 3 + 6 + 1 + URL length field 3 = 32.
     */
    private static final int SV_INFO_APP_DATA_OTHER = 32;
    /**
     * Cap on URL text whose length comes from a three-digit field, so the cap equals the largest
     * value the field can hold.
     */
    private static final int URLSTR_DATA_LENGTH = 999;
    private static final int PKGNAME_DATA_LENGTH = 64;

    // versionUpCheck
    private static final int VUP_CHECK_DATA_CNT = 6;

    /**
     * Cap on the app version length and on the count lines of text responses.
     */
    private static final int MAXJDG_DATA_LENGTH = 8;

    // NetworkAccess
    private static final int COUNTRYCODE_MAX_LENGTH = 3;
    /**
     * Caps on locale language and country codes in form parameters; a longer code makes both fall
     * back to the defaults.
     */
    private static final int LANGUAGECODE_MAX_LENGTH = 3;

    /**
     * Creates the parser.
     * 
     * @param context
     *            application context
     */
    public MfmDataParser(MfmAppContext context) {
        // Keeps the context through DataParser; every method reads sgMgr, logMgr or userAgent from
        // it.
        super(context);
    }

    /**
     * Builds the identifying info request.
     * 
     * @param lud
     *            last update date
     * @param idm
     *            IDm
     * 
     * @return request data
     * 
     * @throws DataParseException
     *             if the request cannot be built
     */
    public NetworkAccessRequestData createIdentifyingInfo(String lud, String idm) throws DataParseException {

        NetworkAccessRequestData reqData = null;
        try {

            // Every fragment except the first carries its own '&' prefix, so the fragments are
            // concatenated below without separators.
            String plKind = "pt=" + context.sgMgr.getPlatformKind();

            String isCode = "&i=" + ((String) context.sgMgr.getSgValue(16777228));

            String appId = "&ai=" + context.sgMgr.getAppId();

            // URL and timeouts come from sgMgr keys 15, 16 and 48; here the timeouts are stored as
            // Integer objects, whereas the bookmark, site access and RSS builders read strings and
            // parse them.
            String upCheckUrl = (String) context.sgMgr.getSgValue(15);
            int sessionTimeOut = ((Integer) context.sgMgr.getSgValue(16)).intValue();
            int upCheckTimeOut = ((Integer) context.sgMgr.getSgValue(48)).intValue();

            String pfVersion = Build.VERSION.RELEASE;
            // The release string is URL-encoded so that reserved characters in it cannot split the
            // pairs; the app version is not encoded but must pass the alpha-sign check instead.
            pfVersion = URLEncoder.encode(pfVersion, CHARCODE);

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            // idm and lud are appended exactly as passed in, with no encoding or format check.
            String sendData = plKind + ("&pv=" + pfVersion) + isCode + appId + ("&av=" + appVersion) + ("&idm=" + idm)
                + ("&lud=" + lud);

            // content-length is the byte count after UTF-8 encoding, which exceeds
            // sendData.length() as soon as any character lies outside ASCII.
            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));

            // The session timeout is passed before the timeout read from key 48, matching the
            // constructor's parameter order.
            reqData = new NetworkAccessRequestData(upCheckUrl, CONNECT_TYPE_GET, header,
                sessionTimeOut, upCheckTimeOut, sendDataByte);
            return reqData;
        } catch(Exception e) {
            // true is passed by every request builder and false by every parse method; the last
            // argument is the record position, 0 when none applies.
            throw createDataParseException(e, true, 0);
        }
    }

    /**
     * Builds the area and application info request.
     * 
     * @param idm
     *            IDm
     * @param acd
     *            acd parameter
     * @param acv
     *            acv parameter
     * 
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */
    public NetworkAccessRequestData createAreaAppInfo(String idm, String acd, String acv) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {

            // Same steps as createIdentifyingInfo, using sgMgr keys 17, 18 and 49 and sending acd
            // and acv in place of lud.
            String plKind = "pt=" + context.sgMgr.getPlatformKind();

            String isCode = "&i=" + ((String) context.sgMgr.getSgValue(16777228));

            String appId = "&ai=" + context.sgMgr.getAppId();

            String upUrl = (String) context.sgMgr.getSgValue(17);
            int sessionTimeOut = ((Integer) context.sgMgr.getSgValue(18)).intValue();
            int upTimeOut = ((Integer) context.sgMgr.getSgValue(49)).intValue();

            String pfVersion = Build.VERSION.RELEASE;
            pfVersion = URLEncoder.encode(pfVersion, CHARCODE);

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            // acd and acv are appended without encoding, like idm.
            String sendData = plKind + ("&pv=" + pfVersion) + isCode + appId + ("&av=" + appVersion) + ("&idm=" + idm)
                + ("&acd=" + acd) + ("&acv=" + acv);

            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));

            reqData = new NetworkAccessRequestData(upUrl, CONNECT_TYPE_GET, header,
                sessionTimeOut, upTimeOut, sendDataByte);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Builds the service info request (POST).
     * 
     * @param idm
     *            IDm
     * @param acd
     *            acd parameter
     * @param acv
     *            acv parameter
     * @param itemList
     *            services to query; sorted in place
     * 
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */
    public NetworkAccessRequestData createServiceInfo(String idm, String acd, String acv,
        List<BaseServiceItem> itemList) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {

            // Differs from the GET builders by adding locale and the service list, and by sending
            // the body as a form POST.
            String plKind = "pt=" + context.sgMgr.getPlatformKind();

            String isCode = "&i=" + ((String) context.sgMgr.getSgValue(16777228));

            String appId = "&ai=" + context.sgMgr.getAppId();

            // URL and timeouts come from sgMgr keys 19, 20 and 50, stored as Integer objects.
            String serviceInfoUrl = (String) context.sgMgr.getSgValue(19);
            int sessionTimeOut = ((Integer) context.sgMgr.getSgValue(20)).intValue();
            int serviceInfoTimeOut = ((Integer) context.sgMgr.getSgValue(50)).intValue();

            String pfVersion = Build.VERSION.RELEASE;
            pfVersion = URLEncoder.encode(pfVersion, CHARCODE);

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            // Sorts the caller's list in place by BaseServiceItem's natural order, so the data
            // parameter lists services in a fixed order and the caller sees the reordered list
            // afterwards.
            Collections.sort(itemList);

            // count;id,version;id,version;...
            StringBuffer buf = new StringBuffer();
            // Builds count;id,version;id,version; with a trailing ';'. Two items give 2;A,1;B,2;
            // and an empty list gives 0; alone.
            buf.append(Integer.toString(itemList.size()) + ";");

            for(int i = 0; i < itemList.size(); i++) {
                buf.append(itemList.get(i).serviceId + ",");
                buf.append(itemList.get(i).serviceVersion + ";");
            }

            String languageCode = "&l=";
            String countryCode = "&c=";

            // Any failing check on either locale part sends both defaults, ja and JP; a locale
            // with language en and country US is sent as l=en&c=US.
            try {
                String localeLang = Locale.getDefault().getLanguage();
                String localeCountry = Locale.getDefault().getCountry();

                DataCheckerUtil.checkAlphaNumberFormat(localeLang);
                DataCheckerUtil.checkAlphaNumberFormat(localeCountry);
                DataCheckerUtil.checkLessEqualLength(localeLang.length(), LANGUAGECODE_MAX_LENGTH);
                DataCheckerUtil.checkLessEqualLength(localeCountry.length(), COUNTRYCODE_MAX_LENGTH);

                languageCode = languageCode + localeLang;
                countryCode = countryCode + localeCountry;
            } catch(DataCheckerException e) {
                languageCode = languageCode + DEFAULT_LANGUAGE_CODE;
                countryCode = countryCode + DEFAULT_COUNTRY_CODE;
            }

            // Parameter order is pt, pv, i, l, c, ai, av, idm, acd, acv, data; the ',' and ';'
            // inside data are sent unencoded.
            String sendData = plKind + ("&pv=" + pfVersion) + isCode + languageCode + countryCode + appId + ("&av=" + appVersion)
                + ("&idm=" + idm) + ("&acd=" + acd) + ("&acv=" + acv) + ("&data=" + buf.toString());

            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));
            // Only this builder sets content-type, as it is the only one sending POST.
            header.put("content-type", "application/x-www-form-urlencoded");

            reqData = new NetworkAccessRequestData(serviceInfoUrl, "POST", header,
                sessionTimeOut, serviceInfoTimeOut, sendDataByte);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Builds the version-up check request.
     * 
     * @param updateInfoItem
     *            current offline check state
     * 
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */
    public NetworkAccessRequestData createVersionUpCheck(VersionUpConfirmInfo updateInfoItem) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {
            // Taken without an ai= prefix because this body begins with ai= itself and carries no
            // pt, pv, i or locale values.
            String appId = context.sgMgr.getAppId();

            // URL and timeouts come from sgMgr keys 139, 72 and 73.
            String upCheckUrl = (String) context.sgMgr.getSgValue(139);
            int sessionTimeOut = ((Integer) context.sgMgr.getSgValue(72)).intValue();
            int upCheckTimeOut = ((Integer) context.sgMgr.getSgValue(73)).intValue();

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            // Sends ct and mct from the actual and maximum offline check counts, and il and mil
            // from the actual and configured intervals. With 2, 5, 30 and 60 the tail reads
            // &ct=2&mct=5&il=30&mil=60.
            String sendData = "ai=" + appId + ("&av=" + appVersion) + ("&ct=" + updateInfoItem.offlineCheckActualCnt)
                + ("&mct=" + updateInfoItem.offlineCheckMaxCnt) + ("&il=" + updateInfoItem.actualOfflineCheckInterval)
                + ("&mil=" + updateInfoItem.offlineCheckInterval);

            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));

            reqData = new NetworkAccessRequestData(upCheckUrl, CONNECT_TYPE_GET, header,
                sessionTimeOut, upCheckTimeOut, sendDataByte);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Builds the bookmark info request.
     * 
     * @param idm
     *            IDm
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */

    public NetworkAccessRequestData createBookmarkInfo(String idm) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {
            String plKind = "pt=" + context.sgMgr.getPlatformKind();

            String appId = "&ai=" + context.sgMgr.getAppId();

            String isCode = "&i=" + ((String) context.sgMgr.getSgValue(16777228));

            String bookmarkInfoUrl = (String) context.sgMgr.getSgValue(102);
            // These timeouts are stored as strings under keys 103 and 104 and parsed here; a
            // non-numeric value throws NumberFormatException, which the catch wraps.
            int bookmarkInfoSessionTimeOut = Integer
                .parseInt((String) context.sgMgr.getSgValue(103));
            int bookmarkInfoReadTimeOut = Integer
                .parseInt((String) context.sgMgr.getSgValue(104));

            // Computed before the app version check; an SgMgrException inside it only falls back
            // to S and does not abort the request.
            String bookmarkDistKind = "&bdt=" + getBookmarkDistKind();

            String pfVersion = "&pv=" + URLEncoder.encode(Build.VERSION.RELEASE, CHARCODE);

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            String languageCode = "&l=";
            String countryCode = "&c=";

            try {
                String localeLang = Locale.getDefault().getLanguage();
                String localeCountry = Locale.getDefault().getCountry();

                DataCheckerUtil.checkAlphaNumberFormat(localeLang);
                DataCheckerUtil.checkAlphaNumberFormat(localeCountry);
                DataCheckerUtil.checkLessEqualLength(localeLang.length(), LANGUAGECODE_MAX_LENGTH);
                DataCheckerUtil.checkLessEqualLength(localeCountry.length(), COUNTRYCODE_MAX_LENGTH);

                languageCode = languageCode + localeLang;
                countryCode = countryCode + localeCountry;
            } catch(DataCheckerException e) {
                languageCode = languageCode + DEFAULT_LANGUAGE_CODE;
                countryCode = countryCode + DEFAULT_COUNTRY_CODE;
            }

            // Parameter order is pt, pv, i, l, c, ai, av, idm, bdt.
            String sendData = plKind + pfVersion + isCode + languageCode + countryCode + appId
                + ("&av=" + appVersion) + ("&idm=" + idm) + bookmarkDistKind;

            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));

            reqData = new NetworkAccessRequestData(bookmarkInfoUrl, CONNECT_TYPE_GET, header,
                bookmarkInfoSessionTimeOut,
                bookmarkInfoReadTimeOut, sendDataByte);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Maps the integer under sgMgr key 126: 4 gives U, 2 gives SX, 3 gives UX and any other value
     * gives SUX. Only SgMgrException keeps the initial S; a null value fails when unboxed, and
     * that exception reaches the caller's catch.
     */
    private String getBookmarkDistKind() {
        String bookmarkDistKind = BOOKMARK_DISTKIND_FELICA;
        try {
            int termDispSetKindCode = ((Integer) context.sgMgr
                .getSgValue(126)).intValue();
            if(termDispSetKindCode == UICC_ONLY) {
                bookmarkDistKind = BOOKMARK_DISTKIND_UICC;
            } else if(termDispSetKindCode == FELICA_ALL) {
                bookmarkDistKind = BOOKMARK_DISTKIND_FELICA_RWP2P;
            } else if(termDispSetKindCode == UICC_ALL) {
                bookmarkDistKind = BOOKMARK_DISTKIND_UICC_RWP2P;
            } else {
                bookmarkDistKind = BOOKMARK_DISTKIND_FELICA_UICC_RWP2P;
            }
        } catch(SgMgrException e) {
            // keep BOOKMARK_DISTKIND_FELICA
        }

        return bookmarkDistKind;
    }

    /**
     * Builds the site access check request.
     * 
     * @param sai
     *            accessed bookmark
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */

    public NetworkAccessRequestData createSiteAccessCheck(SiteAccessItem sai) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {
            String plKind = "pt=" + context.sgMgr.getPlatformKind();

            String appId = "&ai=" + context.sgMgr.getAppId();

            String isCode = "&i=" + ((String) context.sgMgr.getSgValue(16777228));

            String siteAccessUrl = (String) context.sgMgr.getSgValue(105);
            // Timeouts are read as strings under keys 106 and 107 and parsed, as in
            // createBookmarkInfo.
            int siteAccessSessionTimeOut = Integer
                .parseInt((String) context.sgMgr.getSgValue(106));
            int siteAccessReadTimeOut = Integer
                .parseInt((String) context.sgMgr.getSgValue(107));

            String pfVersion = "&pv=" + URLEncoder.encode(Build.VERSION.RELEASE, CHARCODE);

            String appVersion = new PackageAccess(context).getAppVersionInfo().versionName;

            DataCheckerUtil.checkLessEqualLength(appVersion.length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkAlphaSignFormat(appVersion);

            // sat is always the bookmark kind 01.
            String siteAccessKind = "&sat=" + SITE_ACCESS_KIND_BOOKMARK;

            String serviceID = "&si=" + sai.serviceId;

            String serviceVersion = "&sv=" + sai.serviceVersion;

            // Category id and status kind are joined with no separator, so only their widths tell
            // where one ends; 01 and 00000002 give sai=0100000002.
            String siteAccessInfo = "&sai=" + sai.bookmarkCategoryId
                + sai.bookmarkStatusKind;

            // Parameter order is pt, pv, i, ai, av, sat, si, sv, sai; there is no locale.
            String sendData = plKind + pfVersion + isCode + appId + ("&av=" + appVersion) + siteAccessKind
                + serviceID + serviceVersion
                + siteAccessInfo;

            byte[] sendDataByte = sendData.getBytes(CHARCODE);

            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);
            header.put("content-length", Integer.toString(sendDataByte.length));

            reqData = new NetworkAccessRequestData(siteAccessUrl, CONNECT_TYPE_GET, header,
                siteAccessSessionTimeOut,
                siteAccessReadTimeOut, sendDataByte);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Builds the RSS request used to read the update date.
     * 
     * @param sk
     *            site kind
     * @return request data
     * @throws DataParseException
     *             if the request cannot be built
     */
    public NetworkAccessRequestData createRssUpdateDate(String sk) throws DataParseException {
        NetworkAccessRequestData reqData = null;
        try {
            String url;
            int sessionTimeOut;
            int dataRecieveTimeOut;

            // sk.equals throws for a null sk, and the catch wraps that. The portal kind uses keys
            // 101, 109 and 111; every other kind uses 100, 108 and 110, all holding strings.
            if(sk.equals(SITE_KIND_PORTAL)) {
                url = (String) context.sgMgr.getSgValue(101);
                sessionTimeOut = Integer.parseInt((String) context.sgMgr.getSgValue(109));
                dataRecieveTimeOut = Integer.parseInt((String) context.sgMgr.getSgValue(111));
            } else {
                url = (String) context.sgMgr.getSgValue(100);
                sessionTimeOut = Integer.parseInt((String) context.sgMgr.getSgValue(108));
                dataRecieveTimeOut = Integer.parseInt((String) context.sgMgr.getSgValue(110));
            }

            // No content-length header, because the request is built with null data.
            Map<String, String> header = new HashMap<String, String>();
            header.put("user-agent", context.userAgent);

            reqData = new NetworkAccessRequestData(url, CONNECT_TYPE_GET, header, sessionTimeOut,
                dataRecieveTimeOut, null);
        } catch(Exception e) {
            throw createDataParseException(e, true, 0);
        }

        return reqData;
    }

    /**
     * Parses the identifying info response.
     * 
     * @param resData
     *            response data
     * @return parsed result
     * @throws DataParseException
     *             if the response is invalid
     */
    public ResultIdentificationUpgradeData parseIdentifyingInfo(NetworkAccessResponseData resData)
        throws DataParseException {
        ResultIdentificationUpgradeData result = null;
        try {

            // Any status other than 200 is rejected before the body is read.
            if(resData.code != 200) {
                throw new DataParseException(2, "A response cord is unjust");
            }

            // A missing content-length header makes parseInt throw NumberFormatException, which is
            // wrapped below rather than reported as a length mismatch.
            if(Integer.parseInt(resData.header.get("content-length")) != resData.data.length) {
                throw new DataParseException(2, "Data number of bytes injustice");
            }

            String[] receiveData = null;
            String targetStr = null;

            // split without a limit drops trailing empty strings, so 0\r\n120\r\n yields exactly
            // two lines; any additional non-empty line changes the count and fails.
            receiveData = new String(resData.data, CHARCODE).split(CRLF);

            if(receiveData.length != IDENT_INFO_DATA_CNT) {
                throw new DataParseException(2, "Number of the data injustice");
            }

            // The second line must be at most six decimal digits; it is checked before the first.
            targetStr = receiveData[1];
            DataCheckerUtil.checkLessEqualLength(targetStr.length(), UPINT_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(targetStr);

            targetStr = receiveData[0];
            // The first line must be exactly 0 or 1.
            DataCheckerUtil.checkFixValue(targetStr, new String[]{"0", "1"});

            result = new ResultIdentificationUpgradeData(Integer.parseInt(receiveData[0]),
                Integer.parseInt(receiveData[1]));
        } catch(DataParseException e) {
            // Logged at warning level and rethrown unchanged, so the caller receives the original
            // exception.
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            // Other failures, such as an unparsable header, become a DataParseException with
            // position 0.
            throw createDataParseException(e, false, 0);
        }
        return result;
    }

    /**
     * Parses the area, application and multipurpose identifier response.
     * 
     * @param resData
     *            response data
     * @return parsed result
     * @throws DataParseException
     *             if the response is invalid
     */
    public ResultIdentificationData parseAreaAppInfo(NetworkAccessResponseData resData) throws DataParseException {
        // Counts records processed so far across all three lists, 1 for the first area, and is
        // passed to createDataParseException so the exception carries the position of the failing
        // record.
        int errPos = 0;
        ResultIdentificationData result = null;
        try {

            if(resData.code != 200) {
                throw new DataParseException(2, "A response cord is unjust");
            }

            if(Integer.parseInt(resData.header.get("content-length")) != resData.data.length) {
                throw new DataParseException(2, "Data number of bytes injustice");
            }

            String[] receiveData = null;
            String[] targetStr = null;

            receiveData = new String(resData.data, CHARCODE).split(CRLF);

            // area count
            DataCheckerUtil.checkLessEqualLength(receiveData[0].length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(receiveData[0]);
            // Each count is at most 8 decimal digits, which keeps every index sum below 2^31; a
            // count pointing past the end makes the next index throw, and that is wrapped with
            // errPos 0.
            int areaDataCnt = Integer.parseInt(receiveData[0]);

            int appDataCnt;

            // application count
            DataCheckerUtil.checkLessEqualLength(receiveData[areaDataCnt + 2].length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(receiveData[areaDataCnt + 2]);
            appDataCnt = Integer.parseInt(receiveData[areaDataCnt + 2]);

            int multipurposeDataCnt;

            // multipurpose identifier count
            DataCheckerUtil.checkLessEqualLength(receiveData[areaDataCnt + appDataCnt + 4].length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(receiveData[areaDataCnt + appDataCnt + 4]);
            multipurposeDataCnt = Integer.parseInt(receiveData[areaDataCnt + appDataCnt + 4]);

            if(receiveData.length != areaDataCnt + appDataCnt + multipurposeDataCnt + 5) {
                throw new DataParseException(2, "Number of the data injustice");
            }

            // no records at all
            if(receiveData.length == AREA_DATA_CNT) {
                result = new ResultIdentificationData(new ArrayList<AreaItem>(),
                    new ArrayList<ApplicationItem>(),
                    new ArrayList<MultiPurposeIdentifierItem>());
            } else {

                List<AreaItem> areaList = new ArrayList<AreaItem>();

                for(int i = 0; i < areaDataCnt; i++) {

                    errPos++;

                    // Area fields: 4 hex characters, 8 hex, 8 alphanumeric, 8 decimal, then 0 or
                    // 1.
                    targetStr = receiveData[i + 1].split(COMMA);

                    if(targetStr.length != AREA_DATA_CNT) {
                        throw new DataParseException(errPos, 2,
                            "Number of the data injustice");
                    }

                    DataCheckerUtil.checkEqualLength(targetStr[0].length(), SYSCODE_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[1].length(), CHKIVL_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[2].length(), CHKIVL_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[3].length(), CHKIVL_DATA_LENGTH);

                    DataCheckerUtil.checkHexNumberFormat(targetStr[0]);
                    DataCheckerUtil.checkHexNumberFormat(targetStr[1]);
                    DataCheckerUtil.checkAlphaNumberFormat(targetStr[2]);
                    DataCheckerUtil.checkDecNumberFormat(targetStr[3]);

                    String[] dataForCheck = new String[]{"0", "1"};
                    DataCheckerUtil.checkFixValue(targetStr[4], dataForCheck);

                    areaList.add(new AreaItem(targetStr[0], targetStr[1], targetStr[2], targetStr[3], targetStr[4]));

                }

                List<ApplicationItem> appList = new ArrayList<ApplicationItem>();

                // Starts at A+3, just past the application count line.
                for(int i = areaDataCnt + 3; i < areaDataCnt + 3 + appDataCnt; i++) {

                    errPos++;

                    targetStr = receiveData[i].split(COMMA);

                    if(targetStr.length != APP_DATA_CNT) {
                        throw new DataParseException(errPos, 2,
                            "Number of the data injustice");
                    }

                    // Application fields: package name of up to 64 alpha-sign characters,
                    // 64-character hex hash, 8 alphanumeric, 8 decimal.
                    DataCheckerUtil.checkLessEqualLength(targetStr[0].length(), PKGNAME_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[1].length(), HASHVAL_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[2].length(), CHKIVL_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[3].length(), CHKIVL_DATA_LENGTH);

                    DataCheckerUtil.checkAlphaSignFormat(targetStr[0]);
                    DataCheckerUtil.checkHexNumberFormat(targetStr[1]);
                    DataCheckerUtil.checkAlphaNumberFormat(targetStr[2]);
                    DataCheckerUtil.checkDecNumberFormat(targetStr[3]);

                    appList.add(new ApplicationItem(targetStr[0], targetStr[1], targetStr[2], targetStr[3]));

                }

                List<MultiPurposeIdentifierItem> multiPurposeList = new ArrayList<MultiPurposeIdentifierItem>();

                // Runs to the end of the array, which the count check has fixed at exactly M
                // lines.
                for(int i = areaDataCnt + appDataCnt + 5; i < receiveData.length; i++) {

                    errPos++;

                    targetStr = receiveData[i].split(COMMA);

                    if(targetStr.length != MULTIPURPOSE_DATA_CNT) {
                        throw new DataParseException(errPos, 2,
                            "Number of the data injustice");
                    }

                    // Multipurpose fields: 3 decimal digits, up to 128 alphanumeric, 8
                    // alphanumeric, 8 decimal, then 0 or 1.
                    DataCheckerUtil.checkEqualLength(targetStr[0].length(), MP_DATA_LENGTH);
                    DataCheckerUtil.checkLessEqualLength(targetStr[1].length(), MPIC_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[2].length(), CHKIVL_DATA_LENGTH);
                    DataCheckerUtil.checkEqualLength(targetStr[3].length(), CHKIVL_DATA_LENGTH);

                    DataCheckerUtil.checkDecNumberFormat(targetStr[0]);
                    DataCheckerUtil.checkAlphaNumberFormat(targetStr[1]);
                    DataCheckerUtil.checkAlphaNumberFormat(targetStr[2]);
                    DataCheckerUtil.checkDecNumberFormat(targetStr[3]);

                    String[] dataForCheck = new String[]{"0", "1"};
                    DataCheckerUtil.checkFixValue(targetStr[4], dataForCheck);

                    multiPurposeList.add(new MultiPurposeIdentifierItem(targetStr[0], targetStr[1],
                        targetStr[2], targetStr[3], targetStr[4]));

                }

                // every service id must carry a single version across all lists
                if(isServiceVersionCheck(areaList, appList, multiPurposeList) == false) {
                    // This error carries no record position, since a version conflict involves
                    // more than one record.
                    throw new DataParseException(2, "service version error");
                }
                result = new ResultIdentificationData(areaList, appList, multiPurposeList);
            }

        } catch(DataParseException e) {
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            throw createDataParseException(e, false, errPos);
        }
        return result;
    }

    /**
     * Parses the binary service info response.
     * 
     * @param resData
     *            response data
     * @return service items
     * @throws DataParseException
     *             if the response is invalid
     */
    public List<ServiceItem> parseServiceInfo(NetworkAccessResponseData resData) throws DataParseException {
        List<ServiceItem> result = new ArrayList<ServiceItem>();

        int errPos = 0;

        // Each getDigitValue, getStringValue or getByteArray call takes the next field of the
        // given width from the block, so the reads below must follow the record layout exactly.
        BinaryBlock block = new BinaryBlock(resData.data, CHARCODE);
        try {
            if(resData.code != 200) {
                throw new DataParseException(2, "A response cord is unjust");
            }

            if(Integer.parseInt(resData.header.get("content-length")) != resData.data.length) {
                throw new DataParseException(2, "Data number of bytes injustice");
            }

            String targetStr = null;
            String pkgName = "";
            String appHashValue = "";
            String appKind = "";
            String appUrl = "";
            String tempUrl = "";
            ServiceItem si = null;

            // starts with the record count field (8 bytes)
            int totalRecordLength = 8;

            // CID_DATA_LENGTH * 4 is 8, the width of the leading record-count field, which
            // totalRecordLength already includes.
            int recordCnt = block.getDigitValue(CID_DATA_LENGTH * 4);

            for(int i = 0; i < recordCnt; i++) {

                errPos++;

                // recordLength excludes its own 8-byte field, which is added to the total
                // separately.
                int recordLength = block.getDigitValue(CHKIVL_DATA_LENGTH);
                totalRecordLength = totalRecordLength + CHKIVL_DATA_LENGTH;

                // service id
                targetStr = block.getStringValue(CHKIVL_DATA_LENGTH);
                DataCheckerUtil.checkAlphaNumberFormat(targetStr);
                String serviceId = targetStr;

                // service version
                targetStr = block.getStringValue(CHKIVL_DATA_LENGTH);
                DataCheckerUtil.checkDecNumberFormat(targetStr);
                String serviceVersion = targetStr;

                // service name
                int serviceNameLength = block.getDigitValue(SV_DATA_LENGTH);
                // Name lengths are capped at 256 even though three digits could express up to 999.
                DataCheckerUtil.checkLessEqualLength(serviceNameLength, SVNAME_DATA_LENGTH);

                targetStr = block.getStringValue(serviceNameLength);
                String serviceName = targetStr;

                // service provider name
                int serviceProviderLength = block.getDigitValue(SV_DATA_LENGTH);
                DataCheckerUtil.checkLessEqualLength(serviceProviderLength, SVNAME_DATA_LENGTH);

                targetStr = block.getStringValue(serviceProviderLength);
                String serviceProviderName = targetStr;

                // icon
                int iconLength = block.getDigitValue(ICON_DATA_LENGTH);

                // The icon is taken as raw bytes with no check beyond its length field.
                byte[] iconData = block.getByteArray(iconLength);

                // cooperation kind
                String coopKind = block.getStringValue(KIND_DATA_LENGTH);

                // Kinds 1, 2 and 3 are accepted; only 2 takes the application branch, so records
                // of kinds 1 and 3 are both read as site records.
                DataCheckerUtil.checkFixValue(coopKind, new String[]{"1", "2", "3"});
                if(coopKind.equals(COOP_KIND_APP)) {
                    // application cooperation

                    int pkgNameLength = block.getDigitValue(PKG_DATA_LENGTH);

                    DataCheckerUtil.checkLessEqualLength(pkgNameLength, PKGNAME_DATA_LENGTH);

                    targetStr = block.getStringValue(pkgNameLength);
                    pkgName = targetStr;

                    DataCheckerUtil.checkAlphaSignFormat(pkgName);

                    targetStr = block.getStringValue(HASHVAL_DATA_LENGTH);
                    appHashValue = targetStr;
                    DataCheckerUtil.checkHexNumberFormat(appHashValue);

                    appKind = block.getStringValue(KIND_DATA_LENGTH);
                    DataCheckerUtil.checkFixValue(appKind, new String[]{"1", "2"});

                    int appUrlLength = block.getDigitValue(URL_DATA_LENGTH);
                    DataCheckerUtil.checkLessEqualLength(appUrlLength, URLSTR_DATA_LENGTH);

                    targetStr = block.getStringValue(appUrlLength);
                    appUrl = targetStr;
                    DataCheckerUtil.checkUrlCharFormat(appUrl);

                    // expected record length: fixed part plus variable fields
                    int fixDataLength = serviceNameLength + SV_INFO_APP_DATA_LENGTH + serviceProviderLength
                        + iconLength + pkgNameLength + appUrlLength;

                    // Name 10, provider 5, icon 100, package 20 and URL 30 bytes give
                    // 99+10+5+100+20+30 = 264, which recordLength must equal.
                    if(recordLength != fixDataLength) {
                        throw new DataParseException(errPos, 2, "Data length disagreement");
                    }

                    // For application records, the slot that site records fill with their URL
                    // stays empty and the long argument is 0.
                    si = new ServiceItem(serviceId, serviceVersion, serviceName, serviceProviderName, coopKind, pkgName,
                        appHashValue, appKind, appUrl, "", 0L, iconData);

                    result.add(si);

                } else {
                    // site cooperation

                    int urlLength = block.getDigitValue(URL_DATA_LENGTH);
                    DataCheckerUtil.checkLessEqualLength(urlLength, URLSTR_DATA_LENGTH);

                    targetStr = block.getStringValue(urlLength);
                    tempUrl = targetStr;
                    DataCheckerUtil.checkUrlCharFormat(tempUrl);

                    // expected record length: fixed part plus variable fields
                    int fixDataLength = serviceNameLength + SV_INFO_APP_DATA_OTHER + serviceProviderLength + iconLength
                        + urlLength;
                    // Name 10, provider 5, icon 100 and URL 20 bytes give 32+10+5+100+20 = 167.
                    if(recordLength != fixDataLength) {
                        throw new DataParseException(errPos, 2, "Data length disagreement");
                    }

                    // Package, hash, kind and application URL stay empty for site records.
                    si = new ServiceItem(serviceId, serviceVersion, serviceName, serviceProviderName, coopKind, "",
                        "", "", "", tempUrl, 0L, iconData);

                    result.add(si);

                }

                // Adds the record body to the total; with the 8-byte length field added earlier,
                // one site record of 167 bytes makes the total 8+8+167 = 183.
                totalRecordLength = totalRecordLength + recordLength;

            }

            // The body must end exactly after the last record, so trailing bytes make the lengths
            // differ; the single-record example expects 183 bytes.
            if(resData.data.length != totalRecordLength) {
                throw new DataParseException(errPos, 2, "Total Record length disagreement");
            }

        } catch(DataParseException e) {
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            throw createDataParseException(e, false, errPos);
        }

        return result;

    }

    /**
     * Parses the version-up check response.
     * 
     * @param resData
     *            response data
     * @return VersionUpConfirmInfo
     *         parsed result
     * @throws DataParseException
     *             if the response is invalid
     */
    public VersionUpConfirmInfo parseVersionUpCheck(NetworkAccessResponseData resData)
        throws DataParseException {
        VersionUpConfirmInfo result = null;
        try {
            if(resData.code != 200) {
                throw new DataParseException(2, "A response cord is unjust");
            }

            if(Integer.parseInt(resData.header.get("content-length")) != resData.data.length) {
                throw new DataParseException(2, "Data number of bytes injustice");
            }

            String[] receiveData = null;

            // The -1 limit keeps trailing empty strings, which the checks below rely on:
            // 3\r\n10\r\n\r\n1\r\n2\r\n splits into 3, 10, empty, 1, 2, empty.
            receiveData = new String(resData.data, CHARCODE).split(CRLF, -1);

            // Exactly six pieces means exactly five CRLFs in the body.
            if(receiveData.length != VUP_CHECK_DATA_CNT) {
                throw new DataParseException(2, "Number of the data injustice");
            }

            DataCheckerUtil.checkLessEqualLength(receiveData[0].length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(receiveData[0]);
            DataCheckerUtil.checkLessEqualLength(receiveData[1].length(), MAXJDG_DATA_LENGTH);
            DataCheckerUtil.checkDecNumberFormat(receiveData[1]);
            // Entry 3 must be 0, 1 or 2 and entry 4 must be 0 to 3; both are parsed as int below.
            DataCheckerUtil.checkFixValue(receiveData[3], new String[]{"0", "1", "2"});
            DataCheckerUtil.checkFixValue(receiveData[4], new String[]{"0", "1", "2", "3"});

            // separator line must be empty
            if(receiveData[2].length() != 0) {
                throw new DataParseException(2, "Separation character injustice");
            }

            // data must end with CRLF
            if(receiveData[5].length() != 0) {
                throw new DataParseException(2, "End data injustice");
            }

            // Entries 2 and 5 are only checked, never stored; the example above builds
            // VersionUpConfirmInfo(3, 10, 1, 2, true).
            result = new VersionUpConfirmInfo(Integer.parseInt(receiveData[0]),
                Integer.parseInt(receiveData[1]),
                Integer.parseInt(receiveData[3]),
                Integer.parseInt(receiveData[4]),
                true);

        } catch(DataParseException e) {
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            throw createDataParseException(e, false, 0);
        }
        return result;
    }

    /**
     * Parses the JSON bookmark info response.
     * 
     * @param resData
     *            response data
     * @return bookmark items
     * @throws DataParseException
     *             if the response is invalid
     */

    public List<BookmarkItem> parseBookmarkInfo(NetworkAccessResponseData resData) throws DataParseException {
        List<BookmarkItem> result = new ArrayList<BookmarkItem>();

        try {
            // Only the status is checked; unlike the other text parsers, content-length is not
            // compared with the body.
            if(resData.code != 200) {
                throw new DataParseException(2,
                    "A response cord is unjust :" + resData.code);
            }

            String jsontext = new String(resData.data, CHARCODE);

            // The body must be a JSON array of category objects; each object's bi member is read
            // as a string and parsed again as an array of bookmark objects.
            JSONArray category = new JSONArray(jsontext);

            for(int i = 0; i < category.length(); i++) {
                JSONObject ca = category.getJSONObject(i);

                String caID = ca.getString("bci");
                // Category id must be exactly two decimal digits and the name at most 64
                // characters.
                DataCheckerUtil.checkEqualLength(caID.length(), CID_DATA_LENGTH);
                DataCheckerUtil.checkDecNumberFormat(caID);

                String caName = ca.getString("bcn");
                DataCheckerUtil.checkLessEqualLength(caName.length(), NAME_DATA_LENGTH);

                JSONArray bookmarkInfo = new JSONArray(ca.getString("bi"));

                for(int j = 0; j < bookmarkInfo.length(); j++) {
                    JSONObject bi = bookmarkInfo.getJSONObject(j);
                    // Each bookmark is tagged with its category id and name, giving one flat list
                    // in document order; one invalid bookmark fails the whole response and nothing
                    // partial is returned.
                    result.add(checkBookmarkInfo(bi, caID, caName));
                }
            }

        } catch(DataParseException e) {
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            throw createDataParseException(e, false, 0);
        }

        return result;
    }

    /**
     * Validates one bookmark object and builds its BookmarkItem; a missing member throws
     * JSONException and a bad value DataCheckerException, both left to parseBookmarkInfo. si must
     * be 8 alphanumeric, sv 8 decimal, sn and pn at most 64 characters, bst 8 decimal.
     */
    private BookmarkItem checkBookmarkInfo(JSONObject bi, String caID, String caName)
        throws JSONException, DataCheckerException {
        BookmarkItem result = null;

        String svID = bi.getString("si");
        DataCheckerUtil.checkEqualLength(svID.length(), CHKIVL_DATA_LENGTH);
        DataCheckerUtil.checkAlphaNumberFormat(svID);

        String svVersion = bi.getString("sv");
        DataCheckerUtil.checkEqualLength(svVersion.length(), CHKIVL_DATA_LENGTH);
        DataCheckerUtil.checkDecNumberFormat(svVersion);

        String svName = bi.getString("sn");
        DataCheckerUtil.checkLessEqualLength(svName.length(), NAME_DATA_LENGTH);

        String svProviderName = bi.getString("pn");
        DataCheckerUtil.checkLessEqualLength(svProviderName.length(), NAME_DATA_LENGTH);

        String bmStatusKind = bi.getString("bst");
        DataCheckerUtil.checkEqualLength(bmStatusKind.length(), CHKIVL_DATA_LENGTH);
        DataCheckerUtil.checkDecNumberFormat(bmStatusKind);

        String bmExplanation = bi.getString("bex");
        bmExplanation = bmExplanation.replaceAll("\\\\n", "\n"); // turn literal "\n" sequences into line breaks
        // The length is measured after conversion, so each two-character escape counts as one; a
        // 513-character bex containing one escape passes at 512.
        DataCheckerUtil.checkLessEqualLength(bmExplanation.length(), BEX_DATA_LENGTH);

        String bmCooperKind = bi.getString("blt");
        // Only 2 and 3 are accepted here, so kind 1, which parseServiceInfo allows, is rejected
        // for bookmarks.
        DataCheckerUtil.checkFixValue(bmCooperKind, new String[]{"2", "3"});

        // Application bookmarks require bat (1 or 2) and bau; bsu is not read.
        if(bmCooperKind.equals(COOP_KIND_APP)) {

            String bmApKind = bi.getString("bat");
            DataCheckerUtil.checkFixValue(bmApKind, new String[]{"1", "2"});

            String bmApURL = bi.getString("bau");
            DataCheckerUtil.checkLessEqualLength(bmApURL.length(), WEBURL_DATA_LENGTH);
            DataCheckerUtil.checkUrlCharFormat(bmApURL);

            result = new BookmarkItem(svID, svVersion, svName, svProviderName, bmStatusKind, bmCooperKind, bmApKind,
                bmApURL, "", bmExplanation, caID, caName);
        } else {
            // Site bookmarks, kind 3, require bsu; bat and bau are not read.
            String bmURL = bi.getString("bsu");
            DataCheckerUtil.checkLessEqualLength(bmURL.length(), WEBURL_DATA_LENGTH);
            DataCheckerUtil.checkUrlCharFormat(bmURL);

            result = new BookmarkItem(svID, svVersion, svName, svProviderName, bmStatusKind, bmCooperKind, "", "",
                bmURL, bmExplanation, caID, caName);
        }

        return result;

    }

    /**
     * Reads the date of the first item from an RSS response.
     * 
     * @param resData
     *            response data
     * @return date text, or null if missing, empty or too long
     * @throws DataParseException
     *             if the response is invalid
     */
    public String parseRssUpdateDate(NetworkAccessResponseData resData) throws DataParseException {
        String result = null;
        ByteArrayInputStream xmlIS = null;

        try {
            if(resData.code != 200) {
                throw new DataParseException(2,
                    "A response cord is unjust :" + resData.code);
            }

            // Only a positive content-length is required; it need not equal the body size, and a
            // missing header throws and is wrapped.
            int contentLength = Integer.parseInt(resData.header.get("content-length"));
            if(contentLength <= 0) {
                throw new DataParseException(2, "Data number of bytes injustice");
            }

            // The pull parser is fed the body bytes with UTF-8 as the input encoding.
            XmlPullParser xmlPP = Xml.newPullParser();

            xmlIS = new ByteArrayInputStream(resData.data);

            xmlPP.setInput(xmlIS, CHARCODE);

            int eventType = xmlPP.getEventType();
            String tag = null;
            // Set at the first item start tag; a date tag appearing before any item is ignored.
            boolean isFirstItem = false;

            // only the date inside the first item is used
            while(eventType != XmlPullParser.END_DOCUMENT) {

                switch(eventType) {

                    case XmlPullParser.START_TAG:
                        tag = xmlPP.getName();

                        if(TARGET_ITEMTAG.equals(tag)) {
                            isFirstItem = true;
                        } else if(isFirstItem && TARGET_DATETAG.equals(tag)) {
                            // nextText reads the element's text; child elements inside date make
                            // it throw, and the catch wraps that.
                            result = xmlPP.nextText();

                            // Accepts 1 to 100 characters; an empty or longer date yields null
                            // rather than an exception.
                            if(result.length() != 0 && result.length() <= RSS_DATA_MAX_LENGTH) {
                                return result;
                            } else {
                                result = null;
                                return result;
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xmlPP.getName();

                        if(TARGET_ITEMTAG.equals(tag)) {
                            // Reaching the end of the first item without a date returns null, so
                            // later items are never examined.
                            return result;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPP.next();
            }
        } catch(DataParseException e) {
            context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            throw e;
        } catch(Exception e) {
            throw createDataParseException(e, false, 0);
        } finally {
            // Runs on every exit, including the early returns inside the loop; a failure while
            // closing is ignored.
            if(xmlIS != null) {
                try {
                    xmlIS.close();
                } catch(Exception e) {
                }
            }
        }

        // Reached only when the document has no item element, so the value is still null.
        return result;
    }

    /**
     * Returns false as soon as one service id appears with two different versions, within a list
     * or across lists. Area items are checked against all three lists, application items against
     * applications and multipurpose items, and multipurpose items against themselves; since a
     * mismatch is symmetric, every pair of lists is covered. The nested scans grow quadratically
     * with the total record count.
     */
    private boolean isServiceVersionCheck(List<AreaItem> areaList,
        List<ApplicationItem> appList, List<MultiPurposeIdentifierItem> multiPurposeList) {
        for(int i = 0; i < areaList.size(); i++) {
            String svId = areaList.get(i).serviceId;
            String svVersion = areaList.get(i).serviceVersion;
            if(isAreaListVersionCheck(svId, svVersion, areaList) == false) {
                return false;
            }
            if(isAppListVersionCheck(svId, svVersion, appList) == false) {
                return false;
            }
            if(isMultiPurposeListVersionCheck(svId, svVersion, multiPurposeList) == false) {
                return false;
            }
        }

        for(int i = 0; i < appList.size(); i++) {
            String svId = appList.get(i).serviceId;
            String svVersion = appList.get(i).serviceVersion;
            if(isAppListVersionCheck(svId, svVersion, appList) == false) {
                return false;
            }
            if(isMultiPurposeListVersionCheck(svId, svVersion, multiPurposeList) == false) {
                return false;
            }
        }

        for(int i = 0; i < multiPurposeList.size(); i++) {
            String svId = multiPurposeList.get(i).serviceId;
            String svVersion = multiPurposeList.get(i).serviceVersion;
            if(isMultiPurposeListVersionCheck(svId, svVersion, multiPurposeList) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans the whole list and fails on the first entry with the target id but another version;
     * entries with other ids are skipped, so an id absent from the list passes.
     */
    protected boolean isAreaListVersionCheck(String targetSvId, String targetSvVersion, List<AreaItem> areaList) {
        for(int i = 0; i < areaList.size(); i++) {
            if(targetSvId.equals(areaList.get(i).serviceId)) {
                if(targetSvVersion.equals(areaList.get(i).serviceVersion)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as isAreaListVersionCheck, applied to application items.
     */
    protected boolean isAppListVersionCheck(String targetSvId, String targetSvVersion, List<ApplicationItem> appList) {
        for(int i = 0; i < appList.size(); i++) {
            if(targetSvId.equals(appList.get(i).serviceId)) {
                if(targetSvVersion.equals(appList.get(i).serviceVersion)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as isAreaListVersionCheck, applied to multipurpose items.
     */
    protected boolean isMultiPurposeListVersionCheck(String targetSvId, String targetSvVersion,
        List<MultiPurposeIdentifierItem> multiPurposeList) {
        for(int i = 0; i < multiPurposeList.size(); i++) {
            if(targetSvId.equals(multiPurposeList.get(i).serviceId)) {
                if(targetSvVersion.equals(multiPurposeList.get(i).serviceVersion)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public int getClassCode() {
        // Fixed class code for this parser.
        return 1;
    }

    @Override
    public int getFunctionCode() {
        // Fixed function code for this parser.
        return 20;
    }
}
