/*
 * Shows a waiting screen while balances are fetched through the ControlFunctionLibrary singleton,
 * and reports the outcome to its FinishListener. start locks the frame, tabs and menu and then
 * begins the fetch. stop re-enables the frame and stops the fetch, so start and stop go in pairs.
 * The library's completion and error callbacks are each handed to ViewHandler.runUIThread, and the
 * finish path reads the list and warning info from the library only when that runnable runs.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.ViewHandler;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.GetBalanceInfoListener;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.List;

/**
 * [3.2]ＣｏｎＳａ残高一覧処理中画面。
 * 
 *
 */
public class BalanceProcessingContent extends Content {
    
    protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
    
    protected FinishListener listener;
    
    public BalanceProcessingContent(Activity activity, FinishListener listener) {
        super(activity);
        
        this.listener = listener;
        
        view = inflater.inflate(R.layout.content_processing, null);
        Button b = (Button)view.findViewById(R.id.b_stop);
        // The stop button is hidden, so this screen offers no way to cancel.
        b.setVisibility(View.GONE);
    }
        
    public void start() {
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_3_2);
        
        super.start();
        
        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_32);
        mainContent.setSubTitle(R.string.cnt_detail_32);
        // The frame is disabled here and re-enabled in stop; while the fetch runs, every tab
        // except the third is disabled and no options menu is offered.
        mainContent.setFrameEnabled(false);
        
        mainContent.setTabMenuStatus(MainContentView.TabStatus.DISABLED,
                                     MainContentView.TabStatus.DISABLED,
                                     MainContentView.TabStatus.SELECTED,
                                     MainContentView.TabStatus.DISABLED,
                                     MainContentView.TabStatus.DISABLED);
        mainContent.setOptionsMenuFlags(MainContentView.NO_OPTIONS_MENU);
        mainContent.setActionItemsStatus();
        
        try {
            // The fetch begins only after the screen is set up; a ControlFunctionLibraryException
            // is wrapped in a UIException with an empty message.
            cfl.startGetBalanceInfo(new GetBalanceInfoListenerImpl());
        } catch (ControlFunctionLibraryException e) {
            throw new UIException("", e);
        }
    }
    
    public void stop() {
        super.stop();
        
        mainContent.setFrameEnabled(true);
        
        // This runs on every stop, including after the fetch has already finished.
        cfl.stopGetBalanceInfo();
    }

    public int getFunctionCode() {
        return 16;
    }

    public int getClassCode() {
        return 72;
    }
    
    class GetBalanceInfoListenerImpl implements GetBalanceInfoListener {
        public void completionGetBalance() {
            
            ViewHandler.getInstance().runUIThread(BalanceProcessingContent.this, new ViewHandler.UIRunnable() {
                public void run() throws Exception {
                    // The results are pulled from the library when the runnable runs, not passed
                    // in by the callback.
                    List<BalanceServiceItem> balanceInfoList = cfl.getBalanceInfoList();
                    ErrorList errorList = cfl.getBalanceInfoListWarningInfo();
                    
                    listener.finish(balanceInfoList, errorList);
                }});
        }
        /**
         * The parameters are final because the anonymous runnable captures them.
         */
        public void errorGetBalance(final int result, final int pid, final String errIdentifierCode, final FelicaErrorInfo felicaErrInfo) {
            
            ViewHandler.getInstance().runUIThread(BalanceProcessingContent.this, new ViewHandler.UIRunnable() {
                public void run() throws Exception {
                    listener.error(result, pid, errIdentifierCode, felicaErrInfo);
                }});
        }
    }
        
    public interface FinishListener {
        public void finish(List<BalanceServiceItem> balanceInfoList, ErrorList errorList);
        public void error(int errorKind, int pid, String errorId, FelicaErrorInfo felicaErrInfo);
    }
}
