package com.pelsaria.mfmnotice;

/**
 * <p>Notice API ライブラリエラー種別。</p>
 * <p>Notice API ライブラリのエラー種別を表すエラー列挙型です。</p>
 */
public enum NoticeErrorInfo {

    /**
     * <p>正常完了。</p>
     * <p>本ライブラリを利用したMFM Server通信が正常に完了しました。</p>
     */
    SUCCESS,

    /**
     * <p>パラメータ不正エラー。</p>
     * <p>本ライブラリを利用したMFM Server通信処理の中で引数チェックエラーが発生しました。</p>
     */
    ERROR_BAD_PARAM,

    /**
     * <p>動作モード不正エラー。</p>
     * <p>この端末は現在、スマートフォン連携モードに対応していません。</p>
     */
    ERROR_MODE,

    /**
     * <p>MFM認証済みエラー。</p>
     * <p>既にMFMアプリケーション本体で登録済みのため、二重登録はできません。</p>
     */
    ERROR_ALREADY_EXPIERED,

    /**
     * <p>登録データ未発見エラー。</p>
     * <p>登録済みのユーザIDは確認できません。</p>
     */
    ERROR_NOT_FOUND,

    /**
     * <p>予期せぬエラー。</p>
     * <p>ライブラリ内部で予期しない処理エラーが発生しました。基本的にこのエラーは「MFMパッケージエラー」です。</p>
     */
    ERROR_UNKNOWN;

}
