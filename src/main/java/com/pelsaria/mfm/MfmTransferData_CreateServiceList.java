package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_CreateServiceList extends TransferStateData {

    // データ
    public boolean updateJudgement;
    public boolean noifyUicc = false;

    /**
     * flg sets updateJudgement and flg2 sets noifyUicc.
     */
    public MfmTransferData_CreateServiceList(boolean flg, boolean flg2) {
        updateJudgement = flg;
        noifyUicc = flg2;

    }

    @Override
    public String toString() {
        // Renders both flags as Y or N. For example, true and false give "Y,N".
        StringBuilder sb = new StringBuilder();
        sb.append(updateJudgement ? "Y" : "N");
        sb.append(",");
        sb.append(noifyUicc ? "Y" : "N");
        return sb.toString();
    }
}
