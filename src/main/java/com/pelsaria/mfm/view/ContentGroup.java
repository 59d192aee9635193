package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * 1つのContentをグループ化する <br>
 * 通常Contentは他に1つのContentしかメイン画面上に持たないが<br>
 * その1つのContentのさらに配下に2つ以上のContentを持つような場合のためのクラス。<br>
 * <br>
 * (参考例)<br>
 * サービス一覧はサービスが正常に表示できた場合とクレジットカード登録が必要な場合がある。<br>
 * このためクレジットカード登録が必要ないことを判断する処理がContentを継承して行い<br>
 * サービス一覧またはクレジットカード登録のContentに遷移する。<br>
 * 
 */
public abstract class ContentGroup extends Content {
	/**
	 * 現在のContent<br>
	 * <p>
	 * 派生クラスでセットする。通常は最初に初期化したものをセットしておく<br>
	 */
	protected Content current = null;

	/**
	 * ContentGroupを作成してから、最終的なContentに切り替わってin⇒outが発生するまでに<br>
	 * NewのContentを設定しないとnullpointerExceptionが発生する<br>
	 * そのためcurrentを初期化してからメソッドを実行して、現在NullContentが設定されていないかどうかを <br>
	 * メソッドisReadyで知ることでMainContentViewの独自の処理から制御させる<br>
	 */
	protected final Content readyContent;

	/*
	 * @param activity {@link Activity}
	 */
	public ContentGroup(Activity activity) {
		super(activity);
		//ContentGroupはこのクラスが作成しているReadyContentをcurrentの初期値とする
		readyContent = new NullContent(activity);
		// current starts as a NullContent, so getView, start, stop and setParentView never see
		// null before a subclass picks a real child.
		current = readyContent;
	}

	/**
	 * 準備完了しているかを判断.
	 * 
	 * @return 準備完了しているかどうかのフラグ
	 */
	public boolean isReady() {
		return current == readyContent;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Content#setParentView(com.pelsaria.mfm.view.MainContentView)
	 */
	@Override
	public void setParentView(MainContentView mainContentView) {
		super.setParentView(mainContentView);
		// The parent is passed down so the child's calls on mainContent have a target.
		current.setParentView(mainContentView);
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Content#start()
	 */
	@Override
	public void start() {
		super.start();
		//このクラスの状態を遷移
		current.active = true;
		//子孫への伝搬
		current.start();
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Content#stop()
	 */
	@Override
	public void stop() {
		super.stop();
		//このクラスの状態を遷移
		current.active = false;
		//子孫への伝搬
		current.stop();
	}

	/**
	 * Viewの取得.
	 * 
	 * @return Viewインスタンス
	 */
	@Override
	public View getView() {
		return current.getView();
	}

	/**
	 * 現在のContentを設定.
	 * @param c 設定するContentについて
	 */
	protected void setCurrent(Content c) {
		// Only swaps the child and passes the parent on. The old child is not stopped and the new
		// one is not started, so use this before the group starts or start the child separately.
		current = c;
		//このクラスのmainContentViewをセットする
		current.setParentView(mainContent);
		//このクラスがすでに動いているとき（＝コンテキストがある状態）には
		//毎回startを実行すべきなのでここでは実行しない。
		//必要があればnextContentを使う
	}

	/**
	 * 実行中のContentを切り替える.
	 * <p>
	 * 現行のContentをstop⇒次のContentをセット⇒start<br>
	 * 基本的に新しい引数のContentに切り替えが行われる想定だが現行と同じContentを引数に<br>
	 * した場合は改めてstartされるのでテクニカルな用法も可能<br>
	 * <br>
	 * 
	 * @param next 次回のContentについて
	 */
	protected void nextContent(Content next) {
		// Ignored while this group is inactive, and next is then not stored. Passing the current
		// child again restarts it.
		if (active) {
			//現行のコンテンツを停止
			current.active = false;
			current.stop();
			//次のコンテンツを設定
			//setCurrentではstartが実行されないのでこのメソッドを利用する場合はstartに任せる
			current = next;
			current.active = true;
			current.setParentView(mainContent);
			current.start();
			refreshView();
		}
	}

	/**
	 * 画面再描画.
	 * <p>
	 * {@link MainContentView#refreshView()}経由で再描画
	 */
	public void refreshView() {
		mainContent.refreshView();
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Content#onActivityDestroy()
	 */
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		//子孫への伝搬
		current.onActivityDestroy();
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Content#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//子孫への伝搬
		current.onConfigurationChanged(newConfig);
	}
	
	/* (非 Javadoc)
	 * @see com.pelsaria.cmnview.BaseView#onActivityResume()
	 */
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		//子孫への伝搬
		current.onActivityResume();
	}

	/**
	 * 現在のContentの送信元IDを返す.
	 * @return 送信元ID
	 */
	@Override
	public int getSenderId(){
		return current.getSenderId();
	}
	
	/**
	 * For example, an active group showing an active NullContent gives
	 * "active,NullContent[active]".
	 */
	@Override
	public String paramString() {
		//GroupはcurrentのContentが分からないとなんのログか判断できないので
		//自身のタイプに続けて追加する
		return super.paramString() + "," + current;
	}
}
