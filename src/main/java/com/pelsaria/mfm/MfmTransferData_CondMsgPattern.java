/*
 * Carries one int pattern as TransferStateData, defaulting to 0.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_CondMsgPattern extends TransferStateData {
    public int pattern = 0;
}
