package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferStateData extends TransferStateData {
}
