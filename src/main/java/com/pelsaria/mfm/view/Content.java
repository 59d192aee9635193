package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.mfm.MfmAppData;

/**
 * メイン画面コンテンツ領域のView<br>
 * <br>
 */
public abstract class Content extends BaseView {

	/**
	 * コンテンツを表すビュー
	 */
	protected View view;

	/**
	 * 親画面のメニューや枠の制御のためセットされる
	 */
	protected MainContentView mainContent;

	/**
	 * コンテンツを表示中か
	 */
	protected boolean active = false;

	/**
	 * アクティビティ<br>
	 */
	protected Activity activity;

	/**
	 * LayoutInflater<br>
	 */
	protected LayoutInflater inflater;

	/**
	 * AppContext<br>
	 * <br>
	 */
	protected AppContext appContext;

	/**
	 * @param activity {@link Activity}
	 */
	public Content(Activity activity) {
		super(activity);
		
		this.activity = activity;
		// The inflater and appContext are taken once here and shared by subclasses.
		inflater = LayoutInflater.from(activity);
		appContext = MfmAppData.getInstance().appContext;

	}

	/**
	 * メイン画面コンテンツ領域のViewを返す.
	 * <p>
	 * 
	 * @return メイン画面コンテンツ領域のView
	 */
	public View getView() {
		// Null until a subclass assigns view.
		return view;
	}

	/**
	 * 現在のコンテンツを制御する為にセットされる
	 * 
	 * @param mainContentView メイン画面
	 */
	public void setParentView(MainContentView mainContentView) {
		// Only stores the reference. ContentGroup overrides this to pass the reference down to its
		// current child.
		this.mainContent = mainContentView;
	}

	/**
	 * Viewが基本設定を行う. <br>
	 * 継承先で必要な場合にオーバーライドする. <br>
	 * <br>
	 */
	public void start() {
	}

	/**
	 * Viewのライフサイクルが生じる場合がある処理を行う. <br>
	 * 継承先で必要な場合にオーバーライドする. <br>
	 */
	public void stop() {
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnview.BaseView#onActivityDestroy()
	 */
	@Override
	public void onActivityDestroy() {
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnview.BaseView#onConfigurationChanged(android.content.res.Configuration)
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnview.BaseView#toString()
	 */
	@Override
	public String toString() {
		// For example, an active NullContent gives "NullContent[active]" and an inactive one gives
		// "NullContent[]".
		return getClass().getSimpleName() + "[" + paramString() + "]";
	}

	/**
	 * 表示用文言取得.
	 * <p>
	 * {@link Content}自身のステータスを表すString表現を返却する。<br>
	 * サブクラスでパラメータを加える場合は一旦親の戻り値を呼び出すことが好ましい
	 * 
	 * @return 表示文言
	 */
	public String paramString() {
		// Subclasses add fields by appending to this value, as ContentGroup does.
		return active ? "active" : "";
	}

	/**
	 * 何も表示しないContent.
	 * <p>
	 * ContentGroupクラスの引数にNewしたClassを設定しないとnull pointer exceptionが発生するため<br>
	 * Contentを継承したこのNullContentを設定しておく＆ContentGroupの準備完了判断に使う。<br>
	 * 
	 */
	public static class NullContent extends Content {

		/**
		 * A placeholder that shows nothing. Its start() turns off menus, tabs and action items and
		 * shows the site frame.
		 */
		public NullContent(Activity activity) {
			super(activity);
		}

		/* (非 Javadoc)
		 * @see com.pelsaria.mfm.view.Content#start()
		 */
		@Override
		public void start() {
			// mainContent must be set through setParentView before start(), or these calls fail
			// with a NullPointerException.
			super.start();
			// どのメニュー表示されない
			mainContent.setOptionsMenuFlags(MainContentView.NO_OPTIONS_MENU);
			
			//全てのタブを消灯する
			mainContent.setTabMenuStatus(
				MainContentView.TabStatus.DISABLED,
				MainContentView.TabStatus.DISABLED,
				MainContentView.TabStatus.DISABLED,
				MainContentView.TabStatus.DISABLED,
				MainContentView.TabStatus.DISABLED
			);
			
			// アクションボタンはあれば非表示
			mainContent.setActionItemsStatus();
			//サイト枠を表示する
			mainContent.turnOnSiteFrame();
		}
		
		/* (非 Javadoc)
		 * @see com.pelsaria.mfm.view.Content#onActivityResume()
		 */
		@Override
		public void onActivityResume(){
			//なにもしない
		}
		
		/* (非 Javadoc)
		 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
		 */
		public int getFunctionCode(){
			return 16;
		}
		
		/* (非 Javadoc)
		 * @see com.pelsaria.cmnlib.ClassCodeInterface#getClassCode()
		 */
		public int getClassCode(){
			return 61;
		}
		
	}
}
