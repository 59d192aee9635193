/*
 * Runs the balance list screen flow by pairing a processing content, which fetches balances, with
 * a list content, which shows them. Each start makes the processing content current, so every
 * entry into the group fetches again. When the fetch ends, the FinishListener callback fills the
 * list content and switches to it, and a refresh request from the list switches back to
 * processing. The list content holds the shared display state, and its clear, setBalanceList and
 * checkEmpty calls run before it is shown, so an empty or failed fetch still shows the empty-list
 * message.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_Pid;
import com.pelsaria.mfm.view.ContentGroup;
import com.pelsaria.mfmctrl.GetBalanceInfoListener;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.List;

/**
 * [3.3]ＣｏｎＳａ残高一覧画面用の画面群。
 *
 */
public class BalanceGroup extends ContentGroup {

    protected BalanceListContent balanceList;
    
    protected BalanceProcessingContent processing;
    
    public BalanceGroup(Activity activity) {
        super(activity);
    }

    /**
     * Both listeners are inner classes, so they read the group's balanceList, processing and
     * current fields when the callback fires, not when they are built.
     */
    private void setup() {
        
        balanceList = new BalanceListContent(activity, new RefreshActionImpl());
        processing = new BalanceProcessingContent(activity, new ProcessingFinishListenerImpl());
        
    }

    public void start() {
        
        // setup runs only when isReady() holds; otherwise the contents built earlier are reused.
        if (isReady()) {
            setup();
        }        
        // This is set on every start, so returning to the group from the list content also begins
        // a new fetch.
        setCurrent(processing);
        
        super.start();
    }

    public int getFunctionCode() {
        return 16;
    }

    public int getClassCode() {
        return 69;
    }
    
    class RefreshActionImpl implements BalanceListContent.ActionListener {
        public void refresh() {
            nextContent(processing);
        }
    }
    
    class ProcessingFinishListenerImpl implements BalanceProcessingContent.FinishListener {
        public void finish(List<BalanceServiceItem> balanceInfoList, ErrorList errorList) {
            // A result that arrives after the group has left the processing content is dropped, so
            // a late callback cannot replace the screen.
            if (current == processing) {
                
                // clear empties both the list and its messages, so checkEmpty adds the empty-list
                // message only when the new list is empty and nothing else was posted.
                balanceList.clear();
                balanceList.setBalanceList(balanceInfoList);
                balanceList.checkEmpty();
                
                nextContent(balanceList);
                
                // The list is shown first and the state change follows, so a result with a card
                // error still leaves the fetched balances behind it.
                if (errorList.hasFelicaError()) {
                    transferState(MfmStateId.COMMANDID_TRANS_FELICALOCKED);
                }
            }
        }
        public void error(int errorKind, int pid, String errorId, FelicaErrorInfo felicaErrInfo) {
            if (current == processing) {
                switch (errorKind) {
                // The in-use and timeout cases both reset the list to empty, with its message,
                // before the state change; only the in-use case passes the pid on.
                case GetBalanceInfoListener.ERROR_RESULT_ALREADYUSE:
                    balanceList.clear();
                    balanceList.checkEmpty();
                    nextContent(balanceList);
                    
                    MfmTransferData_Pid data = new MfmTransferData_Pid();
                    data.pid = pid;
                    transferState(MfmStateId.COMMANDID_TRANS_FELICAINUSE, data);
                    break;
                case GetBalanceInfoListener.ERROR_RESULT_FELICATIMEOUT:
                    balanceList.clear();
                    balanceList.checkEmpty();
                    nextContent(balanceList);
                    
                    transferState(MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT);
                    break;
                // These two errors change state without switching away from the processing
                // content.
                case GetBalanceInfoListener.ERROR_RESULT_DB_ACCESS:
                    transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
                    break;
                case GetBalanceInfoListener.ERROR_RESULT_FILE_FAILURE:
                    transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
                    break;
                // This case and the next carry the error id and card error info in a
                // TransferStateData; they differ only in the target state.
                case GetBalanceInfoListener.ERROR_RESULT_MFCPERMINSPECT:
                    TransferStateData errorData = new TransferStateData();
                    errorData.errorId = errorId;
                    errorData.felicaErrInfo = felicaErrInfo;
                    transferState(MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT, errorData);
                    break;
                    
                case GetBalanceInfoListener.ERROR_RESULT_MFCOTHER:
                    TransferStateData stateData = new TransferStateData();
                    stateData.errorId = errorId;
                    stateData.felicaErrInfo = felicaErrInfo;
                    transferState(MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR, stateData);
                    break;
                    
                // Any other error kind, including an unknown one, goes to the fatal error path
                // with its id.
                default:
                    transferFatalError(errorId);
                }
            }
        }
    }
}
