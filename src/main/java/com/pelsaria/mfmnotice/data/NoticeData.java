package com.pelsaria.mfmnotice.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One pushed notice, as GCMReceiver builds it from the push and NoticeDataManager stores it.
 */
public class NoticeData {

    /** 日時の形式(yyyyMMddHHmm) */
    public static final String DATE_FORMAT = "yyyyMMddHHmm";

    /** 未読 */
    public static final String STATUS_UNREAD = "0";

    /** 既読 */
    public static final String STATUS_READ = "1";

    /** お知らせID */
    public String noticeId;

    /** プッシュID */
    public String pid;

    /** メッセージ種別 */
    public String messageType;

    /** 送信日時 */
    public String sendDate;

    /** 有効期限 */
    public String expirationDate;

    /** タイトル */
    public String title;

    /** 本文 */
    public String message;

    /** 画像のパス(icon と img の前に付く) */
    public String ipath;

    /** アイコンのファイル名 */
    public String icon;

    /** 画像のファイル名 */
    public String img;

    /** リンク(URL または market:) */
    public String scheme;

    /** 状態 "0":未読 "1":既読 */
    public String status;

    public NoticeData(String noticeId, String pid, String messageType, String sendDate,
            String expirationDate, String title, String message, String ipath, String icon,
            String img, String scheme, String status) {
        this.noticeId = noticeId;
        this.pid = pid;
        this.messageType = messageType;
        this.sendDate = sendDate;
        this.expirationDate = expirationDate;
        this.title = title;
        this.message = message;
        this.ipath = ipath;
        this.icon = icon;
        this.img = img;
        this.scheme = scheme;
        this.status = status;
    }

    /**
     * True once now is past the expiration date. The date is read as yyyyMMddHHmm in the phone's
     * time zone, from its digits, so "2030-01-31 23:59" reads as 203001312359. A date that cannot
     * be read counts as expired, since the notice's validity cannot be shown.
     */
    public boolean isExpired() {
        Date expiration = parseDate(expirationDate);
        return expiration == null || new Date().after(expiration);
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.length() < DATE_FORMAT.length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(digits.substring(0, DATE_FORMAT.length()));
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "NoticeData[noticeId=" + noticeId + ", pid=" + pid + ", messageType=" + messageType
                + ", sendDate=" + sendDate + ", expirationDate=" + expirationDate
                + ", title=" + title + ", status=" + status + "]";
    }
}
