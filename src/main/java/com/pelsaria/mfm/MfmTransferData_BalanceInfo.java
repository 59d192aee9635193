/*
 * Carries one BalanceServiceItem as TransferStateData in a public field that starts null.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_BalanceInfo extends TransferStateData {

    public BalanceServiceItem balance;
}
