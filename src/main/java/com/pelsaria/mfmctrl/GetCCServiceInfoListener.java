/*
 * Callback contract for the payment-service lookup thread: onComplete on success, or onError with
 * an ErrorCode, an error identifier string and, for chip errors, the GpasAccessException.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.gpas.GpasAccessException;

public interface GetCCServiceInfoListener {
    public enum ErrorCode {
        /**
         * DBaccessError
         */
        ERROR_RESULT_DB_ACCESS,
        /**
         * FileSystemError
         */
        ERROR_RESULT_FILE_FAILURE,
        /**
         * EmbededChipError
         */
        ERROR_RESULT_GPAS_ACCESS,
        /**
         * その他
         */
        ERROR_RESULT_OTHER
    }

    /**
     * 正常終了
     */
    public void onComplete();

    /**
     * 異常終了
     */
    public void onError(ErrorCode errorCode, String notifyErrorCode, GpasAccessException gpasCode);
}
