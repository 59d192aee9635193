/*
 * Runs the start-up sequence as a state machine driven by TransferState. onCreate builds the
 * shared MfmAppContext and AppData, registers ServiceListTransferStateListener and initialises
 * ControlFunctionLibrary, whose completion sends the error-report state. Each state id then
 * replaces the view layer's window or dialog, starts another screen, or finishes the activity.
 * Further states come from the views, such as the conditional-completion dialog's button. Results
 * from the tutorial, the FeliCa settings app and the main screen come back through
 * onActivityResult, which re-registers the listener and sends the next state, usually a new
 * service-list build. Failures are turned into a fatal error state or dialog rather than thrown
 * out of the callbacks.
 */
package com.pelsaria.mfm.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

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
import com.pelsaria.mfm.BaseActivity;
import com.pelsaria.mfm.LockStatusReceiver;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_CondMsgPattern;
import com.pelsaria.mfm.MfmTransferData_CreateServiceList;
import com.pelsaria.mfm.MfmTransferData_VersionUpInfo;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.FatalErrorBeforeAppInitView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.FeliCaOtherErrorView;
import com.pelsaria.mfm.view.FeliCaSignatureFailedView;
import com.pelsaria.mfm.view.FeliCaTimeoutView;
import com.pelsaria.mfm.view.MfmDialogView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.NetworkAccesErrorView;
import com.pelsaria.mfm.view.ServiceListCreateInProgressView;
import com.pelsaria.mfm.view.ServiceListLogSendInProgressView;
import com.pelsaria.mfm.view.ServiceListMemFullView_failedSavePreference;
import com.pelsaria.mfm.view.ServiceListSettingInconsistentView;
import com.pelsaria.mfm.view.ServiceListSetupView;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.VersionUpCheckView;
import com.pelsaria.mfm.view.VersionUpConfirmationView;
import com.pelsaria.mfm.view.ViewFactory;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.InitializeApplicationListener;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.chip.FelicaSysInfoMgr;
import com.pelsaria.mfmlib.launch.AppLauncher;
import com.pelsaria.mfmlib.launch.AppLauncherForResult;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmnotice.notification.NotificationController;

/**
 * The launcher. It sets up the application context, sends the error reports, checks for a new
 * version, shows the first-run tutorial, builds the service list and then starts the main screen,
 * acting on what the main screen returns.
 */
public class ServiceListActivity extends BaseActivity implements FunctionCodeInterface {

    /** Request codes of the screens this activity starts. */
    private static final int REQUEST_CODE_MAIN = 100;
    /**
     * Used in onActivityResult to tell which screen returned; any other request code is treated as
     * a fatal error.
     */
    private static final int REQUEST_CODE_TUTORIAL = 200;
    private static final int REQUEST_CODE_SETTINGAPP = 300;

    /** The messages of state 15, by pattern 1 to 7. */
    private static final int[] COND_MSG_IDS = {
            R.string.cond_msg_1, R.string.cond_msg_2, R.string.cond_msg_3, R.string.cond_msg_4,
            R.string.cond_msg_5, R.string.cond_msg_6, R.string.cond_msg_7 };

    /**
     * Assigned early in onCreate and shared through AppData. onResume checks for null because it
     * stays null if creating it threw.
     */
    private MfmAppContext _appContext = null;

    /**
     * Holds the current background window, the dialog over it and whichever of the two is active.
     * The listener and showDialog replace these references on each state.
     */
    private ViewLayer _viewLayer = new ViewLayer();

    /** Whether the settings app was started to initialise the UICC. */
    private boolean _uiccInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the lock-state flag that LockStatusReceiver sets, so this run starts without a
        // pending restart.
        LockStatusReceiver.clear();
        try {
            _appContext = new MfmAppContext();
            _appContext.androidContext = getApplicationContext();
            // The settings are loaded here, before the device-kind lookup below reads them.
            _appContext.sgMgr = new MfmSgMgr(_appContext);
            _appContext.sgMgr.loadSg();
            _appContext.logMgr = new MfmLogMgr(_appContext);
            _appContext.logMgr.validateErrReport(true);
            // The user agent is built from the installed package's version name and the Android
            // release.
            _appContext.userAgent = "WalletMenu/"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + " (Android " + Build.VERSION.RELEASE + ")";
            _appContext.activeActivity = this;

            MfmAppData appData = AppData.getInstance();
            appData.appContext = _appContext;
            appData.logMgr = _appContext.logMgr;
            appData.locale = getResources().getConfiguration().locale;
            appData.applicationDisabled = false;
            // A notice id in the launch intent is copied to MfmAppData; without one, the stored
            // value is left as it was.
            String noticeId = getIntent().getStringExtra(NotificationController.EXTRA_NOTICE_ID);
            if (noticeId != null) {
                MfmAppData.noticeId = noticeId;
            }

            // Stays 0 when the settings lookup throws SgMgrException, and DeviceSetting.setup then
            // receives 0.
            int deviceKind = 0;
            try {
                deviceKind = (Integer) _appContext.sgMgr.getSgValue(126);
            } catch (SgMgrException e) {
                // 端末種別が無い場合はFeliCaのみとする
            }
            DeviceSetting.setup(deviceKind);
            _appContext.felicaSysInfoMgr = new FelicaSysInfoMgr(_appContext);
        } catch (Exception e) {
            // Any failure while building the context shows the pre-initialisation fatal dialog and
            // returns. No listener is registered and the control library is never initialised.
            _viewLayer.windowView = new BackgroundView(this);
            _viewLayer.dialogView = new FatalErrorBeforeAppInitView(this,
                    LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
            _viewLayer.activeView = _viewLayer.dialogView;
            return;
        }

        try {
            _viewLayer.windowView = new BackgroundView(this);
            _viewLayer.activeView = _viewLayer.windowView;
            // The listener is registered before initialize so that the state sent from onComplete
            // finds it.
            TransferState.setTransferStateListener(new ServiceListTransferStateListener());
            ControlFunctionLibrary.getInstance().initialize(_appContext, new InitializeApplicationListener() {
                @Override
                public void onComplete() {
                    // ライブラリをここで呼ばず、状態だけ送る
                    TransferState.transferState(MfmStateId.COMMANDID_TRANS_LOGSEND);
                }

                @Override
                public void onError(String errIdentifierCode) {
                    TransferState.transferFatalError(errIdentifierCode);
                }
            });
        } catch (Exception e) {
            TransferState.transferFatalError(_appContext.logMgr.out(LogMgr.CatExp.ERR, this, e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the context's active activity pointing at this screen whenever it comes back to
        // the front.
        if (_appContext != null) {
            _appContext.activeActivity = this;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh listener is registered whenever the activity comes back, so states sent from
        // then on are handled by this screen's switch.
        TransferState.setTransferStateListener(new ServiceListTransferStateListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            TransferState.setTransferStateListener(new ServiceListTransferStateListener());
            // A reboot request from any returned screen takes precedence over the request code.
            if (resultCode == RESULT_CODE_REBOOT_APPLICATION) {
                restartApplication();
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_TUTORIAL:
                    // Advancing saves the tutorial flag as false, which makes the SHOW_TUTORIAL
                    // state go straight to the service list next time. If saving fails, the
                    // memory-full dialog is shown and no list is built. Any other tutorial result
                    // closes the launcher.
                    if (resultCode == TutorialActivity.RESULT_CODE_TUTRIAL_ADVANCE) {
                        MfmAppData.fromTutorial = true;
                        if (!ServicePreference.getInstance().saveTutorial(this, false)) {
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_MEMFULL_SAVEFAILED);
                            break;
                        }
                        TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(false, false));
                    } else {
                        finish();
                    }
                    break;
                case REQUEST_CODE_SETTINGAPP:
                    // _uiccInit tells the list build whether the settings app was started for UICC
                    // initialisation. It is cleared right after, so a later settings return does
                    // not repeat that.
                    TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(false, _uiccInit));
                    _uiccInit = false;
                    break;
                case REQUEST_CODE_MAIN:
                    switch (resultCode) {
                        // Only this result sets the first flag of the build request; the two
                        // results below build with both flags false.
                        case ServiceMainActivity.RESULT_CODE_SERVICELIST_RECREATE:
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(true, false));
                            break;
                        case ServiceMainActivity.RESULT_CODE_SERVICELIST_CREATE:
                        case ServiceMainActivity.RESULT_CODE_SETUP_RECREATE:
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(false, false));
                            break;
                        case ServiceMainActivity.RESULT_CODE_START_SETTINGAPP:
                            // The flag is set in memory and saved before the settings app is
                            // started. A failed save shows the memory-full dialog, and the
                            // settings app is not started.
                            _uiccInit = true;
                            if (!ServicePreference.getInstance().saveConductUiccInit(this, true)) {
                                TransferState.transferState(MfmStateId.COMMANDID_TRANS_MEMFULL_SAVEFAILED);
                                break;
                            }
                            TransferState.transferState(MfmStateId.COMMANDID_START_SETTINGAPP);
                            break;
                        default:
                            // Any other result from the main screen ends the launcher.
                            finish();
                            break;
                    }
                    break;
                default:
                    // Thrown into the catch below, so an unknown request code ends as a fatal
                    // error state.
                    throw new UIException("Unknown requestCode, " + requestCode);
            }
        } catch (Exception e) {
            TransferState.transferFatalError(LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
        }
    }

    @Override
    protected void rebootApplication() {
        restartApplication();
    }

    /** Starts the application again from its set-up. */
    private void restartApplication() {
        // The isFinishing guard stops a second restart when two triggers, such as a reboot result
        // and a lock-state change, arrive before the first finish completes.
        if (!isFinishing()) {
            finish();
            startActivity(new Intent(this, ServiceListActivity.class));
        }
    }

    @Override
    protected void destroyProc() {
        super.destroyProc();
        // The launcher is the root: once it goes, the other screens may not start.
        AppData.getInstance().applicationDisabled = true;
        // Views are torn down before the control library, and any exception from these steps is
        // swallowed.
        try {
            if (_viewLayer.dialogView != null) {
                _viewLayer.dialogView.onActivityDestroy();
            }
            if (_viewLayer.windowView != null) {
                _viewLayer.windowView.onActivityDestroy();
            }
            ControlFunctionLibrary.getInstance().deinitialize();
        } catch (Exception e) {
        }
    }

    private void startMain(int commandId) {
        Intent intent = new Intent(this, ServiceMainActivity.class);
        // The command id is passed under EXTRA_COMMANDID for the main screen to read.
        intent.putExtra(EXTRA_COMMANDID, commandId);
        startActivityForResult(intent, REQUEST_CODE_MAIN);
    }

    @Override
    public int getClassCode() {
        return 80;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * Start-up screen states.
     */
    protected class ServiceListTransferStateListener extends AbstractTransferStateCommon {

        @Override
        public void onTransferState(int id, TransferStateData data, TransferSenderInfo info) {
            ServiceListActivity activity = ServiceListActivity.this;
            try {
                switch (id) {
                    // Progress states replace the window and clear any dialog, so the new view is
                    // the only one active.
                    case MfmStateId.COMMANDID_TRANS_LOGSEND: // エラーレポート送信
                        _viewLayer.windowView = new ServiceListLogSendInProgressView(activity);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;
                    case MfmStateId.COMMANDID_TRANS_VERSIONUP_CHECK: // バージョンアップ確認
                        _viewLayer.windowView = new VersionUpCheckView(activity);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;
                    case MfmStateId.COMMANDID_TRANS_VERSIONUP: // バージョンアップ確認ダイアログ
                        // Shown over the current window, which is kept. The data must be a
                        // MfmTransferData_VersionUpInfo; otherwise the cast fails and the catch
                        // below sends a fatal error.
                        _viewLayer.dialogView = new VersionUpConfirmationView(activity,
                                ((MfmTransferData_VersionUpInfo) data).isForce);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;
                    case MfmStateId.COMMANDID_START_MARKET_APP: // マーケット起動
                        // Opens the store page for this package, then closes the launcher.
                        new AppLauncher(_appContext, AppLauncher.ANDROID_MARKET_APP,
                                "market://details?id=" + getPackageName()).startApplication();
                        finish();
                        break;
                    case MfmStateId.COMMANDID_TRANS_VERSIONUP_NETWORK_ERROR: // バージョン確認の通信エラー
                        showDialog(new NetworkAccesErrorView(activity));
                        break;
                    case MfmStateId.COMMANDID_SHOW_TUTORIAL: // チュートリアル
                        // The tutorial runs only while the saved flag is true; otherwise the list
                        // build starts directly with both flags false.
                        if (ServicePreference.getInstance().loadTutorial(activity)) {
                            startActivityForResult(new Intent(activity, TutorialActivity.class), REQUEST_CODE_TUTORIAL);
                        } else {
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(false, false));
                        }
                        break;
                    case MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS: // サービスリスト作成中
                        MfmTransferData_CreateServiceList create = (MfmTransferData_CreateServiceList) data;
                        _viewLayer.windowView = new ServiceListCreateInProgressView(activity,
                                create.updateJudgement, create.noifyUicc);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;
                    case MfmStateId.COMMANDID_TRANS_SETUP: // サービスリスト更新確認
                        _viewLayer.dialogView = new ServiceListSetupView(activity);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;
                    case MfmStateId.COMMANDID_TRANS_SERVICELIST: // メイン画面
                        // Started from a notice's notification: its detail opens once (command 100).
                        startMain(getIntent().hasExtra(NotificationController.EXTRA_NOTICE_ID) ? MfmStateId.COMMANDID_TRANCE_DIRECT_NOTICEDETAIL : MfmStateId.COMMANDID_TRANS_SERVICELIST);
                        // Removing the extra means a later return to this state opens the plain
                        // service list.
                        getIntent().removeExtra(NotificationController.EXTRA_NOTICE_ID);
                        break;
                    case MfmStateId.COMMANDID_TRANS_UPDATECANCEL: // サービス停止
                        startMain(MfmStateId.COMMANDID_TRANS_CONT_UPDATECANCEL);
                        break;
                    case MfmStateId.COMMANDID_TRANS_CONT_DATABROKEN: // データ破損
                        startMain(MfmStateId.COMMANDID_TRANS_CONT_DATABROKEN);
                        break;
                    case MfmStateId.COMMANDID_TRANS_CONDITIONALERROR: // 条件付き完了
                        Msg1Btn1DialogView condDlg = new Msg1Btn1DialogView(activity, "CondMsg");
                        MfmDialogView.DisplayInfo condInfo = new MfmDialogView.DisplayInfo();
                        condInfo.titleIconId = R.drawable.dlg_icon_alert;
                        condInfo.titleMsgId = R.string.cond_title;
                        // Patterns 1 to 7 map to array slots 0 to 6, so pattern 3 selects
                        // cond_msg_3. Any other pattern throws and becomes a fatal error through
                        // the catch.
                        condInfo.message1Id = COND_MSG_IDS[((MfmTransferData_CondMsgPattern) data).pattern - 1];
                        condInfo.button1Id = R.string.cond_button;
                        condDlg.setDisplayInfo(condInfo);
                        // The single button sends the service-list state, so the main screen
                        // starts after the message is dismissed.
                        condDlg.setButton1ClickAction(condDlg.new TransferStateAction(MfmStateId.COMMANDID_TRANS_SERVICELIST));
                        showDialog(condDlg);
                        break;
                    case MfmStateId.COMMANDID_TRANS_INCONSISTENT: // 設定不整合
                        showDialog(new ServiceListSettingInconsistentView(activity));
                        break;
                    case MfmStateId.COMMANDID_TRANS_FELICAINUSE: // FeliCa使用中
                        showDialog(ViewFactory.createFeliCaInUseView(activity, 1000));
                        break;
                    case MfmStateId.COMMANDID_TRANS_FELICALOCKED: // FeliCaロック
                        showDialog(ViewFactory.createFeliCaLockedView(activity, 1000));
                        break;
                    case MfmStateId.COMMANDID_TRANS_DATABROKEN: // データ破損ダイアログ
                        showDialog(ViewFactory.createDataBrokenView(activity, MfmStateId.COMMANDID_TRANS_CONT_DATABROKEN));
                        break;
                    case MfmStateId.COMMANDID_TRANS_MEMFULL_SAVEFAILED: // 保存失敗
                        showDialog(new ServiceListMemFullView_failedSavePreference(activity));
                        break;
                    case MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR: // DBアクセスエラー
                        showDialog(ViewFactory.createDBAccessErrorDialog(activity));
                        break;
                    case MfmStateId.COMMANDID_START_SETTINGAPP: // 設定アプリ起動
                        try {
                            new AppLauncherForResult(_appContext, AppLauncherForResult.FELICA_SET_APP,
                                    REQUEST_CODE_SETTINGAPP).startApplication();
                        } catch (Exception e) {
                            // 起動できない場合はそのままサービスリストを作成する
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_CREATEINPROGRESS, new MfmTransferData_CreateServiceList(false, false));
                        }
                        break;
                    case MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT:
                        // These three accept a missing data object and then pass null error
                        // details to their dialogs.
                        showDialog(new FeliCaSignatureFailedView(activity, data == null ? null : data.errorId));
                        break;
                    case MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT:
                        showDialog(new FeliCaTimeoutView(activity, data == null ? null : data.errorId));
                        break;
                    case MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR:
                        showDialog(new FeliCaOtherErrorView(activity, data == null ? null : data.errorId,
                                data == null ? null : data.felicaErrInfo));
                        break;
                    case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED: // ロック状態変化
                        // Restarts only while the screen is in front. Otherwise nothing happens
                        // here, and LockStatusReceiver's flag stays set until the next onCreate
                        // clears it.
                        if (isForeground) {
                            rebootApplication();
                        }
                        break;
                    // Both ids simply close the launcher.
                    case 1000:
                    case 1001:
                        finish();
                        break;
                    default:
                        // An existing fatal dialog is kept, so the first error stays on screen. A
                        // new error id is logged only when the sender gave no data.
                        if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                            String errId = data == null
                                    ? AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, activity, new UIException("id=" + id))
                                    : data.errorId;
                            showDialog(new FatalErrorMainView(activity, errId));
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling a state, including a failed cast of data, is logged
                // and re-sent as a fatal error.
                String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, activity, e);
                TransferState.transferFatalError(errId);
            }
        }

        /** A dialog over a plain background. */
        private void showDialog(com.pelsaria.cmnview.BaseDialogView dialog) {
            // Each dialog gets a new plain background, replacing whatever progress view was
            // showing.
            _viewLayer.windowView = new BackgroundView(ServiceListActivity.this);
            _viewLayer.dialogView = dialog;
            _viewLayer.activeView = dialog;
        }

        /**
         * Hooks for AbstractTransferStateCommon: the fatal-screen test, the shared view layer and
         * the base activity's alive flag.
         */
        @Override
        protected boolean isFatalErrorScreen(BaseView activeView) {
            return activeView instanceof FatalErrorMainView;
        }

        @Override
        protected ViewLayer getViewLayer() {
            return _viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            return isAlive;
        }
    }
}
