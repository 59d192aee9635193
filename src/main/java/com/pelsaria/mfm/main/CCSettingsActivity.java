/*
 * CC settings screen started with an aid string extra. It builds its own app context (SG manager
 * and log manager), decides whether this launch may proceed, prepares ControlFunctionLibrary, and
 * shows a confirmation dialog for the service that matches the aid. onCreate registers
 * CCSettingsTransferStateListener. It then either requests the incorrect-caller state or calls
 * cfl.initForExtStarting with an InitializeSp callback. InitializeSp.onComplete looks up the
 * service and its icon and requests either the settings state or the failure state. The listener
 * turns each id into a dialog in _viewLayer, and every dismissal path leads to finish. onPause
 * finishes the activity and deinitializes cfl, so the screen does not outlive the foreground.
 */
package com.pelsaria.mfm.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnview.AbstractTransferStateCommon;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.cmnview.TransferSenderInfo;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.cmnview.ViewLayer;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_CCServiceInfo;
import com.pelsaria.mfm.MfmTransferData_GpasError;
import com.pelsaria.mfm.view.CCSettingsConfirmView;
import com.pelsaria.mfm.view.FatalErrorBeforeAppInitView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.ViewFactory;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.InitializeApplicationListener;
import com.pelsaria.mfmctrl.data.CCServiceItem;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

/**
 * CC設定画面クラス
 * 
 */
public class CCSettingsActivity extends Activity implements FunctionCodeInterface {

    /** Extras用のKey */
    private static final String EXTRASKEY_AID = "com.pelsaria.mfm.aid";

    /** 起動時のAID */
    private String aid ;
    
    /** MFMアプリケーションのコンテキスト */
    private MfmAppContext _appContext = null;

    /** ControlFunctionLibrary */
    private ControlFunctionLibrary cfl;
    
    /** ViewLayer */
    private ViewLayer _viewLayer = new ViewLayer();

    /**
     * コンストラクタ
     */
    public CCSettingsActivity() {

        // Fetched at construction, so cfl is set before onCreate and is still available to
        // destroyProc on every path.
        cfl = ControlFunctionLibrary.getInstance();

    }

    /**
     * Pause
     */
    @Override
    protected void onPause() {
        //解析用スタンプ
        AnalysisManager.stampPause(this);
        // Leaving the foreground ends the screen: finish, then destroyProc, which deinitializes
        // cfl. Exceptions inside this try are ignored.
        try {
            super.onPause();
            finish();
            this.destroyProc();
        } catch (Exception e) {
        }
    }

    /**
     * Called only when context setup fails, before any listener is registered. The view is
     * therefore placed in _viewLayer directly instead of through a transition.
     */
    private void showFatalErrorView(String errorId) {

        _viewLayer.dialogView = new FatalErrorBeforeAppInitView(this, errorId);
        _viewLayer.activeView = _viewLayer.dialogView;
        
    }
    
    /**
     * Create
     * 
     * @param savedInstanceState 復帰データ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //解析用スタンプ
        AnalysisManager.stampCreate(this);
        // Runs outside the try so the base activity is always created before context setup can
        // fail.
        super.onCreate(savedInstanceState);

        try {
            // Order matters. androidContext is set first, then the SG manager, which is given the
            // context and loads the SG, then the log manager.
            _appContext = new MfmAppContext();
            _appContext.androidContext = getApplicationContext();
            
            _appContext.sgMgr = new MfmSgMgr(_appContext);
            _appContext.sgMgr.loadSg(); // SG読み込み
            
            _appContext.logMgr = new MfmLogMgr(_appContext);
            // ERRレポートに関しては起動時チェックはしない
            _appContext.logMgr.validateErrReport(false);

            // logMgr格納
            AppData.getInstance().logMgr = _appContext.logMgr;
            
        } catch (Exception e) {
            // logMgr may not exist at this point, so the error id comes from the static
            // LogMgr.getErrIdentifierCode. The return skips listener registration and cfl
            // initialization.
            showFatalErrorView(LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
            return;
        }

        try {
            // The handler is refreshed and the listener set before any transferState call below.
            TransferState.refreshHandler();
            TransferState.setTransferStateListener(new CCSettingsTransferStateListener());

            // Intentから起動パラメータを取得
            aid = getIntent().getStringExtra(EXTRASKEY_AID);
            
            // If SG value 131 can be read, the launch counts as incorrect; the value itself is
            // discarded. Only an SgMgrException, meaning the value is missing, lets the launch go
            // on.
            try {
                _appContext.sgMgr.getSgValue(131);
                // SGが取得できた場合は不正呼び出しエラーダイアログを表示
                TransferState.transferState(MfmStateId.COMMANDID_TRANS_INCORRECT_CALLER);
            } catch (SgMgrException e) {
                // SG value 126 is read as an Integer to configure DeviceSetting. When it is
                // missing, the setting falls back to 0.
                try {
                    // 端末設定情報を取得
                    int termdispSetkind = (Integer) _appContext.sgMgr
                            .getSgValue(126);
                    // DeviceSettingのインスタンスを設定
                    DeviceSetting.setup(termdispSetkind);
                } catch (SgMgrException ex) {
                    // 端末設定情報が取得できない場合は0で設定
                    DeviceSetting.setup(0);
                }
                
                // Without UICC, the incorrect-caller dialog is requested. Otherwise cfl is
                // initialized, and InitializeSp drives the screen once that completes.
                if (!DeviceSetting.hasUicc()) {
                    // UICC非搭載の場合、不正呼び出しエラーダイアログを表示
                    TransferState.transferState(MfmStateId.COMMANDID_TRANS_INCORRECT_CALLER);
                } else {
                    // CFL準備
                    cfl.initForExtStarting(_appContext, new InitializeSp());
                }
            }

        } catch (Exception e) {
            // AppData.logMgr was set during context setup, so it can log here.
            String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorId);
        }
    }

    /**
     * Activity破棄処理
     */
    protected void destroyProc() {
        // activeView is null when no transition ever ran. Errors from destroying the view are
        // ignored so that cfl.deinitialize still runs.
        if (_viewLayer.activeView != null) {
            try {
                _viewLayer.activeView.onActivityDestroy();
            } catch (Exception e) {
            }
        }
        cfl.deinitialize();
    }

    // ----------------------------------------------------------------------
    // --- FunctionCodeInterface
    /**
     * クラスコードを取得する
     *
     * @return クラスコード
     */
    @Override
    public int getClassCode() {
        // Class code 93, next to 92 for the list screen.
        return 93;
    }

    /**
     * 機能コードを取得する
     *
     * @return 機能コード(5bit(0x00～0x1F))
     */
    @Override
    public int getFunctionCode() {
        // Same function code as the list screen, within the 5-bit range 0x00 to 0x1F.
        return 16;
    }

    // ----------------------------------------------------------------------
    // --- InitializeSp
    /**
     * ServicePluginの初期化完了後のCallback動作クラス
     */
    protected class InitializeSp implements InitializeApplicationListener {

        /**
         * 初期化処理完了通知
         */
        @Override
        public void onComplete() {
            // Runs after cfl initialization succeeds. It resolves the launch aid to a UICC service
            // item and then loads that service's icon.
            try {

                CCServiceItem ccservice = cfl.getUiccServiceItem(aid);

                // An unknown aid is raised as ID_INVALID_PARAM, so it takes the same warning path
                // as any other library failure.
                if (ccservice == null) {
                    throw new ControlFunctionLibraryException("No service. " + aid, ControlFunctionLibraryException.ID_INVALID_PARAM);
                }

                // Null icon bytes and bytes that BitmapFactory cannot decode both leave iconBitmap
                // null. Either way the failure dialog is shown instead of the confirmation.
                byte[] iconData = cfl.getCCIconData(ccservice.serviceId);

                // アイコンデータを取得してBitmapに変換
                Bitmap iconBitmap = null;
                if (iconData != null) {
                    iconBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                }

                if (iconBitmap != null) {
                    // 設定確認画面表示FID送信
                    MfmTransferData_CCServiceInfo transData = new MfmTransferData_CCServiceInfo(
                                    ccservice, iconBitmap);
                    // The service and its bitmap reach the listener's COMMANDID_TRANS_CCSETTINGS
                    // branch inside this transfer object.
                    TransferState.transferState(MfmStateId.COMMANDID_TRANS_CCSETTINGS, transData);

                } else {
                    // サービス取得失敗エラーFID送信
                    TransferState.transferState(MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED);
                }

            } catch (ControlFunctionLibraryException e) {
                // Library failures are logged only at WAR level and end in the get-service-failed
                // dialog, not the fatal screen.
                _appContext.logMgr.out(LogMgr.CatExp.WAR, CCSettingsActivity.this, e);

                // サービス取得失敗エラーFID送信
                TransferState.transferState(MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED);

            } catch (Exception e) {
                // 想定外のエラーが発生したら致命的エラーへ
                String errorId = _appContext.logMgr.out(LogMgr.CatExp.ERR, CCSettingsActivity.this, e);
                // Any other exception is logged at ERR level and becomes a fatal error.
                TransferState.transferFatalError(errorId);
            }
        }

        /**
         * 初期化処理失敗通知
         *
         * @param errorId エラー識別IDまたは空文字列
         */
        @Override
        public void onError(String errorId) {
            // 致命的エラー処理
            TransferState.transferFatalError(errorId);
        }
    }

    // ----------------------------------------------------------------------
    // --- Transfer State Callback
    /**
     * CC設定画面遷移アクション動作クラス
     */
    protected class CCSettingsTransferStateListener extends AbstractTransferStateCommon {

        /**
         * 遷移を検出した場合の処理
         *
         * @param fId FID
         * @param data 遷移データ
         * @param sndInfo 遷移元情報
         */
        @Override
        public void onTransferState(int fId, TransferStateData data, TransferSenderInfo sndInfo) {

            // Every dialog here has 1001 as its follow-up, so dismissing any of them finishes the
            // activity.
            try {
                switch (fId) {
                    // 不正な起動エラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_INCORRECT_CALLER:
                        // The factory's default OK action is replaced with a TransferStateAction
                        // for 1001, so OK closes the screen.
                        Msg1Btn1DialogView incorrectDlg = ViewFactory.createIncorrectCallerView(CCSettingsActivity.this);
                        // OKの処理をアプリ終了に変更
                        incorrectDlg.setButton1ClickAction(incorrectDlg.new TransferStateAction(1001));
                        _viewLayer.dialogView = incorrectDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // GPASアクセスエラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_GPAS_ERROR:
                        // 転送データから例外を取得
                        MfmTransferData_GpasError edata = (MfmTransferData_GpasError) data;
                        // Id 1001 is the follow-up, unlike the list screen, which returns with
                        // COMMANDID_TRANS_BACK_NOERROR.
                        Msg1Btn1DialogView gpasDlg = ViewFactory.createGpasAccessErrorView(
                                CCSettingsActivity.this, edata.exception, 1001);
                        _viewLayer.dialogView = gpasDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // CC設定確認ダイアログ表示
                    case MfmStateId.COMMANDID_TRANS_CCSETTINGS:
                        // 転送データから取得
                        MfmTransferData_CCServiceInfo transData = (MfmTransferData_CCServiceInfo) data;
                        // ダイアログを作成
                        _viewLayer.dialogView = new CCSettingsConfirmView(CCSettingsActivity.this,
                                transData.service, transData.iconBitmap);
                        // The confirm dialog is the only view. This activity never sets
                        // windowView.
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // ダイアログを閉じて終了
                    case MfmStateId.COMMANDID_TRANS_CCSETTINGS_DONE:
                        // Clears the dialog, then reuses the 1001 branch to finish. activeView
                        // still points at the old dialog, so destroyProc forwards destruction to
                        // it.
                        _viewLayer.dialogView = null;
                        onTransferState(1001, null, null);
                        break;

                    // ダイアログを閉じて終了
                    case MfmStateId.COMMANDID_CLOSE_DIALOG:
                        _viewLayer.dialogView = null;
                        // Same as the settings-done case: dismissal always ends the activity.
                        onTransferState(1001, null, null);
                        break;

                    // サービス取得失敗エラーダイアログ表示状態
                    case MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED:
                        Msg1Btn1DialogView failedDlg = ViewFactory
                                .createGetServiceFailedView(CCSettingsActivity.this, 1001);
                        _viewLayer.dialogView = failedDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // finish
                    case 1000:
                    case 1001:
                        // Both 1000 and 1001 close the screen without setting a result.
                        finish();
                        break;

                    default:
                        try {
                            // Unknown ids get a FatalErrorMainView unless one is already shown.
                            // With null data the error id stays empty.
                            if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                                // デフォルトでは致命的エラー
                                String errorIdentifer = "";
                                if (data != null) {
                                    errorIdentifer = data.errorId;
                                }
                                _viewLayer.dialogView = new FatalErrorMainView(
                                        CCSettingsActivity.this, errorIdentifer);
                                _viewLayer.activeView = _viewLayer.dialogView;
                            }
                        } catch (Exception e) {
                            // 抜ける処理にする
                            finish();
                        }
                        // If building the fatal view throws, the inner catch finishes the activity
                        // instead.
                        break;
                }
            } catch (Exception e) {
                // The listener is only registered after AppData.logMgr has been set, so logging
                // here has a manager.
                String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, CCSettingsActivity.this, e);
                TransferState.transferFatalError(errorId);
            }
        }

        /**
         * 致命的エラーかどうかを判定
         *
         * @param view チェックするビュー
         * @return 判定結果 true:致命的エラー画面
         */
        @Override
        protected boolean isFatalErrorScreen(BaseView view) {
            // For this listener, only a FatalErrorMainView counts as a fatal error screen.
            return view instanceof FatalErrorMainView;
        }

        @Override
        protected ViewLayer getViewLayer() {
            // Gives the listener the layer that destroyProc also reads.
            return _viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            // Liveness is judged by isFinishing, so it turns false as soon as finish has run, for
            // example from onPause.
            return !CCSettingsActivity.this.isFinishing();
        }
    }

}
