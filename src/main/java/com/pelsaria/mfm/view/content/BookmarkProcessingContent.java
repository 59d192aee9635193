/*
 * Progress screen shown while the bookmark list is built. start locks the frame and tabs and asks
 * ControlFunctionLibrary to build the list, passing a callback object. Both callbacks re-post
 * their work to the UI thread through ViewHandler. On completion the list and warnings are fetched
 * and passed to the caller's FinishListener; library failures are mapped to error codes instead.
 * The stop button calls the listener's cancel, and stop re-enables the frame and tells the library
 * to stop building.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.ViewHandler;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.CreateBookmarkListListener;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.List;

// 2-2：ブックマーク取得中・リスト作成中
public class BookmarkProcessingContent extends Content implements View.OnClickListener {
    /**
     * Shared library instance used both to start and stop the build and to fetch its results.
     */
    protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
    /**
     * Caller's hooks. All three are called from the stop button or from UI-thread runnables.
     */
    protected FinishListener listener;
 
    /**
     * コンストラクタ
     * @param activity Activity コンテキスト用
     */
    public BookmarkProcessingContent(Activity activity, FinishListener listener) {
        super(activity);
        
        this.listener = listener;
        view = inflater.inflate(R.layout.content_processing, null);
        
        Button stopButton = (Button) view.findViewById(R.id.b_stop);
        stopButton.setVisibility(View.VISIBLE);
        // This content is the stop button's click listener.
        stopButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_2_2_CANCEL);
        try {
            // An exception from cancel is logged and turned into a fatal-error transition instead
            // of escaping the click handler.
            listener.cancel();
        } catch (Exception e) {
            String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }
    }
    
    /**
     * Content開始処理を行う
     */
    public void start() {
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_2_2);
        super.start();
        // 画面の設定
        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_22);
        mainContent.setSubTitle(R.string.cnt_detail_22);
        // The frame stays disabled while the build runs; stop turns it back on.
        mainContent.setFrameEnabled(false);
        // タブメニュー
        mainContent.setTabMenuStatus(MainContentView.TabStatus.DISABLED, MainContentView.TabStatus.SELECTED, MainContentView.TabStatus.DISABLED, MainContentView.TabStatus.DISABLED, MainContentView.TabStatus.DISABLED);
        // オプションメニューの設定
        mainContent.setOptionsMenuFlags(MainContentView.NO_OPTIONS_MENU);
        // 下部ボタン
        mainContent.setActionItemsStatus();
        try {
            // The checked library exception is rethrown as a UIException, so a failed start does
            // not pass silently.
            cfl.startBookmarkList(new CreateBookmarkListListenerImpl());
        } catch (ControlFunctionLibraryException e) {
            throw new UIException("start failed.", e);
        }
    }
    
    /**
     * Each callback only posts a UIRunnable through ViewHandler, so every listener call runs
     * inside that runnable.
     */
    class CreateBookmarkListListenerImpl implements CreateBookmarkListListener {
        @Override
        public void completionBookmarkList(final int result) {  // ブックマークリスト作成完了
            ViewHandler.getInstance().runUIThread(BookmarkProcessingContent.this, new ViewHandler.UIRunnable() {

                @Override
                public void run() throws Exception {
                    try {
                        // If either read throws, finish is not called and the error branch below
                        // reports to the listener instead.
                        List<BookmarkItem> bookmarkList = cfl.getBookmarkList();
                        ErrorList errorList = cfl.getBookmarkListWarningInfo();
                        listener.finish(bookmarkList, errorList, result);
                    } catch (ControlFunctionLibraryException e) {
                        // Storage full maps to the database access result and file crashed maps to
                        // file failure, both with a null identifier code. Any other id maps to the
                        // "other" result with the exception's identifier code.
                        switch(e.getErrorId()) {
                        case ControlFunctionLibraryException.ID_STRAGE_FULL:
                            listener.error(CreateBookmarkListListener.ERROR_RESULT_DB_ACCESS, null);
                            break;
                        case ControlFunctionLibraryException.ID_FILE_CRASHED:
                            listener.error(CreateBookmarkListListener.ERROR_RESULT_FILE_FAILURE, null);
                            break;
                        default:
                            listener.error(CreateBookmarkListListener.ERROR_RESULT_OTHER, e.getErrIdentifierCode());
                            break;
                        }
                    }
                }
                
            });
        }

        @Override
        public void errorBookmarkList(final int result, final String errIdentifierCode) {  // ブックマークリスト作成エラー
            ViewHandler.getInstance().runUIThread(BookmarkProcessingContent.this, new ViewHandler.UIRunnable() {

                @Override
                public void run() throws Exception {
                    // The library's result code and identifier code are passed on unchanged.
                    listener.error(result, errIdentifierCode);
                } 
                
            });
        }
    }

    /**
     * Runs the base stop first, then re-enables the frame that start disabled and tells the
     * library to stop building the list.
     */
    public void stop() {
        super.stop();
        mainContent.setFrameEnabled(true);
        cfl.stopBookmarkList();
    }

    /**
     * FunctionCodeを取得する
     */
    @Override
    public int getFunctionCode() {
        // Same shared function code 16 as the other contents here.
        return 16;
    }
    
    /**
     * ClassCodeを取得する
     */
    @Override
    public int getClassCode() {
        return 76;
    }

    /**
     * Contract between this screen and its caller. error receives either the library's own result
     * codes or the ERROR_RESULT constants mapped in the completion callback.
     */
    public interface FinishListener {
        public void cancel();
        public void finish(List<BookmarkItem> list, ErrorList errorList, int result);
        public void error(int result, String errIdentifierCode);
    }
}
