package com.pelsaria.mfm.main.model;

import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.info.CreditCardInfo;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;

import java.util.List;

/**
 * クレジットカード情報取得機能の抽象親クラス。
 * 
 */
public interface CreditCardFunc {

    /**
     * クレジットカード情報を取得するためのインターフェイス。
     * 
     */
    public interface CreditCardInfoListener {

        /**
         * 成功時のコールバック・メソッド。
         * 
         * @param list クレジットカード情報リスト
         */
        void onSuccess(final List<CreditCardInfo> list);

        /**
         * 失敗時のコールバック・メソッド。
         * 
         * @param errorInfo エラー情報
         */
        void onFailure(final ModelErrorInfo errorInfo);
    }

    /**
     * クレジットカード情報を取得する。
     * 
     * @param listener 本リスナーがコールバック（成功時および失敗時）される。
     */
    void orderInfoList(@NonNull final CreditCardInfoListener listener);

    /**
     * クレジットカード情報取得処理をキャンセルする。
     */
    void cancel();

}
