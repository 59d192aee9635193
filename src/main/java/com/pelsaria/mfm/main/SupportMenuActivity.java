/*
 * Shows the support menu and carries out its options. onCreate registers
 * SupportMenuTransferStateListener and requests the main menu state. Each later state code does
 * one of three things: it swaps ViewLayer views (menu, version info, initialization dialogs),
 * opens a disclaimer or help screen through ViewUtil, or launches TutorialActivity for a result.
 * The listener is registered again on restart and when the tutorial returns, because registration
 * goes through a static TransferState setter. destroyProc notifies the active view and marks the
 * notice as accepted through NoticeManager.
 */
package com.pelsaria.mfm.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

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
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.SupportMenuAppVersionInfoView;
import com.pelsaria.mfm.view.SupportMenuEndInitializationView;
import com.pelsaria.mfm.view.SupportMenuMainView;
import com.pelsaria.mfm.view.SupportMenuStartInitializationView;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmnotice.NoticeManager;

//サポートメニュー Activity クラス
public class SupportMenuActivity extends BaseActivity implements FunctionCodeInterface {

    // チュートリアル起動時に使用する requestCode
    private static final int REQUEST_CODE_TUTORIAL = 1000;

    // startActivityForResultを呼んだか否かの状態保持変数
    private boolean _isStartActivityForResult = false;

    // ステートビュー
    private ViewLayer _viewLayer = null;

    // プロセス生成時コールバック
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any setup exception is logged, and its error ID goes to
        // TransferState.transferFatalError.
        try {
            // BaseActivityのonCreateを呼び出す
            super.onCreate(savedInstanceState);

            // 状態チェック
            checkIllegalState();
            // An early finish leaves _viewLayer null, which destroyProc checks before using it.
            if (isIllegalState) {
                finish();
                return;
            }

            // ウィンドーの背景をセット
            new BackgroundView(this);

            // タイトル名をセット
            setTitle(R.string.act_title_004);

            // ActionBarの設定
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // ステートビュー初期化
            _viewLayer = new ViewLayer();

            // TransferState.TransferStateListenerの設定
            TransferState.setTransferStateListener(new SupportMenuTransferStateListener());

            // サポートメニュー画面へ遷移
            TransferState.transferState(MfmStateId.COMMANDID_TRANS_SUPPORT_MAIN);

        } catch (Exception e) {
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errorId);
        }
    }

    //アプリバーのオプションメニュクリック時のコールバック
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        switch (item.getItemId()) {

            // The home button finishes only this activity, without setting a result.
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
        // The view is notified and the notice accepted only when onCreate passed the state check
        // and some state has set an active view.
        try {
            // BaseActivityのdestroyProcを呼び出す
            super.destroyProc();

            // 状態チェック
            if (!isIllegalState
                    && _viewLayer != null
                    && _viewLayer.activeView != null) {

                // アクティブビューのonActivityDestroyを呼び出す
                _viewLayer.activeView.onActivityDestroy();

                // 通知を承諾済みとして設定
                MfmAppContext context = ((MfmAppContext)MfmAppData.getInstance().appContext);
                // The app context is cast to MfmAppContext, as NoticeManager.getInstance is given
                // one here. A failure is only logged.
                NoticeManager.getInstance(context).setAccept();
            }

        } catch (Exception e) {
            MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
        }
    }

    // プロセス再開時コールバック
    @Override
    protected void onRestart() {
        // Re-registering first means later state codes reach this activity's listener even if
        // another listener was set while it was stopped.
        try {
            // BaseActivityのonRestartを呼び出す
            super.onRestart();

            // TransferState.TransferStateListenerの設定
            TransferState.setTransferStateListener(new SupportMenuTransferStateListener());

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set by the startActivityForResult override. A result with no pending request
        // is ignored completely, including the super call.
        if (_isStartActivityForResult) {
            // Clearing the flag first means only one result is handled per launch.
            _isStartActivityForResult = false;
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case REQUEST_CODE_TUTORIAL:
                    // TransferState.TransferStateListenerの再設定
                    TransferState.setTransferStateListener(new SupportMenuTransferStateListener());

                    // Only RESULT_CODE_REBOOT_APPLICATION acts. Any other tutorial result just
                    // leaves the menu showing, with the listener registered again.
                    switch (resultCode) {
                        case RESULT_CODE_REBOOT_APPLICATION:
                            // アプリの再起動
                            rebootApplication();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every startActivityForResult call on this activity comes through here, so the flag is
        // raised for any request code, not only the tutorial's.
        super.startActivityForResult(intent, requestCode);
        _isStartActivityForResult = true;
    }

    // 状態チェック
    @Override
    protected void checkIllegalState() {

        // BaseActivityのcheckIllegalStateを呼び出す
        super.checkIllegalState();

        // メインプロセス稼動中でない場合
        if (!MfmAppData.isAliveMain) {
            // Only ever sets the flag, so a value set by the base check is kept.
            isIllegalState = true;
        }
    }

    // 全体機能：クラスコードの取得
    @Override
    public int getClassCode() {
        // Class code 5 with function code 16 identifies this activity through
        // FunctionCodeInterface.
        return 5;
    }

    // 全体機能：機能コードの取得
    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * Turns state codes into ViewLayer changes or launches. The overrides give
     * AbstractTransferStateCommon the view layer, the fatal-screen test and the alive flag.
     */
    protected class SupportMenuTransferStateListener extends AbstractTransferStateCommon {

        // 画面遷移実行コールバック
        @Override
        public void onTransferState(int stateCode, TransferStateData data, TransferSenderInfo info) {
            try {
                switch (stateCode) {
                    // サポートメニュー画面
                    case MfmStateId.COMMANDID_TRANS_SUPPORT_MAIN:
                        // An existing SupportMenuMainView is reused, so returning to the main
                        // state keeps its view. The dialog is cleared every time.
                        if (!(_viewLayer.windowView instanceof SupportMenuMainView)) {
                            _viewLayer.windowView =
                                    new SupportMenuMainView(SupportMenuActivity.this);
                        }
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    // アプリおよびDBバージョン情報表示画面
                    case MfmStateId.COMMANDID_TRANS_SUPPORT_VERSION:
                        // The version and initialization dialogs replace only the dialog view, so
                        // the menu stays as the window view underneath.
                        _viewLayer.dialogView = new SupportMenuAppVersionInfoView(SupportMenuActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // 開始初期化中ダイアログ
                    case MfmStateId.COMMANDID_TRANS_SUPPORT_INIT:
                        _viewLayer.dialogView = new SupportMenuStartInitializationView(SupportMenuActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // 終了初期化中ダイアログ
                    case MfmStateId.COMMANDID_TRANS_SUPPORT_INITDONE:
                        _viewLayer.dialogView = new SupportMenuEndInitializationView(SupportMenuActivity.this);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    // 共通画面(サービス利用規約)
                    case MfmStateId.COMMANDID_TRANS_SUPPORT_IMM:
                        // The disclaimer and help states leave ViewLayer untouched; the work is
                        // done by ViewUtil with the app context.
                        MfmAppContext appContext = (MfmAppContext) MfmAppData.getInstance().appContext;
                        ViewUtil.showServiceDisclaimer(appContext);
                        break;

                    // 共通画面(残高情報利用規約)
                    case MfmStateId.COMMANDID_START_BALANCE_DISCLAIMER:
                        appContext = (MfmAppContext) MfmAppData.getInstance().appContext;
                        ViewUtil.showBalanceDisclaimer(appContext);
                        break;

                    // 共通画面(アプリ利用規約)
                    case MfmStateId.COMMANDID_START_APPL_DISCLAIMER:
                        appContext = (MfmAppContext) MfmAppData.getInstance().appContext;
                        ViewUtil.showApplDisclaimer(appContext);
                        break;

                    // 遷移先:共通(ヘルプ)
                    case MfmStateId.COMMANDID_START_HELP:
                        appContext = (MfmAppContext) MfmAppData.getInstance().appContext;
                        ViewUtil.showHelp(appContext);
                        break;

                    // 遷移先:チュートリアル
                    case MfmStateId.COMMANDID_SHOW_TUTORIAL:
                        // The result comes back to onActivityResult under REQUEST_CODE_TUTORIAL.
                        Intent tutorialIntent =
                                new Intent(SupportMenuActivity.this.getApplicationContext(), TutorialActivity.class);
                        SupportMenuActivity.this.startActivityForResult(tutorialIntent, REQUEST_CODE_TUTORIAL);
                        break;

                    // アプリ終了
                    case 1000:
                        // Code 1000 finishes with any result set earlier. Code 1001 sets
                        // RESULT_CODE_APP_FINISH first.
                        SupportMenuActivity.this.finish();
                        break;

                    // 結果を設定してアプリ終了
                    case 1001:
                        SupportMenuActivity.this.setResult(RESULT_CODE_APP_FINISH);
                        SupportMenuActivity.this.finish();
                        break;

                    // アプリ強制終了
                    case MfmStateId.COMMANDID_TRANS_BACK_NOERROR:
                        // The result is set before code 1000 is requested, so the finish carries
                        // RESULT_CODE_ACTIVITY_NOERROR.
                        SupportMenuActivity.this.setResult(RESULT_CODE_ACTIVITY_NOERROR);
                        TransferState.transferState(1000);
                        break;

                    // メインアプリ再起動
                    case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED:

                        // The reboot runs only while the activity is in the foreground; otherwise
                        // the code is ignored here.
                        if (SupportMenuActivity.this.isForeground) {
                            // アプリの再起動
                            SupportMenuActivity.this.rebootApplication();
                        }
                        break;

                    // ファタルエラー画面
                    default:
                        // Any code not listed shows FatalErrorMainView unless one is already
                        // shown, and the window view is kept. If data is null or the view fails,
                        // the activity finishes.
                        try {
                            if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                                _viewLayer.dialogView =
                                        new FatalErrorMainView(SupportMenuActivity.this, data.errorId);
                                _viewLayer.activeView = _viewLayer.dialogView;
                            }
                        } catch (Exception e1) {
                            // エラー画面を表示できない場合は終了
                            SupportMenuActivity.this.finish();
                        }
                        break;

                }

            } catch (Exception e) {
                // Exceptions from the other cases are logged and sent back in as a fatal-error
                // transfer.
                String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, SupportMenuActivity.this, e);
                TransferState.transferFatalError(errorId);
            }
        }

        @Override
        protected boolean isFatalErrorScreen(BaseView view) {
            // Only a FatalErrorMainView counts as a fatal error screen.
            boolean retVal = false;
            if (view instanceof FatalErrorMainView) {
                retVal = true;
            }
            return retVal;
        }

        @Override
        protected ViewLayer getViewLayer() {
            // Null if onCreate finished before creating the layer.
            return _viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            // Reports BaseActivity's isAlive flag for this activity.
            return SupportMenuActivity.this.isAlive;
        }
    }
}
