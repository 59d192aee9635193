/*
 * Callback contract for a bookmark list build. In CreateBookmarkListThread, codes 0 and 1 go to
 * completionBookmarkList, and the negative codes go to errorBookmarkList along with the identifier
 * the log returned.
 */
package com.pelsaria.mfmctrl;

/**
 * ブックマークリスト作成リスナ
 *
 */
public interface CreateBookmarkListListener {
	public static final int COMPLETION_RESULT_OK                 = 0;
	/**
	 * A network or parse failure counts as a completion, not as an error.
	 */
	public static final int COMPLETION_RESULT_NETWROK_FAILURE = 1;
    
    /**
     * Error codes are negative, so they never collide with the completion codes.
     */
    public static final int ERROR_RESULT_DB_ACCESS           = -1;
    public static final int ERROR_RESULT_FILE_FAILURE   = -2;
    public static final int ERROR_RESULT_OTHER               = -3;

    /**
     * 正常終了通知
     * 
     * @param completionCode resultCode
     */
    void completionBookmarkList(int completionCode);
    
    /**
     * エラー通知
     * 
     * @param errorCode resultCode
     * @param errorIdentifierCode エラー識別コード
     */
    void errorBookmarkList(int errorCode, String errorIdentifierCode);
}
