package com.pelsaria.mfmnotice.data;

/**
 * This device's record at the push server, as its client replies give it.
 */
public class ClientInfo {

    /** クライアントID */
    public String id;

    /** アプリケーションID */
    public String applicationId;

    /** クライアントコード(更新・タグ・イベントの送信に必要) */
    public String code;

    /** プッシュのトークン(登録ID) */
    public String token;

    public ClientInfo(String id, String applicationId, String code, String token) {
        this.id = id;
        this.applicationId = applicationId;
        this.code = code;
        this.token = token;
    }
}
