/*
 * Carries descriptive data for one service as TransferStateData: strings, a ServiceKind, a block
 * count and an image Bitmap. Each reference field starts null and blocks starts at 0, so readers
 * must handle unset values.
 */
package com.pelsaria.mfm;

import android.graphics.Bitmap;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmlib.util.MfmUtil;

/**
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */

public class MfmTransferData_ServiceDetailInfo extends TransferStateData {

    // データ
    public String serviceId = null;
    public String serviceVersion = null;
    /**
     * サービス分類
     */
    public MfmUtil.ServiceKind serviceKind = null;
    public String serviceName = null;
    public String serviceProviderName = null;
    public int blocks = 0;
    public String systemCode = null;
    public Bitmap imageBitmap = null;
}
