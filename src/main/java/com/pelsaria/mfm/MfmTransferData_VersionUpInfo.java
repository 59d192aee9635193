package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_VersionUpInfo extends TransferStateData {

    // データ
    public boolean isForce;
}
