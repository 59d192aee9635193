/*
 * Carries one notification ID string as TransferStateData, null until set.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 *
 */

public class MfmTransferData_NoticeID extends TransferStateData {

    public String notificationID;

}
