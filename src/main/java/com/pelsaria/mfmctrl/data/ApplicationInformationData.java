package com.pelsaria.mfmctrl.data;

import com.pelsaria.cmnctrl.data.VersionInformationData;
import com.pelsaria.mfmctrl.ListProviderUtil;

/**
 * アプリケーション情報格納クラス
 *
 */
public class ApplicationInformationData extends VersionInformationData {
    
    /**
     * 著作権
     */
    public String copyright;
    
    
    /**
     * コンストラクタ。
     * 
     * @param versionInformationData バージョン情報（version、versionNameを引き継ぐ）
     */
    public ApplicationInformationData(VersionInformationData versionInformationData) {
        super(versionInformationData.version,versionInformationData.versionName);
    }
    
    /**
     * データ内容を文字列で取得する。デバッグ用
     *
     * @return アプリケーション情報格納クラスのデータ内容
     */    
    @Override
    public String toString() {
        return ListProviderUtil.getClassField(this);
    }
}
