/*
 * Extends AppData with public static values shared by every screen: a preferences name with its
 * fixed file path, and two mutable flags and a notice ID string that all readers see alike.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.AppData;

/*
 * アプリケーションデータ保持クラス。
 */
public class MfmAppData extends AppData {

    public static final String PREF_NAME = "FeliCaMenuApp";
    public static final String PREF_FILE_PATH = "/data/data/com.pelsaria.mfm.main/shared_prefs/FeliCaMenuApp.xml";

    /**
     * メインActivityの稼動状態フラグ。
     */
    public static boolean isAliveMain = false;

    /**
     * チュートリアルフラグ
     * true:チュートリアルから遷移した
     */
    public static boolean fromTutorial = false;

    /**
     * Notice IDが入ります。
     */
    public static String noticeId = null;
}
