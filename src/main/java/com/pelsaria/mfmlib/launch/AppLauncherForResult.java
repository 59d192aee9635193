/*
 * Starts a FeliCa settings or lock-settings activity for a result, using the request code given at
 * construction, so the result comes back to the active activity. Both builders read the target
 * package and class from the service settings manager. The settings builder also adds an optional
 * initial parameter and the caller's app ID as extras. Errors are handled as in AppLauncher:
 * launch failures are logged as warnings with ID 0, and all other errors are logged as errors with
 * ID 1.
 */
package com.pelsaria.mfmlib.launch;

import android.content.Intent;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * AppLauncherForResult(アプリ起動クラス(返値あり)。FeliCaセットアプリを起動します。)
 * <br><br>お客様は、本クラスを扱うことが出来ません。
 */
public class AppLauncherForResult implements FunctionCodeInterface {
	/**
	 * FeliCa設定画面起動画面指定ID。
	 */
	public static final int FELICA_SET_APP = 0;
	/**
	 * FeliCaロック設定アプリ起動指定ID。
	 */
	public static final int FELICA_LOCK_SET_APP = 1;
	/**
	 * The settings value that selects the UICC initial mode is compared with this constant, and
	 * the same constant is also sent as the initial-parameter extra.
	 */
	private static final int FELICA_UICC = 1;

	/**
	 * These strings are extra keys that the launched settings app must also use.
	 */
	private static final String MFM_APP_ID = "com.pelsaria.mfs.ai";
	private static final String INIT_PARAM_NAME = "com.pelsaria.mfs.param";
	private static final String CHKBOX_DISP_PARAM_NAME = "com.pelsaria.mfs.mfmchkbxflg";

	/**
	 * MfmAppContext。
	 */
	private MfmAppContext context;
	/**
	 * 起動先アプリ指定ID。
	 */
	private int startAppId;
	/**
	 * リクエストコード。
	 */
	private int reqCode;

	/**
	 * コンストラクタ。
	 * @param context 本ライブラリを利用するアプリケーションのコンテキスト。
	 * @param startAppId 起動アプリ指定ID。
	 * @param reqCode リクエストコード。
	 */
	public AppLauncherForResult(MfmAppContext context, int startAppId, int reqCode) {
		this.context = context;
		this.startAppId = startAppId;
		this.reqCode = reqCode;
	}

	/**
	 * アプリ起動ロジック。
	 * <br>本クラス生成時に指定された起動アプリ指定IDをもとにアプリ起動を実行します。
	 * <br>本メソッド内でStartActivityForResultを実行します。
	 * @throws AppLauncherException 内部エラー、属性値不正エラー、起動アプリ検索失敗エラー。
	 */
	public void startApplication() throws AppLauncherException {
		Intent intentApp = null;

		try {

			if (startAppId == FELICA_SET_APP) {
				intentApp = getFelicaSetAppIntent();
			} else if (startAppId == FELICA_LOCK_SET_APP) {
				intentApp = getFelicaLockAppIntent();
			} else {
				// Neither builder returns null, so unlike AppLauncher there is no null check after
				// this choice.
				throw new AppLauncherException(1, "Start application judgment ID is unjust");
			}

			// 起動失敗時は例外を投げる。
			try {
				// The active activity gets the result through its result callback, tagged with
				// reqCode so the caller can match it.
				context.activeActivity.startActivityForResult(intentApp, this.reqCode);
			} catch (Exception e) {
				throw new AppLauncherException(0, "Start failure");
			}

		} catch (SgMgrException e) {

			throw new AppLauncherException(e, //cause
									 context.logMgr.out(LogMgr.CatExp.ERR, this, e), //message
									 1//errId
									 );
		} catch (AppLauncherException e) {
			if (e.getErrorId() == 0) {//起動失敗の場合。
				context.logMgr.out(LogMgr.CatExp.WAR, this, e);//Warning扱い
			} else {//上記以外のエラーはError扱い
				context.logMgr.out(LogMgr.CatExp.ERR, this, e);
			}
			throw e;
		} catch (Exception e) { //予期せぬエラーの場合
			throw new AppLauncherException(e, //cause
									 context.logMgr.out(LogMgr.CatExp.ERR, this, e), //message
									 1//errId
									 );
		}
	}

	/**
	 * FeliCaセットアプリ起動Intent取得処理。
	 * 失敗時は例外が発生。
	 * @return 生成されたFeliCaセットアプリ起動Intent。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private Intent getFelicaSetAppIntent() throws SgMgrException {
		Intent retIntent = new Intent();

		// Both values come from settings. A failed read throws SgMgrException, which
		// startApplication wraps with error ID 1.
		String pkgName = (String)context.sgMgr.getSgValue(32);
		String className = (String)context.sgMgr.getSgValue(33);
		retIntent.setClassName(pkgName, className);

		// This read is optional: if the settings manager throws, the intent is still built without
		// the extras. Only a value equal to 1 adds both the initial parameter and the
		// checkbox-display flag.
		try {
			int initTarget = (Integer)context.sgMgr.getSgValue(16777346);
			if (initTarget == FELICA_UICC) {
				retIntent.putExtra(INIT_PARAM_NAME, FELICA_UICC);//初期パラメータ
				retIntent.putExtra(CHKBOX_DISP_PARAM_NAME, true);//チェックボックス表示
			}
		} catch (SgMgrException ignore) {
			// 初期パラメータが取得できない場合は付加しない
		}

		// The app ID extra is added on every path, whether or not the optional extras were added.
		String appId = context.sgMgr.getAppId();
		retIntent.putExtra(MFM_APP_ID, appId);//MFMアプリケーションID

		return retIntent;
	}

	/**
	 * FeliCaロック設定アプリ起動Intent取得処理。
	 * 失敗時は例外が発生。
	 * @return 生成されたFeliCaロック設定アプリ起動Intent。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private Intent getFelicaLockAppIntent() throws SgMgrException {
		// The lock-settings intent carries only an explicit component and no extras.
		String pkgName = (String)context.sgMgr.getSgValue(16777250);
		String className = (String)context.sgMgr.getSgValue(16777251);
		return new Intent().setClassName(pkgName, className);
	}

	/**
	 * Function Code取得メソッド
	 */
	@Override
	public int getFunctionCode() {
		return 0x18;
	}

	/**
	 * Class Code取得メソッド
	 */
	@Override
	public int getClassCode() {
		return 0x02;
	}
}
