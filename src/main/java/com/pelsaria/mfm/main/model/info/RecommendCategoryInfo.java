package com.pelsaria.mfm.main.model.info;

import java.util.ArrayList;
import java.util.List;

/**
 * おすすめアプリカテゴリーに関する情報。
 * 
 */
public class RecommendCategoryInfo {

    /** アプリカテゴリーID */
    private String _id;

    /** アプリカテゴリータイトル */
    private String _title;

    /** おすすめアプリ一覧 */
    private List<RecommendInfo> _list;

    /**
     * コンストラクタ。
     * 
     * @param id アプリカテゴリーID
     * @param title アプリカテゴリータイトル
     * @param list おすすめアプリリスト
     */
    public RecommendCategoryInfo(
    		final String id,
            final String title,
            final List<RecommendInfo> list) {

        _id = id;
        _title = title;
        // Every item gets this category as its back-reference before the list is adopted. A null
        // list throws NullPointerException here.
        for( RecommendInfo recommendInfo : list) {
        	recommendInfo.setCategory(this);
        }
        // The list is kept as given, not copied. Items the caller adds to it later skip
        // setCategory().
        _list = list;
    }

    /**
     * コンストラクタ。
     * 
     * @param id アプリカテゴリーID
     * @param title アプリカテゴリータイトル
     */
    public RecommendCategoryInfo(final String id, final String title) {
        // A fresh ArrayList is used so addRecommend() can add to it. A fixed-size list passed to
        // the other constructor makes addRecommend() throw UnsupportedOperationException.
        this(id, title, new ArrayList<RecommendInfo>());
    }
    
    /**
     * おすすめアプリを追加する。
     * 
     * @param recommendInfo 追加対象のおすすめアプリ情報
     */
    public void addRecommend(final RecommendInfo recommendInfo) {
    	// The back-reference is set first, so the item already points here once it is in the list.
    	recommendInfo.setCategory(this);
        _list.add(recommendInfo);
    }

    /**
     * @see Object#toString()
     * 
     * @return 情報文字列（ユニット・テストなどデバッグ用）
     */
    @Override
    public String toString() {
        return "RecommendCategoryInfo{" + "_id='" + _id + '\'' + ", _title='"
                + _title + '\'' + ", _list=[size]" + _list.size() + '}';
    }

    /**
     * getter for {@link #_list}。
     * 
     * @return {@link #_list}
     */
	public List<RecommendInfo> getRecommendList() {
		// This is the internal list itself. Adding through it bypasses setCategory().
		return _list;
	}

    /**
     * getter for {@link #_title}。
     * 
     * @return {@link #_title}
     */
	public String getTitle() {
		return _title;
	}
	
    /**
     * getter for {@link #_id}。
     * 
     * @return {@link #_id}
     */
	public String getId() {
		return _id;
	}
}
