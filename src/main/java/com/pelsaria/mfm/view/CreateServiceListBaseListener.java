/*
 * Default callbacks for service list create and update notifications, each returning false, so
 * subclasses override only what they need. CreateServiceListNotificationListener forwards its
 * UpdateNotificationListener calls to whichever subclass instance is registered.
 */
package com.pelsaria.mfm.view;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;

/**
 * サービスリスト作成・更新リスナのデフォルト実装.<br>
 * 自分の欲しいメソッドだけ実装してやってください。<br>
 * <br>
 */
public abstract class CreateServiceListBaseListener {

	/**
	 * @see com.pelsaria.mfmctrl.UpdateNotificationListener#startingUpdate()
	 */
	public boolean startingUpdate() {
		return false;   //画面を終了しないで処理を継続させる
	}

	/**
	 * @see com.pelsaria.mfmctrl.UpdateNotificationListener#updating(int)
	 */
	public boolean updating(int percentage) {
		return false;   //処理を継続させる
	}

	/**
	 * @see com.pelsaria.mfmctrl.UpdateNotificationListener#errorUpdate(int, int, java.lang.String,
	 *      com.pelsaria.cmnctrl.data.FelicaErrorInfo)
	 */
	public boolean errorUpdate(int rfLibExitCd, int rfLibExitSubCd, String errorId,
							FelicaErrorInfo felicaErrorInfo) {
		return false;   //処理を継続させる
	}

	/**
	 * @see com.pelsaria.mfmctrl.UpdateNotificationListener#completionUpdate(int)
	 */
	public boolean completionUpdate(int retValue) {
		// false here matches the value CreateServiceListNotificationListener returns when no
		// listener is registered.
		return false;   //画面を遷移させない
	}

}
