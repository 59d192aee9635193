/*
 * Common base for the app's screens: each lifecycle callback records a stamp with AnalysisManager,
 * calls the framework, then updates the isAlive and isForeground flags. isAlive lets the subclass
 * hook destroyProc run once, from whichever comes first: a finishing onPause, onDestroy, or the
 * main-thread message that finish posts. On resume, a received lock status, or a locale that
 * differs from the one in AppData, ends the screen with RESULT_CODE_REBOOT_APPLICATION. It also
 * reads command IDs from intents and reports fixed class and function codes.
 */
package com.pelsaria.mfm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.AppData;

import java.util.Locale;

/*
 * 画面共通基底クラス
 */
public class BaseActivity extends AppCompatActivity implements FunctionCodeInterface {

    /**
     * getIntExtra returns the default when this extra is missing or not an int, and getCommandId
     * rejects that case.
     */
    public static final String EXTRA_COMMANDID = "EXTRA_COMMANDID";

    public static final int RESULT_CODE_ACTIVITY_NOERROR = 1;  //  何も起こっていない
    public static final int RESULT_CODE_ACTIVITY_FELICA_LOCKED = 30;  // FeliCaロック発生
    public static final int RESULT_CODE_APP_FINISH = 50; // MFMのアプリ（全体）を終了します
    public static final int RESULT_CODE_REBOOT_APPLICATION = 99; // アプリケーション再起動

    /**
     * 状態管理変数.activity処理を行っているか?
     */
    protected boolean isAlive = false;

    /**
     * 状態管理変数.フォアグラウンドか?
     */
    protected boolean isForeground = false;

    /**
     * 処理中に変更した言語設定
     */
    protected Locale changedLocale = null;

    /**
     * 状態管理変数.アプリケーションが停止状態か
     */
    protected boolean isIllegalState;

    /**
     * Activityが生成された直後の処理.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AnalysisManager.stampCreate(this);

        super.onCreate(savedInstanceState);
        isAlive = true;
    }

    /**
     * Activity再開時の処理.
     */
    @Override
    protected void onResume() {

        AnalysisManager.stampResume(this);

        super.onResume();
        isForeground = true;

        // 制限状態チェック
        checkLockStatus();

        // 言語チェッキング
        changedLocale = getResources().getConfiguration().locale;
        // The locale is re-read from resources on every resume, so a change made in the
        // background, which onConfigurationChanged only stored, is checked here.
        checkChangedLocale();
    }

    /**
     * ポーズ処理 (フォアグラウンド状態を落とし、終了中であれば後始末を行う)
     */
    @Override
    protected void onPause() {

        AnalysisManager.stampPause(this);

        super.onPause();
        // destroyProc runs from here only when the activity is finishing, not on a plain pause.
        boolean isFinish = isFinishing();
        try {
            isForeground = false;
            if (isAlive && isFinish) {
                isAlive = false;
                destroyProc();
            }
        } catch (Exception t) {
        }
    }

    /**
     * Activity破棄時の処理.
     */
    @Override
    protected void onDestroy() {

        AnalysisManager.stampDestroy(this);

        super.onDestroy();
        try {
            // Covers the case where neither a finishing onPause nor the finish message ran
            // destroyProc; exceptions from it are swallowed on every path.
            if (isAlive) {
                isAlive = false;
                destroyProc();
            }
        } catch (Exception t) {
        }
    }

    @Override
    protected void onStart() {
        // 行動解析処理
        AnalysisManager.stampStart(this);

        super.onStart();

    }

    @Override
    protected void onRestart() {

        // 行動解析処理
        AnalysisManager.stampRestart(this);

        // Clearing the AppData disabled flag stops later checkIllegalState calls from setting
        // isIllegalState, but a flag already set stays set, since nothing here resets it.
        super.onRestart();

        // アプリケーション停止状態を解除
        AppData.getInstance().applicationDisabled = false;
    }

    @Override
    protected void onStop() {

        // 行動解析処理
        AnalysisManager.stampStop(this);

        super.onStop();
    }


    /**
     * 他のアクティビティを起動する.
     *
     * @param intent      画面遷移intent
     * @param requestCode リクエストコード
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 他のアクティビティの終了通知に対する処理.
     *
     * @param requestCode リクエストコード
     * @param resultCode  リザルトコード
     * @param data        データ
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onConfigurationChanged処理
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 変更後のロケールを保持し、フォアグラウンドであれば確認する
        changedLocale = newConfig.locale;
        // In the background only the new locale is stored; onResume replaces it with the
        // resources' locale and runs the check.
        if (isForeground) {
            checkChangedLocale();
        }
    }

    /**
     * ロケールが変更されていればアプリケーションを再起動する
     */
    protected void checkChangedLocale() {
        Locale current = AppData.getInstance().locale;
        // Both locales must be non-null and unequal: AppData holding ja_JP against a new
        // configuration of en_US restarts, while a null AppData locale never does.
        if (current != null && changedLocale != null && !current.equals(changedLocale)) {
            rebootApplication(); // 言語切り替え通知
        }
    }


    /**
     * アプリケーションのステート監視処理 。
     * アプリケーションが停止状態の場合、isIllegalStateを立てる。
     */
    protected void checkIllegalState() {
        if (AppData.getInstance().applicationDisabled) {
            // 処理停止
            isIllegalState = true;
        }
    }

    /**
     * 本当に制限状態か確認するメソッド
     */
    protected void checkLockStatus() {
        // FeliCa制限確認
        if (LockStatusReceiver.isReceived()) {
            rebootApplication();
        }
    }

    /**
     * Application全体の再起動を通知するメソッド
     */
    protected void rebootApplication() {
        // The isFinishing guard turns repeat calls into no-ops, so a lock and a locale change in
        // the same onResume set the result and finish only once.
        if (!isFinishing()) {
            setResult(RESULT_CODE_REBOOT_APPLICATION);
            finish();
        }
    }

    /**
     * 終了処理
     */
    protected void destroyProc() {

    }

    /**
     * インテントからコマンドIDを取得する。
     */
    protected int getCommandId(Intent intent) {

        if (intent == null) {
            throw new IllegalArgumentException("intent is null.");
        }

        // Integer.MIN_VALUE is the absence marker, so an intent really carrying it is rejected
        // too; an extra of 21 returns 21.
        int id = intent.getIntExtra(EXTRA_COMMANDID, Integer.MIN_VALUE);
        if (id == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Invalid parameter.");
        }
        return id;
    }

    /**
     * 画面の終了処理を行う。<br>
     */
    @Override
    public void finish() {
        super.finish();
        try {
            // このActivityの後処理は、メインスレッドのメッセージで行う
            Handler h = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        // Shares the isAlive guard with onPause and onDestroy, so only the first
                        // of the three runs destroyProc.
                        if (isAlive) {
                            isAlive = false;
                            destroyProc();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Putting the message at the front of the main looper's queue runs the cleanup on the
            // main thread soon after finish, even when finish is called from another thread; if
            // posting fails, onPause or onDestroy still does it.
            h.sendMessageAtFrontOfQueue(h.obtainMessage());
        } catch (Exception e) {
        }
    }


    ////////////////////////////////////////////////////////////////////
    // FunctionCodeInterfaceの実装メソッド
    ////////////////////////////////////////////////////////////////////

    /**
     * 実装クラスのクラスコードを取得する。
     *
     * @return クラスコード
     */
    @Override
    public int getClassCode() {
        // Subclasses that do not override these report class code 58 and function code 0x0010.
        return 58;
    }

    /**
     * 実装クラスのファンクションコードを取得する。
     *
     * @return ファンクションコード
     */
    @Override
    public int getFunctionCode() {
        // ファンクションコードは0x0010
        return 0x0010;
    }
}
