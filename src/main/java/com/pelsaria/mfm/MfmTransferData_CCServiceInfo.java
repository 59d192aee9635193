/*
 * Pairs a CCServiceItem with its icon Bitmap as TransferStateData; the only constructor stores
 * both references as given and checks neither for null.
 */
package com.pelsaria.mfm;

import android.graphics.Bitmap;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmctrl.data.CCServiceItem;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_CCServiceInfo extends TransferStateData {

    public CCServiceItem service;

    public Bitmap iconBitmap;

    public MfmTransferData_CCServiceInfo(CCServiceItem service, Bitmap iconBitmap) {
        this.service = service;
        this.iconBitmap = iconBitmap;

    }
}
