/*
 * Carries an array of MemoryUsageInfomation as TransferStateData; the field starts null and holds
 * whatever array reference is assigned.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_MemoryInfo extends TransferStateData {
    public MemoryUsageInfomation[] memoryInfo;
}
