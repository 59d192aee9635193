/*
 * Carries two boolean flags as TransferStateData, set by the only constructor, and renders them
 * compactly in toString.
 */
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
     * updateJudgement sets updateJudgement and notifyUicc sets noifyUicc.
     */
    public MfmTransferData_CreateServiceList(boolean updateJudgement, boolean notifyUicc) {
        this.updateJudgement = updateJudgement;
        this.noifyUicc = notifyUicc;

    }

    @Override
    public String toString() {
        // Gives Y or N per flag in field order, so updateJudgement true with noifyUicc false
        // yields "Y,N".
        StringBuilder sb = new StringBuilder();
        sb.append(updateJudgement ? "Y" : "N");
        sb.append(",");
        sb.append(noifyUicc ? "Y" : "N");
        return sb.toString();
    }
}
