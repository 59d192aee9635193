/*
 * Builds an Android Intent from the launch ID and extra string given at construction, then starts
 * it from the active activity. startApplication picks one of four builders by ID: the CP builder
 * asks the PackageManager for the one activity in package addInfo that answers an action read from
 * the service settings manager, the browser and market builders view addInfo as a URI, and the
 * credit-card builder parses addInfo as an intent URI. Launch failures carry error ID 0 and are
 * logged as warnings. Every other failure is logged as an error and thrown with error ID 1.
 */
package com.pelsaria.mfmlib.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.List;

/**
 * AppLauncher(アプリ起動クラス。他アプリを起動します。)
 * <br><br>お客様は、本クラスを扱うことが出来ません。
 */
public class AppLauncher implements FunctionCodeInterface {


	/**
	 * FeliCaサービス提供アプリ起動指定ID
	 */
	public static final int FELICA_CP_APP = 0;

	/**
	 * 標準ブラウザ起動指定ID
	 */
	public static final int STANDARD_BROWS_APP = 1;

	/**
	 * AndroidMarket起動指定ID
	 */
	public static final int ANDROID_MARKET_APP = 2;

	/**
	 * クレジットカードアプリ起動指定ID
	 */
	public static final int CREDIT_CARD_RSC_APP = 3;


	/**
	 * MfmAppContext。
	 */
	private MfmAppContext context;
	/**
	 * 起動先アプリ指定ID。
	 */
	private int startAppId;
	/**
	 * アドレス情報。
	 */
	private String addInfo;

	/**
	 * コンストラクタ。
	 * @param context 本ライブラリを利用するアプリケーションのコンテキスト。
	 * @param startAppId 起動アプリ指定ID。
	 * @param addInfo 付加情報。
	 */
	public AppLauncher(MfmAppContext context, int startAppId, String addInfo) {
		this.context = context;
		this.startAppId = startAppId;
		this.addInfo = addInfo;
	}

	/**
	 * アプリ起動ロジック。
	 * <br>本クラス生成時に指定された起動アプリ指定ID、付加情報をもとにアプリ起動を実行します。
	 * <br>本メソッド内でStartActivityを実行します。
	 * @throws AppLauncherException 内部エラーアクセスエラー、属性値不正エラー、起動アプリ検索失敗エラー。
	 */
	public void startApplication() throws AppLauncherException {
		Intent intentApp = null;

		try {
			if (startAppId == FELICA_CP_APP) {
				intentApp = getCpAppIntent();
			} else if (startAppId == STANDARD_BROWS_APP) {
				intentApp = getBrowserAppIntent();
			} else if (startAppId == ANDROID_MARKET_APP) {
				intentApp = getMarketAppIntent();
			} else if (startAppId == CREDIT_CARD_RSC_APP) {
				intentApp = getCreditCardRSCAppIntent();
			} else {
				// An unknown ID gets error ID 1, so the AppLauncherException branch below logs it
				// as an error before rethrowing it.
				throw new AppLauncherException(1, "Start application judgment ID is unjust");
			}

			// Only the CP and credit-card builders can return null, and that case is reported as a
			// launch failure (ID 0), not an internal error.
			if (intentApp == null) {
				throw new AppLauncherException(0, "Start failure");
			}

			// 起動失敗時は例外を投げる。
			try {
				// Any exception from startActivity, such as no activity matching the intent, is
				// turned into error ID 0.
				context.activeActivity.startActivity(intentApp);
			} catch (Exception e) {
				throw new AppLauncherException(0, "Start failure");
			}


		} catch (SgMgrException e) {

			// The exception message is whatever logMgr.out returns, so the log entry and the
			// exception text stay the same.
			throw new AppLauncherException(e, //cause
									 context.logMgr.out(LogMgr.CatExp.ERR, this, e), //message
									 1//errId
									 );
		} catch (AppLauncherException e) {
			// This branch comes before the generic Exception branch so that exceptions raised here
			// are rethrown as they are and not wrapped again.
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
	 * CP系アプリ起動Intent取得処理。
	 * 起動クラスが決定できない場合はnull。
	 * @return 生成されたCP系アプリ起動Intent。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private Intent getCpAppIntent() throws SgMgrException {
		String className = getCpAppClassName();
		Intent retIntent = null;
		if (className != null) {
			// The intent names the resolved class inside package addInfo, so it reaches exactly
			// the activity that getCpAppClassName found.
			retIntent = new Intent(Intent.ACTION_MAIN);
			retIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			retIntent.setClassName(addInfo, className);
			retIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			retIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		return retIntent;
	}

	/**
	 * Webブラウザ起動Intent取得処理。
	 * 失敗時は例外が発生。
	 * @return 生成されたWebブラウザ起動Intent。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private Intent getBrowserAppIntent() throws SgMgrException {
		Intent retIntent = new Intent(Intent.ACTION_VIEW);
		// Any exception from building the URI reaches the generic branch of startApplication and
		// becomes error ID 1.
		retIntent.setData(Uri.parse(addInfo));

		return retIntent;
	}

	/**
	 * AndroidMarket起動Intent取得処理。
	 * 失敗時は例外が発生。
	 * @return 生成されたAndroidMarket起動Intent。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private Intent getMarketAppIntent() throws SgMgrException {
		Intent retIntent = new Intent(Intent.ACTION_VIEW);
		retIntent.setData(Uri.parse(addInfo));

		// The package name read from settings pins this view intent to that one app, so the URI is
		// not handed to any other app.
		String pkgName = (String)context.sgMgr.getSgValue(16777253);
		retIntent.setPackage(pkgName);

		return retIntent;
	}

	/**
	 * クレジットカードアプリ起動Intent取得処理。
	 * <br>addInfoをIntent URIとして解析します。
	 * <br>起動先が本アプリ自身の場合はnull。
	 * @return 生成されたクレジットカードアプリ起動Intent。
	 * @throws Exception URI取得時に例外が発生。
	 */
	private Intent getCreditCardRSCAppIntent() throws Exception {
		// A malformed string throws URISyntaxException, which the generic branch of
		// startApplication wraps with error ID 1.
		Intent retIntent = Intent.parseUri(addInfo, Intent.URI_INTENT_SCHEME);
        // The action and selector are cleared, and the read/write URI grant flags are removed from
        // the parsed flags, so the launch depends only on the component, package and data given in
        // addInfo.
        retIntent.setAction(null);
        retIntent.setSelector(null);
        retIntent.setFlags(retIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        String ownPkg = context.androidContext.getPackageName();
        ComponentName cmp = retIntent.getComponent();
        // Both the explicit package and the component's package are checked, so a target in this
        // app's own package yields null whichever form the URI uses.
        if (ownPkg.equals(retIntent.getPackage())
                || (cmp != null && ownPkg.equals(cmp.getPackageName()))) {
            return null;
        }
        return retIntent;
	}

	/**
	 * アドレス情報からAndroidパッケージマネージャ経由で起動クラスを取得する。
	 * 失敗時はnull。
	 * @return アドレス情報から決定したアプリ起動クラス名。
	 * @throws SgMgrException サービス制御情報からのデータ取得時に例外が発生。
	 */
	private String getCpAppClassName() throws SgMgrException {
		// The action name comes from settings, and setPackage limits the query to the package
		// named by addInfo.
		String actionName = (String)context.sgMgr.getSgValue(38);
		Intent procIntent = new Intent(actionName);
		procIntent.setPackage(addInfo);

		PackageManager pm = context.androidContext.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(procIntent, 0);
		// Only exactly one match is accepted. For example, if the package exposes two activities
		// for the action, the result is null and startApplication reports a launch failure.
		if (apps != null && apps.size() == 1) {
			return apps.get(0).activityInfo.name;
		}
		return null;
	}

	/**
	 * Function Code取得メソッド
	 */
	@Override
	public int getFunctionCode() {
		// This function code is the same one AppLauncherForResult returns; the class code below
		// tells the two launchers apart.
		return 0x18;
	}
	/**
	 * Class Code取得メソッド
	 */
	@Override
	public int getClassCode() {
		return 0x01;
	}
}
