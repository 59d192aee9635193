/*
 * Runs the main service screen: a tabbed MainContentView whose screen changes all go through
 * command ids handled by ServiceMainTransferStateListener. onCreate shows a background view,
 * registers the listener, swaps in MainContentView and then either picks a starting tab or passes
 * the intent's command straight to the listener. Every case in the listener rewrites the shared
 * ViewLayer (window, dialog and active view), starts a sub-screen with a request code, or finishes
 * with a result code. onActivityResult turns sub-screen results back into finish, reboot or stay
 * decisions and registers the listener again, as onRestart does. Resume, orientation and menu
 * callbacks are forwarded to whichever views the ViewLayer holds, and a coach-mark overlay on the
 * decor view is rebuilt when the orientation changes.
 */
package com.pelsaria.mfm.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnview.AbstractTransferStateCommon;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseDialogView;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.cmnview.TransferSenderInfo;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.cmnview.ViewLayer;
import com.pelsaria.mfm.BaseActivity;
import com.pelsaria.mfm.LockStatusReceiver;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_BalanceInfo;
import com.pelsaria.mfm.MfmTransferData_BookmarkInfo;
import com.pelsaria.mfm.MfmTransferData_NoticeID;
import com.pelsaria.mfm.MfmTransferData_ServiceId;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.BookmarkConfirmView;
import com.pelsaria.mfm.view.ContentGroupManager;
import com.pelsaria.mfm.view.FatalErrorBeforeAppInitView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.FeliCaOtherErrorView;
import com.pelsaria.mfm.view.FeliCaSignatureFailedView;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.ViewFactory;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfm.view.content.DataBrokenContent;
import com.pelsaria.mfm.view.content.ServiceCanceledContent;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.launch.AppLauncher;
import com.pelsaria.mfmlib.launch.AppLauncherException;
import com.pelsaria.mfmlib.launch.AppLauncherForResult;

import java.util.List;

/**
 * サービスメイン画面のActivity
 */
public class ServiceMainActivity extends BaseActivity implements FunctionCodeInterface {

    /**
     * LockAppActivity要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2LOCKAPP = 1000;

    /**
     * サービス詳細画面要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2DETAIL = 3000;

    /**
     * メモリー使用状態画面要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2MEMORY = 4000;

    /**
     * サポートメニュー画面要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2SUPPORT = 5000;

    /**
     * クレジットカード一覧画面要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2CCLIST = 6000;

    /**
     * お知らせ詳細画面要求時requestCode
     */
    public static final int REQUEST_CODE_LIST2NOTICEDETAIL = 9000;

    /**
     * LockAppActivity結果:キャンセルあり（ロック未設定）
     */
    public static final int RESULT_CODE_LOCKAPP_CANCELED = 0;

    /**
     * LockAppActivity結果:エラー
     */
    public static final int RESULT_CODE_LOCKAPP_ERROR = 10;

    /**
     * LockAppActivity結果:エラーなし（ロック設定済み）
     */
    public static final int RESULT_CODE_LOCKAPP_NOERROR_LOCKED = 1;

    /**
     * LockAppActivity結果:エラーなし（メインからの呼び出しで、ロック未設定）
     */
    public static final int RESULT_CODE_LOCKAPP_NOERROR_UNLOCKED = 2;
    
    /**
     * サービス一覧画面再生成のresultCode
     */
    public static final int RESULT_CODE_SERVICELIST_RECREATE = 60;

    /**
     * サービス一覧画面（初回）生成のresultCode
     */
    public static final int RESULT_CODE_SERVICELIST_CREATE = 61;

    /**
     * 初期設定画面再生成のresultCode
     */
    public static final int RESULT_CODE_SETUP_RECREATE = 63;

    /**
     * 設定アプリ並行利用での起動 のresultCode
     */
    public static final int RESULT_CODE_START_SETTINGAPP = 62;

    /**
     * アプリケーションコンテキスト
     */
    private MfmAppContext _appContext = null;

    /**
     * 制御関数部ライブラリ
     */
    private ControlFunctionLibrary _cfl = ControlFunctionLibrary.getInstance();

    /**
     * activeViewへの参照をを管理するクラス
     */
    private ViewLayer _viewLayer = new ViewLayer();

    /**
     * コーチマークView
     */
    private View _coachView = null;

    /**
     * コンフィグレーション変化コール向け画面向きキャッシュ
     */
    public int _orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * 起動直前に他アプリを起動中か待ち受け状態か判断するフラグです。
     */
    private boolean _isStartActivityForResult = false;

    /**
     * onCreate clears this manager and calls the service-list, bookmark and balance getters before
     * the first tab switch. The tab, view-type and notice cases in the listener fetch their groups
     * through the same getters.
     */
    private ContentGroupManager contentFactory = new ContentGroupManager();

    /**
     * Used only when the first block of onCreate fails, before the listener is registered. It puts
     * a fatal-error dialog over a plain background and makes the dialog the active view. The id
     * comes from LogMgr.getErrIdentifierCode.
     */
    private void showFatalErrorView(String id) {
        _viewLayer.windowView = new BackgroundView(this);
        _viewLayer.dialogView = new FatalErrorBeforeAppInitView(this, id);
        _viewLayer.activeView = _viewLayer.dialogView;
    }

    /**
     * Placeholder state shown until MainContentView is built: the background is both window and
     * active view, and no dialog is held.
     */
    private void setBackgroundView() {
        _viewLayer.windowView = new BackgroundView(this);
        _viewLayer.dialogView = null;
        _viewLayer.activeView = _viewLayer.windowView;
    }

    /**
     * The isAliveMain flag and the view teardown are skipped when isIllegalState is set, matching
     * onCreate, which returns in that state before setting the flag. Each view's onActivityDestroy
     * is wrapped on its own, so a failure in the dialog does not stop the window view from being
     * torn down.
     */
    @Override
    protected void destroyProc() {
        super.destroyProc();
        if (!isIllegalState) {
            MfmAppData.isAliveMain = false;
            if (_viewLayer.dialogView != null) {
                try {
                    _viewLayer.dialogView.onActivityDestroy();
                } catch (Exception e) {
                }
            }
            if (_viewLayer.windowView != null) {
                try {
                    _viewLayer.windowView.onActivityDestroy();
                } catch (Exception e) {
                }
            }
        }
    }

    /*
     *  (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Two try blocks split error handling. A failure here is shown directly through
        // showFatalErrorView because no listener exists yet. A failure in the second block goes
        // through TransferState.transferFatalError, which runs after the listener is registered.
        try {
            super.onCreate(savedInstanceState);

            // When checkIllegalState flags the state, nothing else is set up before finish. That
            // is why destroyProc checks the same flag.
            checkIllegalState();
            if (isIllegalState) {
                this.finish();
                return;
            }

            MfmAppData.isAliveMain = true; // 生存フラグを立てる

            // The shared application context is cast to MfmAppContext and records this activity as
            // the active one. Later cases pass the context to launchers and ViewUtil.
            _appContext = (MfmAppContext) AppData.getInstance().appContext;
            _appContext.activeActivity = this;
            setBackgroundView();

            //タイトル設定
            setTitle(R.string.act_title_001);

        } catch (Exception e) {
            showFatalErrorView(LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
            return;
        }

        try {
            // Must come before any TransferState.transferState call below, because those calls are
            // handled by this listener's onTransferState.
            TransferState.setTransferStateListener(new ServiceMainTransferStateListener());

            // オリエンテーションキャッシュ初期設定
            _orientation = getResources().getConfiguration().orientation;

            // Cleared before MainContentView is built, so the getters below start from an empty
            // manager.
            contentFactory.clear();

            // MainContentView replaces the background. Every tab and content case in the listener
            // casts windowView to MainContentView, so they depend on this assignment.
            _viewLayer.windowView = new MainContentView(this);
            _viewLayer.dialogView = null;
            _viewLayer.activeView = _viewLayer.windowView;

            boolean isShowNoticeTab = false;
            // The command id carried by the launching intent chooses between the tab-selection
            // branch and a direct hand-off to the listener.
            int intent_state = getCommandId(getIntent());
            // お知らせ詳細起動以外でお知らせIDが残っていれば、お知らせタブを表示する
            if ((intent_state != MfmStateId.COMMANDID_TRANCE_DIRECT_NOTICEDETAIL) && (MfmAppData.noticeId != null)) {
                // A held notice id is used up once here, so the notice tab opens only on this
                // start. Clearing it also lets onResume notify the window view, which it skips
                // while an id is pending.
                isShowNoticeTab = true;
                MfmAppData.noticeId = null;
            }
            // Only COMMANDID_TRANS_SERVICELIST selects a tab here. Any other id is passed
            // unchanged to the listener: for example, COMMANDID_TRANCE_DIRECT_NOTICEDETAIL opens
            // NoticeDetailActivity with the held notice id.
            switch (intent_state) {
                case MfmStateId.COMMANDID_TRANS_SERVICELIST: // メインビュー表示
                    {
                        //先頭に表示するタブの判定
                        List<ListProviderData.ServiceData> serviceDataList = _cfl.getServiceDataList();
                        // Tab priority, first match wins: coming from the tutorial gives bookmark,
                        // then a pending notice gives notice, then the saved balance preference
                        // gives balance. Otherwise the tab is bookmark when both the service list
                        // and its warnings are empty, and service list when they are not. Example:
                        // no tutorial, no notice, balance preference false, 0 services and 1
                        // warning gives the service list tab; 0 services and 0 warnings gives
                        // bookmark.
                        ErrorList errorList = _cfl.getServiceListWarningInfo();

                        //各コンテンツグループを事前に生成する
                        contentFactory.getServiceListGroup(this);
                        contentFactory.getBookmarkGroup(this);
                        contentFactory.getBalanceGroup(this);

                        if (MfmAppData.fromTutorial) {
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_TAB_BOOKMARK); // ブックマークタブ
                        } else if (isShowNoticeTab) {
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_TAB_NOTICE); // お知らせタブ
                        } else if (ServicePreference.getInstance().loadBalancePriority(this)) {
                            TransferState.transferState(MfmStateId.COMMANDID_TRANS_TAB_BALANCE); // 残高参照タブ
                        } else {
                            if (errorList.isEmpty() && serviceDataList.isEmpty()) {
                                TransferState.transferState(MfmStateId.COMMANDID_TRANS_TAB_BOOKMARK); // ブックマークタブ
                            } else {
                                TransferState.transferState(MfmStateId.COMMANDID_TRANS_TAB_SERVICE_LIST); // サービス一覧タブ
                            }
                        }
                    }
                    break;
                default:
                    TransferState.transferState(intent_state);
                    break;
            }
        } catch (Exception e) {
            // 横断処理：画面遷移エラー
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            // The error is logged first, and its id is then handed to TransferState's fatal-error
            // path, with the listener already registered above.
            TransferState.transferFatalError(errId);
        }
    }

    @Override
    protected void onResume() {
        // callConfigurationChanged compares against the cached _orientation, so a rotation that
        // happened while this screen was behind another one is applied on return. Android delivers
        // onActivityResult before onResume. So when a sub-screen returns while a notice id is
        // held, this activity has already been finished with RESULT_CODE_SETUP_RECREATE, and the
        // window view is not told about the resume.
        try {
            super.onResume();
            if (!isFinishing()) {
                callConfigurationChanged(getResources().getConfiguration());
            }

            //お知らせ表示待ちでない場合のみ画面に復帰を通知する
            if (MfmAppData.noticeId == null) {
                _viewLayer.windowView.onActivityResume();
            }

        } catch (Exception e) { /* do nothing */
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();

            // The listener is registered again each time the activity comes back to the front, so
            // commands sent from here on reach this instance.
            TransferState.setTransferStateListener(new ServiceMainTransferStateListener());

            // Only a dialog that is the active view is refreshed; the window view is left as is.
            if (_viewLayer.activeView instanceof BaseDialogView) {
                if (_viewLayer.dialogView != null) {
                    _viewLayer.dialogView.refreshView();
                }
            }
        } catch (Exception e) {
            // Without an application context the fatal-error path is not tried, and the exception
            // is dropped.
            if (_appContext == null || _appContext.logMgr == null) {
                return;
            }

            TransferState.transferFatalError(LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The flag is set only by this class's startActivityForResult override. A result that
            // arrives while it is false is ignored entirely, including the super call. Clearing
            // the flag first means each start handles at most one result.
            if (_isStartActivityForResult) {
                _isStartActivityForResult = false;
                super.onActivityResult(requestCode, resultCode, data);

                switch (requestCode) {
                    case REQUEST_CODE_LIST2LOCKAPP: //アプリロック画面からの復帰
                        // The lock-screen return matters only while main content is the active
                        // view. The activity finishes with RESULT_CODE_SERVICELIST_CREATE when no
                        // lock status has been received and the result is not CANCELED (0).
                        // Example: result ERROR (10) with nothing received finishes; result 0
                        // keeps the screen.
                        if (_viewLayer.activeView instanceof MainContentView) {
                            // ロック状態の受信がなく、キャンセル以外で戻ってきた場合は終了する
                            if (!LockStatusReceiver.isReceived() && resultCode != RESULT_CODE_LOCKAPP_CANCELED) {
                                setResult(RESULT_CODE_SERVICELIST_CREATE);
                                finish();
                            }
                        }
                        break;

                    case REQUEST_CODE_LIST2DETAIL: //サービス詳細画面からの復帰
                    case REQUEST_CODE_LIST2MEMORY: //メモリー使用状態画面からの復帰
                    case REQUEST_CODE_LIST2SUPPORT: //サポートメニュー画面からの復帰
                    case REQUEST_CODE_LIST2CCLIST: //クレジットカード一覧画面からの復帰
                    case REQUEST_CODE_LIST2NOTICEDETAIL: //お知らせ詳細画面からの復帰
                        // Every sub-screen in this group registers the listener again before its
                        // result is handled.
                        TransferState.setTransferStateListener(new ServiceMainTransferStateListener());

                        // Result mapping: FELICA_LOCKED finishes with SERVICELIST_CREATE,
                        // APP_FINISH is passed up unchanged, and REBOOT restarts the process. Any
                        // other result finishes with SETUP_RECREATE only when a notice id is still
                        // held, and otherwise stays on this screen.
                        if (RESULT_CODE_ACTIVITY_FELICA_LOCKED == resultCode) {
                            setResult(RESULT_CODE_SERVICELIST_CREATE);
                            finish();
                        } else if (RESULT_CODE_APP_FINISH == resultCode) {
                            setResult(RESULT_CODE_APP_FINISH);
                            finish();
                        } else if (RESULT_CODE_REBOOT_APPLICATION == resultCode) {
                            rebootApplication(); //プロセス破棄
                        } else {
                            if (MfmAppData.noticeId != null) {
                                setResult(RESULT_CODE_SETUP_RECREATE);
                                finish();
                            }
                        }
                        break;
                    default:
                        // An unexpected request code is thrown so that the catch below turns it
                        // into a fatal error.
                        throw new UIException("Unknown requestCode, " + requestCode);
                }
            }
        } catch (Exception e) {
            TransferState.transferFatalError(LogMgr.getErrIdentifierCode(getApplicationContext(), this, e));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            if (!isFinishing()) {
                callConfigurationChanged(newConfig);
            }
        } catch (Exception e) { /* do nothing */
        }
    }

    /**
     * Shared by onResume and onConfigurationChanged, and it acts only when the orientation differs
     * from the cache. Example: with PORTRAIT cached, a LANDSCAPE config updates the cache,
     * notifies the dialog and then the window, and rebuilds a shown coach mark. A second LANDSCAPE
     * call does nothing.
     */
    private void callConfigurationChanged(Configuration newConfig) {
        if (_orientation != newConfig.orientation) { // 縦横変化時
            // The cache is updated before the views are notified, so a repeat call made during
            // notification finds no change.
            _orientation = newConfig.orientation; // 新しい向きで変更
            if (_viewLayer.dialogView != null) {
                _viewLayer.dialogView.onConfigurationChanged(newConfig);
            }

            if (_viewLayer.windowView != null) {
                _viewLayer.windowView.onConfigurationChanged(newConfig);
            }

            if (_coachView != null) {
                // The overlay is removed and inflated again so that it is laid out for the new
                // orientation. Each rebuild also records the coach-mark stamp again.
                deleteCoach();
                showCoach();
            }
        }
    }

    /**
     * onCreateOptionsMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false, meaning no menu, while there is no window view or when an exception
        // occurs. Otherwise the window view's answer is returned and the super result is ignored.
        boolean result = false;

        try {
            if (_viewLayer.windowView != null) {
                super.onCreateOptionsMenu(menu);

                result = _viewLayer.windowView.onCreateOptionsMenu(menu);
            }
        } catch (Exception e) {
            // 横断処理：画面遷移エラー
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errId);
        }
        return result;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same rule as onCreateOptionsMenu: false without a window view or on error, otherwise
        // whatever the window view decides.
        boolean result = false;

        try {
            if (_viewLayer.windowView != null) {
                super.onPrepareOptionsMenu(menu);

                result = _viewLayer.windowView.onPrepareOptionsMenu(menu);
            }
        } catch (Exception e) {
            // 横断処理：画面遷移エラー
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errId);
        }
        return result;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        try {
            if (_viewLayer.windowView != null) {
                super.onOptionsItemSelected(item);

                // A shown coach mark is removed before the item is handled, so the overlay does
                // not stay over whatever the item opens.
                deleteCoach();

                result = _viewLayer.windowView.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            // 横断処理：画面遷移エラー
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errId);
        }

        return result;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The flag is set after the launch call. onActivityResult handles a result only while it
        // is set and clears it on entry.
        super.startActivityForResult(intent, requestCode);
        _isStartActivityForResult = true;
    }

    //クレジットカード設定を起動（起動先が取得できない場合はカード一覧画面へ遷移）
    private void startCCListActivity() throws AppLauncherException {
        // The launch target is read from sgMgr value 131. If that read throws SgMgrException,
        // CCListActivity is opened instead with REQUEST_CODE_LIST2CCLIST, and its result is
        // handled in onActivityResult. An AppLauncherException is not caught here; it propagates
        // to the listener's catch and becomes a fatal error.
        try {
            String launchCC = (String) _appContext.sgMgr.getSgValue(131);
            AnalysisManager.stamp(MfmStamp.Event.ACTION_START_CREDIT_CARD_SETTING);
            AppLauncher launcher = new AppLauncher(_appContext, AppLauncher.CREDIT_CARD_RSC_APP, launchCC);
            launcher.startApplication();
        } catch (SgMgrException e) {
            Intent intent = new Intent(getApplicationContext(), CCListActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LIST2CCLIST);
        }
    }

    //コーチマークを表示
    private void showCoach() {
        // The stamp is recorded on every show, including each rebuild after an orientation change.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_8_6);

        // The overlay is added to the decor view so it covers the whole window. Being clickable
        // and focusable keeps touches from reaching the views below, and only a click dismisses
        // it. One already shown goes first.
        deleteCoach();
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
        // Inflated without a parent, so the full-screen layout params given to addView decide its
        // size.
        _coachView = getLayoutInflater().inflate(R.layout.win_coach, null);
        contentView.addView(_coachView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //クリックされないとキャンセル出来ない（タッチイベントを止める）
        _coachView.setClickable(true);
        _coachView.setFocusableInTouchMode(true);
        _coachView.requestFocus();
        // Tapping anywhere on the overlay records the finish stamp and removes it. This is the
        // only user action that dismisses it.
        _coachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_6_FINISH);
                deleteCoach();
            }
        });
    }

    //コーチマークを削除（表示中の場合のみ）
    private void deleteCoach() {
        // Does nothing when no coach mark is shown. A failure while removing the overlay is treated
        // as a fatal error.
        try {
            if (_coachView != null) {

                // Hidden before removal. Nulling the reference turns later calls into no-ops and
                // stops callConfigurationChanged from rebuilding the overlay.
                _coachView.setVisibility(View.GONE);
                ((ViewGroup) getWindow().getDecorView()).removeView(_coachView);
                _coachView = null;
            }
        } catch (Exception e) {
            //横断処理：画面遷移エラー
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            TransferState.transferFatalError(errId);
        }
    }

    /**
     * Fixed codes reported through FunctionCodeInterface, one for the function and one for the
     * class.
     */
    @Override
    public int getFunctionCode() {
        return 16;
    }

    @Override
    public int getClassCode() {
        return 84;
    }

    /**
     * Turns each command id into a screen change. Dialog cases set dialogView and make it active,
     * leaving the window untouched. Tab and content cases call nextContent on the window cast to
     * MainContentView and drop any dialog. The two FeliCa error cases replace the whole window
     * with a BackgroundView. Start cases launch other screens or sites. Any id without a case
     * shows FatalErrorMainView. Any exception is logged and sent back through transferFatalError.
     */
    protected class ServiceMainTransferStateListener extends AbstractTransferStateCommon {

        @Override
        public void onTransferState(int id, TransferStateData data, TransferSenderInfo sndInfo) {
            try {
                switch (id) {

                    // Typical dialog case: the window stays underneath and the dialog becomes
                    // active. COMMANDID_CLOSE_DIALOG, handled below, puts the window back in
                    // front.
                    case MfmStateId.COMMANDID_TRANS_FELICAINUSE: // FeliCa使用中ダイアログ
                        Msg1Btn1DialogView feliCaUseDlg = ViewFactory.createFeliCaInUseView(ServiceMainActivity.this, MfmStateId.COMMANDID_CLOSE_DIALOG);
                        _viewLayer.dialogView = feliCaUseDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_SWITCH_VIEWTYPE: // サービス一覧の表示形式切替
                        // The service-list group switches and saves its display format. Any dialog
                        // is dropped so the window is active again.
                        contentFactory.getServiceListGroup(ServiceMainActivity.this).switchAndSaveViewType();
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_SIGERROR: // 署名不正ダイアログ
                        Msg1Btn1DialogView signDlg = ViewFactory.createSignatureInvalidView(ServiceMainActivity.this);
                        _viewLayer.dialogView = signDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_FELICALOCKED: // FeliCaロック中ダイアログ
                        Msg1Btn1DialogView lockedDlg = ViewFactory.createFeliCaLockedView(ServiceMainActivity.this, MfmStateId.COMMANDID_CLOSE_DIALOG);
                        _viewLayer.dialogView = lockedDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_MANIFEST_INVALID: // マニフェスト不正ダイアログ
                        Msg1Btn1DialogView invalidDlg = ViewFactory.createManifestInvalidView(ServiceMainActivity.this);
                        _viewLayer.dialogView = invalidDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_DATABROKEN: // データ破損ダイアログ
                        // Unlike the FeliCa dialogs, which are given COMMANDID_CLOSE_DIALOG, this
                        // one is given COMMANDID_TRANS_CONT_DATABROKEN, the command that swaps in
                        // DataBrokenContent further down.
                        Msg1Btn1DialogView dataBrokenDlg = ViewFactory.createDataBrokenView(ServiceMainActivity.this, MfmStateId.COMMANDID_TRANS_CONT_DATABROKEN);
                        _viewLayer.dialogView = dataBrokenDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_START_LOCKAPP: // サービスロック処理要求
                        // Started with REQUEST_CODE_LIST2LOCKAPP, so its result is handled in the
                        // lock case of onActivityResult.
                        new AppLauncherForResult(_appContext, AppLauncherForResult.FELICA_LOCK_SET_APP, REQUEST_CODE_LIST2LOCKAPP).startApplication();

                        break;

                    case MfmStateId.COMMANDID_START_SERVICEDETAIL: // サービス詳細画面へ遷移
                        Intent service_intent = new Intent(getApplicationContext(), ServiceDetailActivity.class);
                        // The sender must attach an MfmTransferData_ServiceId. A missing or
                        // mismatched payload throws, and the outer catch turns that into a fatal
                        // error.
                        MfmTransferData_ServiceId sdata = (MfmTransferData_ServiceId) data;
                        service_intent.putExtra(ServiceDetailActivity.DETAIL_SERVICE_ID, sdata.serviceId);
                        service_intent.putExtra(ServiceDetailActivity.DETAIL_SERVICE_VERSION, sdata.serviceVersion);
                        startActivityForResult(service_intent, REQUEST_CODE_LIST2DETAIL);

                        break;

                    case MfmStateId.COMMANDID_START_MEMORYUSAGE: // メモリー使用状態画面へ遷移
                        Intent vi_intent = new Intent(getApplicationContext(), MemoryUsageActivity.class);

                        //画面へ遷移
                        startActivityForResult(vi_intent, REQUEST_CODE_LIST2MEMORY);

                        break;

                    case MfmStateId.COMMANDID_START_SUPPORTMENU: // 共通処理：サポート機能表示リクエスト
                        //サポートメニュー画面へ遷移
                        Intent sv_intent = new Intent(getApplicationContext(), SupportMenuActivity.class);

                        //画面へ遷移
                        startActivityForResult(sv_intent, REQUEST_CODE_LIST2SUPPORT);

                        break;

                    case MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT: // 署名検証失敗
                        // The error id is optional, and null data leaves it null. The window is
                        // replaced by a BackgroundView, so the main content is no longer behind
                        // the dialog.
                        String errorId1 = null;
                        if (data != null) {
                            errorId1 = data.errorId;
                        }
                        _viewLayer.windowView = new BackgroundView(ServiceMainActivity.this);
                        _viewLayer.dialogView = new FeliCaSignatureFailedView(ServiceMainActivity.this, errorId1);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT: // FeliCaタイムアウトダイアログ
                        Msg1Btn1DialogView felicaTimeoutDlg = ViewFactory.createFeliCaTimeoutView(ServiceMainActivity.this);
                        _viewLayer.dialogView = felicaTimeoutDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR: // FeliCaその他エラー
                        String moErrId = null;
                        if (data != null) {
                            moErrId = data.errorId;
                        }
                        // Both the error id and the FeliCa error info fall back to null when no
                        // data is sent.
                        FelicaErrorInfo info = data != null ? data.felicaErrInfo : null;
                        _viewLayer.windowView = new BackgroundView(ServiceMainActivity.this);
                        _viewLayer.dialogView = new FeliCaOtherErrorView(ServiceMainActivity.this, moErrId, info);
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED: // 前面表示中のみ再起動
                        // The process is restarted only while this screen is in the foreground;
                        // otherwise the change is ignored here.
                        if (ServiceMainActivity.this.isForeground) {
                            rebootApplication();
                        }
                        break;

                    // Tab cases pass a group from contentFactory, the same manager onCreate
                    // filled, to nextContent. They rely on the window still being the
                    // MainContentView set in onCreate.
                    case MfmStateId.COMMANDID_TRANS_TAB_SERVICE_LIST: // サービス一覧タブ
                        ((MainContentView) _viewLayer.windowView).nextContent(contentFactory.getServiceListGroup(ServiceMainActivity.this));
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_TAB_BOOKMARK: // ブックマークタブ
                        ((MainContentView) _viewLayer.windowView).nextContent(contentFactory.getBookmarkGroup(ServiceMainActivity.this));
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_TAB_BALANCE:
                        //残高参照のタブの決定
                        ((MainContentView) _viewLayer.windowView).nextContent(contentFactory.getBalanceGroup(ServiceMainActivity.this));
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_START_HELP: // 共通処理：ヘルプ機能表示リクエスト
                        ViewUtil.showHelp(_appContext);
                        break;

                    case MfmStateId.COMMANDID_START_PORTALSITE: // ポータルサイト表示
                        // After the site is opened, the main content view's portal-site status is
                        // turned off; the value-site case below does the same for its own status.
                        ViewUtil.showPortalSite(_appContext);
                        ((MainContentView) _viewLayer.windowView).turnOffPortalSiteStatus();
                        break;

                    case MfmStateId.COMMANDID_START_VALUESITE: // バリューサイト表示
                        ViewUtil.showValueSite(_appContext);
                        ((MainContentView) _viewLayer.windowView).turnOffValueSiteStatus();
                        break;

                    case MfmStateId.COMMANDID_CLOSE_DIALOG: // 共通処理：ユーザーダイアログ消去リクエスト
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;

                        break;

                    case MfmStateId.COMMANDID_START_BOOKMARK: // ブックマークサービス起動
                        // The dialog is dropped first, so the view passed to runBookmarkService is
                        // the window view.
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;

                        MfmTransferData_BookmarkInfo bookmarkData = (MfmTransferData_BookmarkInfo) data;
                        ViewUtil.runBookmarkService(_viewLayer.activeView, bookmarkData.bookmark);

                        break;

                    case MfmStateId.COMMANDID_TRANS_BOOKMARK_CONF: // ブックマークサービス起動確認
                        MfmTransferData_BookmarkInfo bookmarkData2 = (MfmTransferData_BookmarkInfo) data;
                        // The confirmation dialog keeps the bookmark it was sent, and the bookmark
                        // start case above receives it back as data.
                        _viewLayer.dialogView = new BookmarkConfirmView(ServiceMainActivity.this, bookmarkData2.bookmark);
                        _viewLayer.activeView = _viewLayer.dialogView;

                        break;

                    case MfmStateId.COMMANDID_TRANS_BOOKMARK_CONDITIONALERROR: // ブックマーク通信失敗ダイアログ
                        Msg1Btn1DialogView communicationFailedDlg = ViewFactory.createBookmarkCommunicationFailedView(ServiceMainActivity.this);
                        _viewLayer.dialogView = communicationFailedDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_CONT_UPDATECANCEL: // サービス解約済み表示
                        ((MainContentView) _viewLayer.windowView).nextContent(new ServiceCanceledContent(ServiceMainActivity.this));
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;

                        break;

                    case MfmStateId.COMMANDID_TRANS_CONT_DATABROKEN: // データ破損表示
                        DataBrokenContent dataBrokenContent = new DataBrokenContent(ServiceMainActivity.this);
                        ((MainContentView) _viewLayer.windowView).nextContent(dataBrokenContent);
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR: // DBアクセスエラーダイアログ
                        Msg1Btn1DialogView dbAccessDlg = ViewFactory.createDBAccessErrorDialog(ServiceMainActivity.this);
                        _viewLayer.dialogView = dbAccessDlg;
                        _viewLayer.activeView = _viewLayer.dialogView;
                        break;

                    case MfmStateId.COMMANDID_START_BALANCE_DISCLAIMER: // 残高表示の免責事項表示
                        ViewUtil.showBalanceDisclaimer(_appContext);
                        break;

                    case MfmStateId.COMMANDID_START_BALANCE_SERVICE: // 残高サービス起動
                        MfmTransferData_BalanceInfo balanceData = (MfmTransferData_BalanceInfo) data;
                        // Unlike the bookmark start case, any dialog is kept, and the service runs
                        // against whatever view is currently active.
                        ViewUtil.runBalanceService(_viewLayer.activeView, balanceData.balance);
                        break;

                    case MfmStateId.COMMANDID_START_CCLIST: // クレジットカード設定へ遷移
                        // An AppLauncherException thrown from here is caught below and becomes a
                        // fatal error.
                        startCCListActivity();
                        break;

                    case MfmStateId.COMMANDID_TRANS_UICC_INITIALIZE: //メニューからサービス向け設定アプリの起動
                        // Hands control back to the caller through RESULT_CODE_START_SETTINGAPP
                        // instead of opening a screen from here.
                        setResult(RESULT_CODE_START_SETTINGAPP);
                        finish();
                        break;

                    case MfmStateId.COMMANDID_START_MODELCHANGE: // 機種変更案内表示
                        ViewUtil.showModelChange(_appContext);
                        break;

                    case MfmStateId.COMMANDID_TRANS_BOOKMARK_COACHMARK: // コーチマーク表示
                        showCoach();
                        break;

                    // The notice group is built with a reference to the main content view, which
                    // the window must still be.
                    case MfmStateId.COMMANDID_TRANS_TAB_NOTICE: // お知らせタブ
                        ((MainContentView) _viewLayer.windowView).nextContent(contentFactory.getNoticeGroup(ServiceMainActivity.this, (MainContentView) _viewLayer.windowView));
                        _viewLayer.dialogView = null;
                        _viewLayer.activeView = _viewLayer.windowView;
                        break;

                    case MfmStateId.COMMANDID_TRANCE_NOTICEDETAIL: // お知らせ詳細画面へ遷移
                        Intent notice_intent = new Intent(getApplicationContext(), NoticeDetailActivity.class);
                        MfmTransferData_NoticeID nid = (MfmTransferData_NoticeID) data;
                        notice_intent.putExtra(NoticeDetailActivity.DETAIL_NOTICE_ID, nid.notificationID);
                        startActivityForResult(notice_intent, REQUEST_CODE_LIST2NOTICEDETAIL);
                        break;

                    case MfmStateId.COMMANDID_TRANS_UPDATE_NOTICE: // お知らせ一覧の更新
                        // The refresh happens only while the window is a MainContentView;
                        // otherwise the command is ignored.
                        if (_viewLayer.windowView instanceof MainContentView) {
                            contentFactory.getNoticeGroup(ServiceMainActivity.this, (MainContentView) _viewLayer.windowView).refresh();
                        }
                        break;

                    case MfmStateId.COMMANDID_TRANCE_DIRECT_NOTICEDETAIL: // 保持しているお知らせIDで詳細画面へ遷移
                        Intent aIntent = new Intent(getApplicationContext(), NoticeDetailActivity.class);
                        // Opened with the notice id held in MfmAppData, which is not cleared here.
                        // If it is still set when the detail screen returns, onActivityResult
                        // finishes with RESULT_CODE_SETUP_RECREATE.
                        aIntent.putExtra(NoticeDetailActivity.DETAIL_NOTICE_ID, MfmAppData.noticeId);
                        startActivityForResult(aIntent, REQUEST_CODE_LIST2NOTICEDETAIL);
                        break;

                    // Id 1000 finishes without setting a result; id 1001 below sets
                    // RESULT_CODE_APP_FINISH first.
                    case 1000: // 終了
                        finish();
                        break;

                    case 1001: // 結果を設定して終了
                        setResult(RESULT_CODE_APP_FINISH);
                        finish();
                        break;

                    default:
                        try {
                            // A fatal-error view already on screen is kept, so repeated errors do
                            // not replace it. The id comes from data when present; otherwise a
                            // UIException naming the command id is logged. If the view cannot be
                            // built, the activity finishes with RESULT_CODE_APP_FINISH.
                            if (!(_viewLayer.dialogView instanceof FatalErrorMainView)) {
                                String errId;
                                if (data == null) {
                                    errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceMainActivity.this, new UIException("id=" + id));
                                } else {
                                    errId = data.errorId;
                                }
                                _viewLayer.dialogView = new FatalErrorMainView(ServiceMainActivity.this, errId);
                                _viewLayer.activeView = _viewLayer.dialogView;
                            }
                        } catch (Exception e) {
                            // エラー画面が表示できない場合は終了する
                            setResult(RESULT_CODE_APP_FINISH);
                            finish();
                        }
                        break;
                }
            } catch (Exception e) {
                // 横断処理：画面遷移エラー
                String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceMainActivity.this, e);
                TransferState.transferFatalError(errId);
            }
        }

        /**
         * These three overrides give the common base class its view of this activity: whether the
         * active view is the fatal-error screen, the same ViewLayer the cases above rewrite, and
         * the activity's isAlive flag.
         */
        @Override
        protected boolean isFatalErrorScreen(BaseView activeView) {
            return (activeView instanceof FatalErrorMainView);
        }

        @Override
        protected ViewLayer getViewLayer() {
            return ServiceMainActivity.this._viewLayer;
        }

        @Override
        protected boolean isActivityAlive() {
            return ServiceMainActivity.this.isAlive;
        }
    }
}
