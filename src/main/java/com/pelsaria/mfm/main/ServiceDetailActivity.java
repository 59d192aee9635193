/*
 * Shows the detail screen for one service. onCreate reads a service ID and version from the
 * launching Intent, registers ServiceDetailTransferStateListener with TransferState, and requests
 * the in-progress state with those values. Each later screen change arrives as a state code in
 * onTransferState, which replaces the window, dialog and active views held in the shared
 * ViewLayer. FeliCa and database error codes show a dialog over a plain background. Back codes set
 * an activity result and then request code 1000, which finishes the activity. Codes not listed
 * fall through to a fatal error dialog. destroyProc and onRestart use the same ViewLayer to notify
 * or redraw the active view.
 */
package com.pelsaria.mfm.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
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
import com.pelsaria.mfm.MfmTransferData_ServiceDetailInfo;
import com.pelsaria.mfm.MfmTransferData_ServiceId;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.FeliCaOtherErrorView;
import com.pelsaria.mfm.view.FeliCaSignatureFailedView;
import com.pelsaria.mfm.view.FeliCaTimeoutView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.ServiceDetailInProgressView;
import com.pelsaria.mfm.view.ServiceDetailMainView;
import com.pelsaria.mfm.view.ViewFactory;

//サービス詳細画面 Activity クラス
public class ServiceDetailActivity extends BaseActivity implements FunctionCodeInterface {

    // サービス詳細 サービスID
    public static final String DETAIL_SERVICE_ID = "DETAIL_SERVICE_ID";

    // サービス詳細 サービスバージョン
    public static final String DETAIL_SERVICE_VERSION = "DETAIL_SERVICE_VERSION";

    // サービス詳細　サービスID保持用
    private String _serviceId = null;

    // サービス詳細 サービスバージョン保持用
    private String _serviceVersion = null;

    // ステートビュー
    private ViewLayer _viewLayer = null;

    // プロセス生成時コールバック
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one from super.onCreate, is logged, and the
        // returned error ID is passed to TransferState.transferFatalError.
        try {
            // BaseActivityのonCreateを呼び出す
            super.onCreate(savedInstanceState);

            // 状態チェック
            checkIllegalState();
            // Finishing here happens before the ViewLayer or listener is created, so _viewLayer
            // stays null; destroyProc checks for that before touching it.
            if (isIllegalState) {
                finish();
                return;
            }

            // ウィンドーの背景をセット
            new BackgroundView(this);

            // タイトル名をセット
            setTitle(R.string.act_title_002);

            // ActionBarの設定
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // ステートビュー初期化
            _viewLayer = new ViewLayer();

            // TransferState.TransferStateListenerの設定
            TransferState.setTransferStateListener(new ServiceDetailTransferStateListener());

            // サービスID・バージョンを取得
            Intent i = getIntent();
            // getStringExtra returns null when the extra is absent, and that null is passed on
            // unchanged in the transfer data.
            _serviceId = i.getStringExtra(DETAIL_SERVICE_ID);
            _serviceVersion = i.getStringExtra(DETAIL_SERVICE_VERSION);

            // The ID and version reach ServiceDetailInProgressView only through this transfer
            // data, via the COMMANDID_TRANS_DETAIL_INPROGRESS case of the listener.
            MfmTransferData_ServiceId transferData = new MfmTransferData_ServiceId();
            transferData.serviceId = _serviceId;
            transferData.serviceVersion = _serviceVersion;

            //サービス詳細画面(進捗)を遷移
            TransferState.transferState(MfmStateId.COMMANDID_TRANS_DETAIL_INPROGRESS, transferData);

        } catch (Exception e) {
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorId);
        }
    }

    //アプリバーのオプションメニュクリック時のコールバック
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        // The action bar's home button finishes only this activity and sets no result. Every other
        // item is left to BaseActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            // それ以外は、スーパークラスのメソッド処理
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    // プロセス終了時コールバック
    @Override
    protected void destroyProc() {
        // The base cleanup runs first. The active view is told only when onCreate got past the
        // state check and a state has set activeView. Exceptions are only logged, not turned into
        // a fatal-error transfer.
        try {
            // BaseActivityのdestroyProcを呼び出す
            super.destroyProc();

            // 状態チェック
            if (!isIllegalState
                    && _viewLayer != null
                    && _viewLayer.activeView != null) {

                // アクティブビューのonActivityDestroyを呼び出す
                _viewLayer.activeView.onActivityDestroy();
            }

        } catch (Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
        }
    }

    // プロセス再開時コールバック
    @Override
    protected void onRestart() {
        // The dialog is redrawn only when the active view is a dialog and a dialog view exists, so
        // a state showing only a window view is left as it is.
        try {
            // BaseActivityのonRestartを呼び出す
            super.onRestart();

            // ダイアログ表示中の場合
            if (_viewLayer.activeView instanceof BaseDialogView
                    && _viewLayer.dialogView != null) {

                // ダイアログ画面の再表示
                _viewLayer.dialogView.refreshView();
            }

        } catch (Exception e) {
            TransferState.transferFatalError(
                    AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e));
        }
    }

    // 状態チェック
    @Override
    protected void checkIllegalState() {

        // BaseActivityのcheckIllegalStateを呼び出す
        super.checkIllegalState();

        // メインプロセス稼動中でない場合
        if (!MfmAppData.isAliveMain) {
            // Only ever sets the flag to true, so a flag already set by the base check is never
            // cleared here.
            isIllegalState = true;
        }
    }

    // 全体機能：クラスコードの取得
    @Override
    public int getClassCode() {
        // This activity reports class code 3; with function code 16 these are the values it
        // exposes through FunctionCodeInterface.
        return 3;
    }

    // 全体機能：機能コードの取得
    @Override
    public int getFunctionCode() {
        return 16;

    }

    /**
     * Turns state codes into ViewLayer contents. The three small overrides give
     * AbstractTransferStateCommon the view layer, the fatal-screen test and the activity's alive
     * flag.
     */
    protected class ServiceDetailTransferStateListener extends AbstractTransferStateCommon {

        // 画面遷移実行コールバック
        @Override
        public void onTransferState(int stateCode, TransferStateData data, TransferSenderInfo info) {
            try {
                // Window states replace the window view and clear the dialog. Dialog states pair a
                // new dialog with a fresh BackgroundView window and make the dialog the active
                // view.
                switch (stateCode) {
                    // サービス詳細画面(進捗)
                    case MfmStateId.COMMANDID_TRANS_DETAIL_INPROGRESS:
                        // The cast expects MfmTransferData_ServiceId, as onCreate sends. Any other
                        // type throws ClassCastException, which the outer catch reports as a fatal
                        // error.
                        MfmTransferData_ServiceId transferData = (MfmTransferData_ServiceId) data;
                        _viewLayer.windowView =
                                new ServiceDetailInProgressView(ServiceDetailActivity.this, transferData);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // サービス詳細画面
                    case MfmStateId.COMMANDID_TRANS_DETAIL_MAIN:
                        // This state expects MfmTransferData_ServiceDetailInfo; a different type
                        // ends in the outer catch the same way.
                        MfmTransferData_ServiceDetailInfo trasferData =(MfmTransferData_ServiceDetailInfo)data;
                        _viewLayer.windowView =
                                new ServiceDetailMainView(ServiceDetailActivity.this,trasferData);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // "DB Access Errorダイアログ"画面
                    case MfmStateId.COMMANDID_TRANS_DETAIL_MEMFULL:
                        Msg1Btn1DialogView dbAccessErrorDlg =
                                ViewFactory.createDBAccessErrorDialog(ServiceDetailActivity.this);
                        _viewLayer.dialogView = dbAccessErrorDlg;
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // "FeliCa使用中エラー"画面
                    case MfmStateId.COMMANDID_TRANS_DETAIL_FELICAINUSE:
                        // The factory is given COMMANDID_TRANS_BACK_NOERROR, handled below by
                        // setting RESULT_CODE_ACTIVITY_NOERROR. The locked dialog is given
                        // COMMANDID_TRANS_BACK_LOCKERROR instead.
                        Msg1Btn1DialogView feliCaUseDlg =
                                ViewFactory.createFeliCaInUseView(ServiceDetailActivity.this,
                                        MfmStateId.COMMANDID_TRANS_BACK_NOERROR);
                        _viewLayer.dialogView = feliCaUseDlg;
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // "FeliCaロックエラー"画面
                    case MfmStateId.COMMANDID_TRANS_DETAIL_FELICALOCKED:
                        Msg1Btn1DialogView lockedDlg =
                                ViewFactory.createFeliCaLockedView(ServiceDetailActivity.this, MfmStateId.COMMANDID_TRANS_BACK_LOCKERROR);
                        _viewLayer.dialogView = lockedDlg;
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // FeliCaサービス署名失敗エラー画面
                    case MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT:
                        // Data may be null for this state, so the error ID stays null rather than
                        // throwing.
                        String mpiErrId = null;
                        if (data != null) {
                            mpiErrId = data.errorId;
                        }
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.dialogView = new FeliCaSignatureFailedView(ServiceDetailActivity.this, mpiErrId);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // FeliCaタイムアウトエラー画面
                    case MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT:
                        String ftoErrId = null;
                        if (data != null) {
                            ftoErrId = data.errorId;
                        }
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.dialogView = new FeliCaTimeoutView(ServiceDetailActivity.this, ftoErrId);
                        _viewLayer.activeView = _viewLayer.dialogView;

                        break;

                    // "FeliCaその他エラー"画面
                    case MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR:
                        // With no data, both the error ID and the FeliCa error info reach the view
                        // as null.
                        String moErrId = null;
                        FelicaErrorInfo fei = null;
                        if (data != null) {
                            moErrId = data.errorId;
                            fei = data.felicaErrInfo;
                        }
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.dialogView = new FeliCaOtherErrorView(ServiceDetailActivity.this, moErrId, fei);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // "DB Broken Dialog"画面
                    case MfmStateId.COMMANDID_TRANS_DETAIL_DATABROKEN:
                        Msg1Btn1DialogView dataBrokenDlg =
                                ViewFactory.createDataBrokenView(ServiceDetailActivity.this, MfmStateId.COMMANDID_TRANS_BACK_NOERROR);
                        _viewLayer.dialogView = dataBrokenDlg;
                        _viewLayer.windowView = new BackgroundView(ServiceDetailActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // アプリ終了
                    case 1000:
                        // Code 1000 finishes with whatever result was set earlier, for example by
                        // the back cases below. Code 1001 sets RESULT_CODE_APP_FINISH first.
                        ServiceDetailActivity.this.finish();
                        break;

                    // 結果を設定してアプリ終了
                    case 1001:
                        ServiceDetailActivity.this.setResult(RESULT_CODE_APP_FINISH);
                        ServiceDetailActivity.this.finish();
                        break;

                    // アプリ強制終了(FeliCaロック)
                    case MfmStateId.COMMANDID_TRANS_BACK_LOCKERROR:
                        // The result is set before code 1000 is requested, so the finish carries
                        // it. Trace: locked dialog built with BACK_LOCKERROR, then this case, then
                        // RESULT_CODE_ACTIVITY_FELICA_LOCKED is set, then case 1000 finishes.
                        ServiceDetailActivity.this.setResult(RESULT_CODE_ACTIVITY_FELICA_LOCKED);
                        TransferState.transferState(1000);
                        break;

                    // アプリ強制終了(FeliCa使用中・データ破損)
                    case MfmStateId.COMMANDID_TRANS_BACK_NOERROR:
                        ServiceDetailActivity.this.setResult(RESULT_CODE_ACTIVITY_NOERROR);
                        TransferState.transferState(1000);
                        break;

                    // メインアプリ再起動
                    case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED:
                        // The reboot runs only while the activity is in the foreground; otherwise
                        // this code does nothing here.
                        if (ServiceDetailActivity.this.isForeground) {
                            // アプリの再起動
                            ServiceDetailActivity.this.rebootApplication();
                        }
                        break;

                    // ファタルエラー画面
                    default:
                        // Any other code shows FatalErrorMainView as the dialog and leaves the
                        // window view as it is. The instanceof check keeps a fatal dialog already
                        // shown, so a second error does not replace it. A null data throws, and
                        // the catch just finishes the activity.
                        try {
                            if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                                _viewLayer.dialogView =
                                        new FatalErrorMainView(ServiceDetailActivity.this,
                                                data.errorId);
                                _viewLayer.activeView = _viewLayer.dialogView;
                            }
                        } catch (Exception e1) {
                            // エラー画面を表示できない場合は終了
                            ServiceDetailActivity.this.finish();
                        }
                        break;
                }

            } catch (Exception e) {
                // An exception in any other case is logged and sent back in as a fatal-error
                // transfer.
                String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceDetailActivity.this, e);
                TransferState.transferFatalError(errorId);
            }
        }

        @Override
        protected boolean isFatalErrorScreen(BaseView view) {
            // The view counts as a fatal error screen only when it is a FatalErrorMainView.
            boolean retVal = false;
            if (view instanceof FatalErrorMainView) {
                retVal = true;
            }
            return retVal;
        }

        @Override
        protected ViewLayer getViewLayer() {
            // Returns the activity's own ViewLayer, which is null if onCreate finished early.
            return _viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            // Reports BaseActivity's isAlive flag for this activity.
            return ServiceDetailActivity.this.isAlive;
        }
    }
}
