package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.mfm.MfmAppData;

/**
 * ページビュー．<br>
 * <br>
 * 本クラスはページの識別情報としてID，ページのタイトルを持つ．<br>
 *
 */
public abstract class Page extends BaseView {

    /**
     * アクティビティ
     */
    protected final Activity activity;

    /**
     * ビューを生成するインフレータ
     */
    protected final LayoutInflater inflater;

    /**
     * アプリケーションコンテキスト
     */
    protected final AppContext appContext;

    /**
     * ID
     */
    protected final String id;

    /**
     * タイトル
     */
    protected final String title;

    /**
     * ビュー
     */
    protected View view;

    /**
     * このページを持つ PagerHelper
     */
    protected PagerHelper pagerHelper;

    /**
     * コンストラクタ．
     * 
     * @param activity アクティビティ
     * @param id ID
     * @param title タイトル
     */
    public Page(final Activity activity, final String id, final String title) {
        super(activity);

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The application context comes from the app-wide singleton, not from the activity.
        this.appContext = MfmAppData.getInstance().appContext;

        this.id = id;
        this.title = title;
    }

    /**
     * このページの ID を取得する．
     * 
     * @return ID
     */
    public String getId() {
        return this.id;
    }

    /**
     * このページのタイトルを取得する．
     * 
     * @return タイトル
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * このページのビューを取得する．
     * 
     * @return ビュー（あるいは null）
     */
    public View getView() {
        // This is null until a subclass assigns view.
        return this.view;
    }

    /**
     * センダIDを返す．
     * <p>
     * 自身の{@link PagerHelper}の親ViewのセンダIDを返す。
     * </p>
     * 
     * @return センダID
     */
    @Override
    public int getSenderId() {
        // setPagerHelper must be called first, or pagerHelper is null here. Every page in one
        // pager returns its owner's sender id.
        return this.pagerHelper.getOwner().getSenderId();
    }

    /**
     * ページ開始命令．<br>
     * デフォルト実装では本メソッドはなにもしない．
     */
    public void start() {
        // do nothing
    }

    /**
     * 本ページを含む PagerHelper を設定する
     * 
     * @param pagerHelper 本ページを含む PagerHelper
     */
    void setPagerHelper(final PagerHelper pagerHelper) {
        // This is package-private, so only classes in this package can attach a page to a pager.
        this.pagerHelper = pagerHelper;
    }

    /**
     * アダプタのデータが変更されたことを通知する
     */
    public void notifyDataSetChanged() {
        // デフォルト実装では何もしない
    }

    /**
     * 設定変更（画面ロテートや言語変化など）を処理する．<br>
     * デフォルト実装では本メソッドはなにもしない．
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // do nothing
    }

    /**
     * アクティビティが破棄される場合に実行される．<br>
     * 本メソッドはなにもしない．
     */
    @Override
    public final void onActivityDestroy() {
        // do nothing
    }

    /**
     * toStringで出力する文字列を返す<br>
     */
    public String paramString() {
        return "";
    }

    /**
     * String表記を返す
     */
    @Override
    public String toString() {
        // With the default paramString this gives, for example, "MyPage[]".
        return "" + getClass().getSimpleName() + "[" + paramString() + "]";
    }
}
