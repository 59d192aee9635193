/*
 * Declares callbacks for the outcome of a version-up check: a completion code, or an error code
 * with a message and a cancelable flag.
 */
package com.pelsaria.mfmctrl;

public interface VersionUpCheckListener {

   void onComplete(CompleteCode completeCode);
    void onError(ErrorCode errorCode,String errorMessage,boolean cancelable);
    enum ErrorCode{
        ERROR_NETWROK_ACCESS,
        ERROR_MEMORY_FULL,
        ERROR_FILE_FAILURE,
        ERROR_OTHER
    }
    enum  CompleteCode{
        NO_UPGRADE,
        UPGRADE_AVAILABLE_FORCE,
        UPGRADE_AVAILABLE_OPTIONAL
    }
}
