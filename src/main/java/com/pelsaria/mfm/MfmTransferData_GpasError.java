/*
 * Wraps one GpasAccessException as TransferStateData; the constructor stores the given reference,
 * null included, without inspecting it.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_GpasError extends TransferStateData {
    public GpasAccessException exception;

    public MfmTransferData_GpasError(GpasAccessException e) {
        exception = e;
    }
}
