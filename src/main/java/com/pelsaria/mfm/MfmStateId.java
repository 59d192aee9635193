/*
 * Declares only public static final int IDs prefixed COMMANDID_, added to those inherited from
 * TransferStateId, grouped by name into transitions, launches, and dialog, tab and notice actions.
 * Within this class every value is distinct and positive, so none equals the Integer.MIN_VALUE
 * that BaseActivity.getCommandId treats as absent.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateId;

/*
 * 画面状態（管理）IDクラス。
 *
 */

public class MfmStateId extends TransferStateId {
    /**
     * Declaration order does not follow value order, for instance 11 is declared above 9 and 10,
     * so a new ID must be checked against every value here and in TransferStateId, not taken from
     * the line above.
     */
    public static final int COMMANDID_SWITCH_VIEWTYPE = 11;
    public static final int COMMANDID_TRANS_CONDITIONALERROR = 15;
    public static final int COMMANDID_TRANS_MANIFEST_INVALID = 16;
    public static final int COMMANDID_TRANS_INCONSISTENT = 9;
    public static final int COMMANDID_TRANS_SERVICELIST = 10;
    public static final int COMMANDID_TRANS_SIGERROR = 12;
    public static final int COMMANDID_TRANS_UPDATECANCEL = 13;
    public static final int COMMANDID_TRANS_FELICALOCKED = 14;

    public static final int COMMANDID_TRANS_CREATEINPROGRESS = 1;
    public static final int COMMANDID_TRANS_FELICAINUSE = 2;
    public static final int COMMANDID_TRANS_SETUP = 3;
    /** バージョンアップ */
    public static final int COMMANDID_TRANS_VERSIONUP = 4;
    public static final int COMMANDID_TRANS_LOGSEND = 5;
    public static final int COMMANDID_TRANS_DATABROKEN = 19;
    public static final int COMMANDID_TRANS_MEMFULL_SAVEFAILED = 20;

    /**
     * The detail, memory and support groups take the consecutive block 21 to 35 in declaration
     * order, and the launch IDs below continue it from 36 to 40.
     */
    public static final int COMMANDID_TRANS_DETAIL_MAIN = 21;
    public static final int COMMANDID_TRANS_DETAIL_FELICAINUSE = 22;
    public static final int COMMANDID_TRANS_DETAIL_FELICALOCKED = 23;
    public static final int COMMANDID_TRANS_DETAIL_INPROGRESS = 24;
    public static final int COMMANDID_TRANS_DETAIL_MEMFULL = 25;
    public static final int COMMANDID_TRANS_DETAIL_DATABROKEN = 26;

    public static final int COMMANDID_TRANS_MEMORY_MAIN = 27;
    public static final int COMMANDID_TRANS_MEMORY_FELICAINUSE = 28;
    public static final int COMMANDID_TRANS_MEMORY_FELICALOCKED = 29;
    public static final int COMMANDID_TRANS_MEMORY_INPROGRESS = 30;


    public static final int COMMANDID_TRANS_SUPPORT_MAIN = 31;
    public static final int COMMANDID_TRANS_SUPPORT_VERSION = 32;
    public static final int COMMANDID_TRANS_SUPPORT_INIT = 33;
    public static final int COMMANDID_TRANS_SUPPORT_INITDONE = 34;
    public static final int COMMANDID_TRANS_SUPPORT_IMM = 35;

    public static final int COMMANDID_START_SETTINGAPP = 36;
    public static final int COMMANDID_START_LOCKAPP = 37;
    public static final int COMMANDID_START_SERVICEDETAIL = 38;
    public static final int COMMANDID_START_MEMORYUSAGE = 39;
    public static final int COMMANDID_START_SUPPORTMENU = 40;
    /**
     * 91 breaks the 36 to 44 run around it; the next value after it in this class, 92, is
     * COMMANDID_SHOW_TUTORIAL, declared far below.
     */
    public static final int COMMANDID_START_MODELCHANGE = 91;
    public static final int COMMANDID_TRANS_VERSIONUP_CHECK = 41;
    public static final int COMMANDID_START_MARKET_APP = 42;
    public static final int COMMANDID_TRANS_BACK_NOERROR = 43;
    public static final int COMMANDID_TRANS_BACK_LOCKERROR = 44;

    public static final int COMMANDID_START_HELP =67;  //  ヘルプ
    public static final int COMMANDID_START_PORTALSITE = 68;  //  ポータルサイト
    public static final int COMMANDID_START_VALUESITE = 69;

    public static final int COMMANDID_CLOSE_DIALOG = 70;
    public static final int COMMANDID_START_BOOKMARK = 71;  //  しおり
    public static final int COMMANDID_TRANS_BOOKMARK_CONF = 72;  // しおり確認画面
    public static final int COMMANDID_TRANS_BOOKMARK_CONDITIONALERROR = 73;  //  しおりで機能停止
    public static final int COMMANDID_TRANS_CONT_UPDATECANCEL = 74;
    public static final int COMMANDID_TRANS_CONT_DATABROKEN = 76;  //  データ破損

    public static final int COMMANDID_TRANS_DBACCESS_ERROR = 77;

    public static final int COMMANDID_START_APPL_DISCLAIMER = 78;  // Disclaimer画面呼び出し
    public static final int COMMANDID_START_BALANCE_DISCLAIMER = 79;  // Disclaimer呼出し

    public static final int COMMANDID_START_BALANCE_SERVICE = 80;  // 残高サービス画面呼び出し

    public static final int COMMANDID_START_CCLIST = 81;  // CC一覧画面呼び出し
    public static final int COMMANDID_TRANS_CCLIST_INPROGRESS = 82;
    public static final int COMMANDID_TRANS_CCLIST_MAIN = 83;  // CC一覧画面
    public static final int COMMANDID_TRANS_CCSETTINGS = 84;  // CC設定画面
    public static final int COMMANDID_TRANS_CCSETTINGS_DONE = 85;  // CC設定画面完了画面

    public static final int COMMANDID_TRANS_UICC_INITIALIZE = 86; // UICCの初期化

    public static final int COMMANDID_TRANS_GET_SERVICE_FAILED = 88;
    public static final int COMMANDID_TRANS_INCORRECT_CALLER = 89;
    public static final int COMMANDID_TRANS_GPAS_ERROR = 90;

    /**
     * These four use 60 to 63 but are declared as 61, 60, 62, 63, and the tab IDs after them
     * continue with 64 to 66.
     */
    public static final int COMMANDID_TRANS_FELICA_TIMEOUT = 61;
    public static final int COMMANDID_TRANS_MFC_PERM_INSPECT = 60;
    public static final int COMMANDID_TRANS_MFC_OTHER_ERROR = 62;
    public static final int COMMANDID_TRANS_LOCKSTATUS_CHANGED = 63;

    public static final int COMMANDID_TRANS_TAB_SERVICE_LIST = 64;  //  タブ でサービス一覧を選んだ
    public static final int COMMANDID_TRANS_TAB_BOOKMARK = 65;  //  タブ でしおり一覧を選んだ
    public static final int COMMANDID_TRANS_TAB_BALANCE = 66;  //  タブ で残高を選んだ


    public static final int COMMANDID_TRANS_TAB_NOTICE = 95;  //  お知らせ一覧


    /**
     * This ID and the notice IDs after it use the prefix COMMANDID_TRANCE_, so a search on
     * COMMANDID_TRANS_ misses 96, 97, 98 and 100.
     */
    public static final int COMMANDID_TRANCE_NOTICEDETAIL = 96;


    public static final int COMMANDID_TRANCE_NOTICE_EXPIRED = 97;  // お知らせの有効期限切れ
    public static final int COMMANDID_TRANCE_NOTICE_INVALID = 98;  // 無効なお知らせ

    public static final int COMMANDID_TRANCE_DIRECT_NOTICEDETAIL = 100;
    public static final int COMMANDID_TRANS_FROM_NOTICEDETAIL = 101;
    /**
     * 99 is declared after 100 and 101, and 92 to 94 below come after 95 to 101 above, so the
     * highest value here is 101 though the last line holds 94.
     */
    public static final int COMMANDID_TRANS_UPDATE_NOTICE = 99;

    public static final int COMMANDID_SHOW_TUTORIAL = 92;   //  チュートリアルを表示

    public static final int COMMANDID_TRANS_BOOKMARK_COACHMARK = 93; //  しおりのコーチマーク
    public static final int COMMANDID_TRANS_VERSIONUP_NETWORK_ERROR = 94;
}
