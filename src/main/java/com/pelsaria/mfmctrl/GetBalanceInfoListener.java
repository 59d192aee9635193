/*
 * Defines the callback contract for balance retrieval. completionGetBalance takes no arguments,
 * and errorGetBalance receives one of the result codes 1 to 8 together with a pid, an error
 * identifier and FeliCa error details.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;

public interface GetBalanceInfoListener {

	// 結果コード：既に使用中
	public static final int ERROR_RESULT_ALREADYUSE = 1;

	// 結果コード：FeliCaロックエラー
	public static final int ERROR_RESULT_FELICALOCK = 2;

	// 結果コード：データベースアクセスに失敗
	public static final int ERROR_RESULT_DB_ACCESS = 3;

	// 結果コード：外部ファイルアクセスに失敗
	public static final int ERROR_RESULT_FILE_FAILURE = 4;

	// 結果コード：その他エラー
	public static final int ERROR_RESULT_OTHER = 5;

	// 結果コード：M-FCパーミッションが適切でない
	public static final int ERROR_RESULT_MFCPERMINSPECT = 6;

	// 結果コード：FeliCaタイムアウト
	public static final int ERROR_RESULT_FELICATIMEOUT = 7;

	// 結果コード：MFC不明エラー
	public static final int ERROR_RESULT_MFCOTHER = 8;

	/*
	 * 正常完了時
	 */
	public void completionGetBalance();

	/*
	 * エラー発生時
	 */
	public void errorGetBalance(int result, int pid, String errIdentifierCode, FelicaErrorInfo felicaErrInfo);
}
