package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_ServiceId extends TransferStateData {

    // データ
    /** サービスID */
    public String serviceId;

    /** サービスバージョン */
    public String serviceVersion;
}
