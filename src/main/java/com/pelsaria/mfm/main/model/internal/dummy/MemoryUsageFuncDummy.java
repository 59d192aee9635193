/*
 * Implements MemoryUsageFunc by reporting, on a new thread after a three-second wait, either a
 * fixed two-entry list of MemoryUsageInfo or one of six failure types chosen by _errorResult.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.MemoryUsageFunc;
import com.pelsaria.mfm.main.model.info.MemoryUsageInfo;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;

import java.util.Arrays;
import java.util.List;

/**
 * メモリ使用量・情報取得機能のMemoryUsageFuncダミー。
 */
public class MemoryUsageFuncDummy implements MemoryUsageFunc {

    /**
     * メモリ使用量の上限本数。
     * 例 2個のエリア。
     */
    public static final int MAX_MEMORYUSAGE_LIST_CNT = 2;

    /**
     * オーダークラスから本クラスを呼ぶ為のコンテキスト
     */
    private static Context _context = null;

    /** ダミー応答までの待ち時間(ミリ秒) */
	public static final int SLEEP_TIME = 3000;

    /**
     * コンストラクタ。
     */
    public MemoryUsageFuncDummy(final Context context) {
        // The field is static, so all instances share it and each construction replaces it.
        _context = context;
    }

    /**
     * エラー種類
     */
    private enum ERROR_RESULT_TYPE {
		/** 成功 */
		SUCCESS,
		/** FeliCaタイムアウトエラー */
		TIME_OUT_ERROR,
		/** 他アプリからの使用 */
		USED_BY_OTHER_APP,
		/** 端末検査モード */
		PERM_INSPECT,
		/** モバイルフェリカ固有処理中エラー */
		MFC_OTHER_ERROR,
		/** その他のエラー */
		OTHER_ERROR,
		/** FeliCaロックエラー */
		LOCKED_FELICA;
    }

    /**
     * エラー結果
     */
	private ERROR_RESULT_TYPE _errorResult = ERROR_RESULT_TYPE.SUCCESS;
    
    /**
     * メモリ使用量・情報リスト。
     */
    private List<MemoryUsageInfo> _memoryUsageInfoList = Arrays.asList(
			new MemoryUsageInfo("FE00", 100,  50),
			new MemoryUsageInfo("0003", 200, 100)
            );

    /**
     * メモリ使用量・情報を取得する。
     *
     * @param listener 本リスナーがコールバックされる。
     */
    @Override
	public void orderInfoList(@NonNull final MemoryUsageListener listener) {
    	// 待ち時間の後、設定されたエラー種類に応じて成功または失敗を通知する
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// The callback runs on this background thread after SLEEP_TIME milliseconds, not
				// on the caller's thread.
				SystemClock.sleep(SLEEP_TIME);
		        // _errorResult starts at SUCCESS, which reaches the default branch; TIME_OUT_ERROR
		        // maps to FELICA_TIMEOUT_ERROR, and each other failure constant maps to the Type
		        // of the same name.
		        switch (_errorResult){
					case TIME_OUT_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.FELICA_TIMEOUT_ERROR) );
						break;
					case USED_BY_OTHER_APP:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.USED_BY_OTHER_APP) );
						break;
					case PERM_INSPECT:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.PERM_INSPECT) );
						break;
					case MFC_OTHER_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.MFC_OTHER_ERROR) );
						break;
					case OTHER_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_ERROR) );
						break;
					case LOCKED_FELICA:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.LOCKED_FELICA) );
						break;
					default:
						// subList(0, 2) covers both entries; a limit above the list's size of two
						// would throw IndexOutOfBoundsException on this thread.
						listener.onSuccess( _memoryUsageInfoList.subList(0, MAX_MEMORYUSAGE_LIST_CNT) );
						break;
				}
			}

		}).start();

	}

    /** 本機能をキャンセルする。 */
    @Override
    public void cancel(){

    }

}
