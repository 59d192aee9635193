/*
 * An ArrayList of ErrorInfo with three scans that look for errors by ID. Each scan stops at the
 * first match and returns false on an empty list.
 */
package com.pelsaria.mfmctrl.data;

import com.pelsaria.gpaslib.GpasException;

import java.util.ArrayList;

/**
 * ErrorInfoのリスト格納クラス<br/>
 */
public class ErrorList extends ArrayList<ErrorInfo> {

	/**
	 * デフォルトコンストラクタ<br/>
	 */
	public ErrorList() {
		super();
	}

	/**
	 * リストにFelicaErrorが含まれているかどうかを返す
	 *
	 * @return リストにFelicaErrorが含まれていればtrue、含まれていなければfalse
	 */
	public boolean hasFelicaError() {

		boolean result = false;

		// Only the ID is checked, so an error of any type counts.
		for (ErrorInfo err : this) {
			if (err.getId() == ErrorInfo.ID_FELICA) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * リストにUiccErrorが含まれているかどうかを返す
	 *
	 * @return リストにUiccErrorが含まれていればtrue、含まれていなければfalse
	 */
	public boolean hasUiccError() {

		boolean result = false;

		for (ErrorInfo err : this) {
			if (err.getId() == ErrorInfo.ID_UICC) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * リストにUiccErrorが含まれているかどうかを返す
	 * (UiccErrorだけど、初期化エラーの場合は含めない)
	 *
	 * @return リストにUiccErrorが含まれていればtrue、含まれていなければfalse
	 */
	public boolean hasUiccErrorExcludeInitError() {
		boolean result = false;

		// UICC errors of type GpasException.TYPE_SE_UNINITIALIZED are passed over. A list holding
		// only that kind returns false here, while hasUiccError returns true.
		for (ErrorInfo err : this) {
			// UICCエラーかつ、初期化エラー（タイプ8）以外のエラー
			if (err.getId() == ErrorInfo.ID_UICC &&
			    err.getType() != GpasException.TYPE_SE_UNINITIALIZED) {
				result = true;
				break;
			}
		}

		return result;
	}

}
