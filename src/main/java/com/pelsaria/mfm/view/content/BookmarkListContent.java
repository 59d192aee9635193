/*
 * Builds a swipeable screen of up to three bookmark list pages, one added for each capability the
 * device reports, and fills them from a bookmark list and a warning list. setBookmarkList gives
 * the full list to the "A" page and ServiceFilter subsets to the FeliCa and UICC pages.
 * setErrorList and checkEmpty then add messages through each page's MessageHelper. The expected
 * order is setBookmarkList, then setErrorList, then checkEmpty, because checkEmpty reads errorList
 * and each page's emptiness and skips pages that already carry a message. clear resets everything
 * for reuse, and start sets up the shared main content frame and the pager.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.PagerHelper;
import com.pelsaria.mfm.view.ServiceFilter;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ErrorInfo;
import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmlib.DeviceSetting;

import java.util.Collections;
import java.util.List;

// 2-3：ブックマーク一覧画面
public class BookmarkListContent extends Content {
    /**
     * Menu flags shared by every instance. They are filled once in the static block and handed to
     * the main content in start.
     */
    static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();
    
    /**
     * Warnings from the last setErrorList. This is null before the first call and after clear;
     * isEmpty treats null as no warnings.
     */
    protected ErrorList errorList;
    /**
     * Last list passed to setBookmarkList. After that call it is non-null, because a null argument
     * is replaced by an empty list.
     */
    protected List<BookmarkItem> bookmarkList;
    protected PagerHelper pagerHelper;
    /**
     * Each page field stays null when the device lacks that capability, so every use of a page is
     * preceded by a null check.
     */
    protected BookmarkListPage pageFelica;
    protected BookmarkListPage pageUicc;
    protected BookmarkListPage pageAll;
        
    static {
        OPTIONS_MENU.update = true;
        OPTIONS_MENU.usedMemory = true;
        OPTIONS_MENU.supportMenu = true;
        OPTIONS_MENU.ccSettings = true;
        OPTIONS_MENU.disclaimerMenu = false;
        OPTIONS_MENU.modelchangeMenu = false;
        OPTIONS_MENU.helpMenu = true;
    }
    
    /**
     * コンストラクタ
     * @param activity Activity コンテキスト用
     */
    public BookmarkListContent(Activity activity) {
        super(activity);
        
        view = inflater.inflate(R.layout.content_viewpager, null);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_content_vp);
        pagerHelper = new PagerHelper(activity, viewPager, this);

        // Pages are added in the order FeliCa, all, UICC, and that order becomes their order in
        // the pager. Each page title is read through ViewUtil.getSgValue.
        if (DeviceSetting.hasFelica()) {
            String sFelica = ViewUtil.getSgValue(appContext, 133);
            pageFelica = new BookmarkListPage(activity, "F", sFelica);
            pagerHelper.addPage(pageFelica);
        }
        if (DeviceSetting.hasRwp2p()) {
            String sAll = ViewUtil.getSgValue(appContext, 132);
            pageAll = new BookmarkListPage(activity, "A", sAll);
            pagerHelper.addPage(pageAll);
        }
        if (DeviceSetting.hasUicc()) {
            String sUicc = ViewUtil.getSgValue(appContext, 134);
            pageUicc = new BookmarkListPage(activity, "U", sUicc);
            pagerHelper.addPage(pageUicc);
        }
        // With a single page there is nothing to switch between, so the pts_title view is hidden.
        if (pagerHelper.getPageCount() == 1) {
            view.findViewById(R.id.pts_title).setVisibility(View.GONE);
        }
    }
    
    /**
     * A null argument becomes an empty list, so clear can pass null and every page still receives
     * a list to iterate. The FeliCa and UICC pages get only the subset that ServiceFilter picks
     * from the same list.
     */
    public void setBookmarkList(List<BookmarkItem> list) {
        if (list == null) {
            list = Collections.emptyList();
        }
        bookmarkList = list;
        if (pageAll != null) pageAll.setBookmarkList(list);
        
        ServiceFilter filter = new ServiceFilter(appContext);
        if (pageFelica != null) pageFelica.setBookmarkList(filter.getFelicaBookmarkList(list));
        if (pageUicc != null) pageUicc.setBookmarkList(filter.getUiccBookmarkList(list));
    }
    
    /**
     * errorList is iterated directly, so it must not be null. A FeliCa warning adds a message to
     * the all and FeliCa pages; a UICC warning adds one to the all and UICC pages; entries with
     * other ids add nothing. Messages accumulate until clear.
     */
    public void setErrorList(ErrorList errorList) {
        this.errorList = errorList;

        for (ErrorInfo err : errorList) {
            switch (err.getId()) {
            case ErrorInfo.ID_FELICA:
                // ワーニング表示
                if (pageAll != null) pageAll.getMessageHelper().addMessage(R.string.info_msg_02);
                if (pageFelica != null) pageFelica.getMessageHelper().addMessage(R.string.info_msg_02);
                break;

            case ErrorInfo.ID_UICC: {
                    // GRM拡張情報
                    GpasAccessException e = (GpasAccessException) err.getCause();
                    if (e.getErrorId() == GpasAccessException.TYPE_UICC_UNINITIALIZE) {
                        try {
                            // サービスエリアエラー、初期化エラー判定
                            appContext.sgMgr.getSgValue(16777346);
                            // Each page gets its own InitClickListener. A tap on the message moves
                            // the app to the UICC initialize state.
                            if (pageAll != null) pageAll.getMessageHelper().addMessage(R.string.info_msg_06, new InitClickListener());
                            if (pageUicc != null) pageUicc.getMessageHelper().addMessage(R.string.info_msg_06, new InitClickListener());
                        } catch (SgMgrException e1) {
                            // サービスエリア外→表示しない
                        }
                    } else {
                        // ワーニング表示
                        if (pageAll != null) pageAll.getMessageHelper().addMessage(R.string.info_msg_03, e.getGpasErrorInfo());
                        // The GPAS error info is passed along with the message for both pages.
                        if (pageUicc != null) pageUicc.getMessageHelper().addMessage(R.string.info_msg_03, e.getGpasErrorInfo());
                    }
                }
                break;
            }
        }
    }

    /**
     * Picks the all page's message from the warning flags. Example: with FeliCa present, no FeliCa
     * error and a UICC error, info_msg_08 is added. With both errors present, nothing is added.
     * The getSgValue probe decides which UICC check applies: when it succeeds, any UICC error
     * counts; when it throws, UICC initialize errors are ignored.
     */
    public void checkEmpty() {
        try {
            appContext.sgMgr.getSgValue(16777346);
            if ((pageAll != null) && (pageAll.isListEmpty())) {
                if ((!errorList.hasFelicaError()) && (!errorList.hasUiccError())) {
                    // ブックマーク0件メッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_07);
                } else if (DeviceSetting.hasFelica() && (!errorList.hasFelicaError()) && (errorList.hasUiccError())) {
                    // サポート外サービスメッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_08);
                } else if (DeviceSetting.hasUicc() && (errorList.hasFelicaError()) && (!errorList.hasUiccError())) {
                    // サポート外サービスメッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_09);
                }
            }
        } catch (SgMgrException e) {
            // サービスエリア外
            if ((pageAll != null) && (pageAll.isListEmpty())) {
                // Uses the same three-way choice as above, but an uninitialized UICC does not
                // count as an error. This matches setErrorList, which adds no initialize message
                // when the probe fails.
                if ((!errorList.hasFelicaError()) && (!errorList.hasUiccErrorExcludeInitError())) {
                    // ブックマーク0件メッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_07);
                } else if (DeviceSetting.hasFelica() && (!errorList.hasFelicaError()) && (errorList.hasUiccErrorExcludeInitError())) {
                    // サポート外サービスメッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_08);
                } else if (DeviceSetting.hasUicc() && (errorList.hasFelicaError()) && (!errorList.hasUiccErrorExcludeInitError())) {
                    // サポート外サービスメッセージ
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_09);
                }
            }
        }

        // An empty FeliCa or UICC page gets the zero-bookmark message only when it has no message
        // yet. Example: an empty UICC page already showing info_msg_03 gets no info_msg_07.
        if ((pageFelica != null) && (!pageFelica.getMessageHelper().hasMessage())) {
            if (pageFelica.isListEmpty()) {
                // ブックマーク0件メッセージ
                pageFelica.getMessageHelper().addMessage(R.string.info_msg_07);
            }
        }

        if ((pageUicc != null) && (!pageUicc.getMessageHelper().hasMessage())) {
            if (pageUicc.isListEmpty()) {
                // ブックマーク0件メッセージ
                pageUicc.getMessageHelper().addMessage(R.string.info_msg_07);
            }
        }
    }

    /**
     * True only when there are no bookmarks and no warnings. Because it reads bookmarkList,
     * setBookmarkList or clear must have run first.
     */
    public boolean isEmpty() {
        return bookmarkList.isEmpty() && ((errorList == null) || errorList.isEmpty());
    }
    
    /**
     * Empties every page through setBookmarkList(null), drops the warnings and clears every page's
     * messages, so the next fill starts from a blank state.
     */
    public void clear() {
        setBookmarkList(null);
        errorList = null;
        if (pageAll != null) pageAll.getMessageHelper().clear();
        if (pageFelica != null) pageFelica.getMessageHelper().clear();
        if (pageUicc != null) pageUicc.getMessageHelper().clear();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        // ViewPageのレイアウト調整
        pagerHelper.onConfigurationChanged(newConfig);
    }

    /**
     * Content開始処理を行う
     */
    public void start() {
        // Records the screen view stamp before the base start runs.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_2_3);
        
        super.start();
        // 画面の設定
        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_23);
        mainContent.setSubTitle(R.string.cnt_detail_23);

        // オプションメニューの設定
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // タブメニュー
        mainContent.setTabMenuStatus(MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.SELECTED, MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.ENABLED, MainContentView.TabStatus.ENABLED);

        pagerHelper.start();
        pagerHelper.jumpLatestPage();
        // 下部ボタン
        mainContent.setActionItemsStatus();
        mainContent.turnOnSiteFrame();
    }
    /**
     * Click handler attached to the UICC initialize message. It records a stamp and moves to the
     * UICC initialize state through the outer content's transferState.
     */
    class InitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_INITIALIZE_UICC);
            transferState(MfmStateId.COMMANDID_TRANS_UICC_INITIALIZE);
        }
        
    }
    /**
     * FunctionCodeを取得する
     */
    @Override
    public int getFunctionCode() {
        // Fixed value; each content in this package returns the same function code 16.
        return 16;
    }
    
    /**
     * ClassCodeを取得する
     */
    @Override
    public int getClassCode() {
        // Fixed class code for this content.
        return 74;
    }

}
