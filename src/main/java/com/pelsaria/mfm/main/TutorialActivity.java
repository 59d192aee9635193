/*
 * Hosts the tutorial screen: onCreate validates the launch, hides the action bar, installs a
 * transfer-state listener and makes a TutorialView the active view in a fresh ViewLayer. Screen
 * events then arrive as transfer states in TutorialTransferStateListener, which finishes the
 * activity with a result code for the caller, reboots the app on a lock-status change, or shows a
 * FatalErrorMainView dialog. The activity and its listener share _viewLayer and the inherited
 * isIllegalState, isForeground and isAlive flags. An exception in a lifecycle step or state
 * handler is logged, and its error id is raised through TransferState.transferFatalError.
 */
package com.pelsaria.mfm.main;

import android.os.Bundle;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AbstractTransferStateCommon;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseDialogView;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.cmnview.TransferSenderInfo;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.cmnview.ViewLayer;
import com.pelsaria.mfm.BaseActivity;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfm.view.TutorialView;

/**
 * RESULT_CODE_TUTRIAL_ADVANCE is the result handed back to the starting activity when the tutorial
 * ends, and _viewLayer stays null until onCreate gets past its validity check.
 */
public class TutorialActivity extends BaseActivity implements
        FunctionCodeInterface {

    //チュートリアル遷移要求結果
    public static final int RESULT_CODE_TUTRIAL_ADVANCE = 150;

    //ViewLayer
    private ViewLayer _viewLayer = null;

    /**
     * Order matters here: the illegal-state check runs before any listener or view is created, so
     * an invalid launch finishes without registering a listener or building a view.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        try {
            //スーパークラスのメソッドを呼び出します。
            super.onCreate(savedInstanceState);

            //チュートリアルを起動したかどうかを取得します。
            boolean isLoadTutorial = ServicePreference.getInstance().loadTutorial(this);

            // When the tutorial preference loads as true, only the base-class check runs;
            // otherwise this class's override also requires MfmAppData.isAliveMain, so a launch
            // while the main app is not alive is rejected.
            if (isLoadTutorial == true) {
                //スーパークラスの正常判定メソッドを呼び出します。
                super.checkIllegalState();
            } else {
                //正常判定メソッドを呼び出します。
                checkIllegalState();
            }

            //不正なインテントが発行された場合、処理を終了します。
            if (isIllegalState == true) {
                finish();
                return;
            }

            //アクションバーを非表示にします。
            getSupportActionBar().hide();

            // Registers this activity's listener through the static TransferState setter so later
            // state transfers are delivered here; onRestart registers a new one again for the same
            // purpose.
            TransferState.setTransferStateListener(new TutorialTransferStateListener());

            //ViewLayerを生成します。
            _viewLayer = new ViewLayer();

            // チュートリアル画面を表示させるViewを生成します。
            _viewLayer.windowView = new TutorialView(this);
            // The tutorial starts with no dialog, and activeView points at the window view, which
            // is the view destroyProc notifies.
            _viewLayer.dialogView = null;
            _viewLayer.activeView = _viewLayer.windowView;

        } catch (final Exception e) {
            // The logger returns an id for the logged exception, and that id is what the
            // fatal-error transfer carries.
            String errorID = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorID);
        }
    }

    /**
     * Forwards destruction to the active view only when onCreate got that far; an illegal launch
     * or a failure before the view layer was built leaves nothing to notify. Errors here are only
     * logged and start no fatal-error transfer.
     */
    @Override
    protected void destroyProc() {

        try {
            //スーパークラスのメソッドを呼び出します。
            super.destroyProc();

            if ((isIllegalState == false) &&
                    (_viewLayer != null) &&
                    (_viewLayer.activeView != null)){
                _viewLayer.activeView.onActivityDestroy();
            }
        } catch (final Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
        }
    }

    /**
     * Registers the listener again so transfer states reach this activity after it comes back to
     * the front, then refreshes the dialog only when a dialog is both active and present; a window
     * view is left as it is.
     */
    @Override
    protected void onRestart() {

        try {
            //スーパークラスのメソッドを呼び出します。
            super.onRestart();

            TransferState.setTransferStateListener(new TutorialTransferStateListener());

            if ((_viewLayer.activeView instanceof BaseDialogView) &&
                    (_viewLayer.dialogView != null)) {
                _viewLayer.dialogView.refreshView();
            }
        } catch (final Exception e) {
            TransferState.transferFatalError(AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e));
        }
    }

    /**
     * Adds one rule to the base checks: the launch is illegal when MfmAppData.isAliveMain is
     * false. onCreate calls this override only when the tutorial preference is false.
     */
    @Override
    protected void checkIllegalState() {

        //スーパークラスのメソッドを呼び出します。
        super.checkIllegalState();

        //アプリの起動状態を判定し、起動状態にない場合は不正とします。
        if (MfmAppData.isAliveMain == false) {
            isIllegalState = true;
            return;
        }
    }

    @Override
    public int getClassCode() {
        return 102;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * Maps transfer-state ids to actions for this activity. Every case returns when it succeeds,
     * so control reaches the shared logging at the bottom only after a step threw and its
     * exception was stored in error.
     */
    protected class TutorialTransferStateListener extends AbstractTransferStateCommon {

        @Override
        public void onTransferState(
                final int transferState,
                final TransferStateData transferData,
                final TransferSenderInfo senderInfo) {

            Exception error;
            switch (transferState) {

                // The back command takes the same path as state 1000: set the advance result for
                // the starting activity and close.
                case MfmStateId.COMMANDID_TRANS_BACK_NOERROR:
                    try {
                        // TOPACTIVITYへチュートリアル終了要求を返します。
                        setResult(RESULT_CODE_TUTRIAL_ADVANCE);
                        finish();
                        return;
                    } catch (final Exception e) {
                        error = e;
                    }
                    break;

                // On a lock-status change the app is rebooted only while this activity is in the
                // foreground; in the background the state is ignored.
                case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED:
                    try {
                        if (isForeground) {
                            rebootApplication();
                        }
                        return;
                    } catch (final Exception e) {
                        error = e;
                    }
                    break;

                // Same handling as the back command above.
                case 1000:
                    try {
                        // TOPACTIVITYへチュートリアル終了要求を返します。
                        setResult(RESULT_CODE_TUTRIAL_ADVANCE);
                        finish();
                        return;
                    } catch (final Exception e) {
                        error = e;
                    }
                    break;

                // State 1001 closes with the inherited RESULT_CODE_APP_FINISH result instead of
                // the advance result.
                case 1001:
                    try {
                        setResult(RESULT_CODE_APP_FINISH);
                        finish();
                        return;
                    } catch (final Exception e) {
                        error = e;
                    }
                    break;

                default://予期しないステートの場合
                    //エラー画面を表示します。
                    try {
                        // Any other state shows a FatalErrorMainView built from the transfer's
                        // error id, unless one is already the dialog, so repeated errors do not
                        // stack new dialogs.
                        if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                            _viewLayer.dialogView = new FatalErrorMainView(TutorialActivity.this, transferData.errorId);
                            _viewLayer.activeView = _viewLayer.dialogView;
                        }
                        return;
                    }
                    catch (final Exception e) {
                        // If the error view itself cannot be built, the activity is closed; only a
                        // failure of finish falls through to the logging below.
                        try {
                            // アプリの処理を終了します。
                            finish();
                            return;
                        }
                        catch (final Exception exception) {
                            error = exception;
                        }
                    }
                    break;
            }

            //ログを出力し、例外が発生したことを通知します。
            String errorID = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, TutorialActivity.this, error);
            TransferState.transferFatalError(errorID);
        }

        //ビューがエラーを表す画面か判定します。
        @Override
        protected boolean isFatalErrorScreen(final BaseView view) {
            // Only FatalErrorMainView counts as an error screen; _viewLayer is null before
            // onCreate builds it, and isActivityAlive reports the inherited isAlive flag.
            return (view instanceof FatalErrorMainView);
        }

        // ViewLayerオブジェクトを取得する。
        @Override
        protected ViewLayer getViewLayer() {
            return _viewLayer;
        }

        // Activityの破棄の有無を判定します。
        @Override
        protected boolean isActivityAlive() {
            return isAlive;
        }
    }
}
