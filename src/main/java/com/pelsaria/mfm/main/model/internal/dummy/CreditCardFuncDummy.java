/*
 * Implements CreditCardFunc by answering each orderInfoList call on a new thread after a
 * three-second wait, with either a fixed list of five CreditCardInfo entries or one of three
 * failure types chosen by _errorResult. Every entry shares one anonymous DatabaseExpert, which
 * reads a single asset icon through the static _context, and one empty GpasExpert subclass that
 * enableWireless calls. _db and _gpas are declared above the list, so they are already set when
 * its entries are built. The constructor must run before any icon is read.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.CreditCardFunc;
import com.pelsaria.mfm.main.model.info.CreditCardInfo;
import com.pelsaria.mfm.main.model.info.LinkageWeb;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseException;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseExpert;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpert;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * クレジットカード情報取得機能のCreditCardFuncダミー。
 */
public class CreditCardFuncDummy implements CreditCardFunc {

    /** アクセスエラー有無 */
    public static final boolean ACCESS_ERROR = false;

    /**
     * クレジットカード情報の上限件数。
     */
    public static final int MAX_CREDITCARD_LIST_CNT = 5;

    /** オーダークラスから本クラスを呼ぶ為のコンテキスト */
    private static Context _context = null;

    /** ダミー応答までの待ち時間(ミリ秒) */
	public static final int SLEEP_TIME = 3000;

    /**
     * コンストラクタ。
     */
    public CreditCardFuncDummy(final Context context) {
		// _context is static, so all instances share it, and the Context from the most recently
		// constructed instance is the one getIcon reads through.
		_context = context;
    }

    private enum ERROR_RESULT_TYPE {
        /** 成功 */
        SUCCESS,
        /** ゲートウェイアクセスエラー */
        GPAS_ACCESS_ERROR,
        /** データベースアクセスエラー */
        DB_ACCESS_ERROR,
        /** その他のエラー */
        OTHER_ERROR;
    }

    private CreditCardFunc.CreditCardInfoListener _listener = null;

    /**
     * エラー種類設定。
     */
    private ERROR_RESULT_TYPE _errorResult = ERROR_RESULT_TYPE.SUCCESS;
    
	/*************************************************************************************************************************************
	 * アセットの固定アイコンを返すデータベースアクセスのダミー
	 */
	private DatabaseExpert _db = new DatabaseExpert(null) {
		/**
		 * アイコン png画像の取得。
		 * 
		 * @param serviceId サービスID
		 * @return 画像データ。
		 * @throws DatabaseException データベースアクセスの失敗
		 */
		@Override
		public byte[] getIcon(final String serviceId) throws DatabaseException {
			// The same asset path is opened whatever serviceId is passed; any failure while
			// opening or reading is caught and leaves blob null, so callers get null rather than
			// an exception.
			byte[] blob = null;

			try (InputStream is = _context
						.getResources()
						.getAssets()
						.open( "service_icon/" + "U0000000" + ".png")) {

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Copies the stream in chunks of up to 1024 bytes until read returns -1; a
				// 2500-byte file could arrive as 1024, 1024 and 452.
				while (true) {
					int len = is.read(buf);
					if (len < 0) {
						break;
					}
					os.write(buf, 0, len);
				}
				blob = os.toByteArray();
			} catch (Exception exception) {
			}

			return blob;
		}
	};

	/*************************************************************************************************************************************
	 * ゲートウェイアクセスのダミー
	 */
	private GpasExpert _gpas = new GpasExpert() {
	};

    /**
     * クレジットカード・サービス情報リスト。
     */
    List<CreditCardInfo> _creditCardInfoList = Arrays.asList(
            new CreditCardInfo("UV000001", "00000001", "クレジットカードサービス１", "クレジットカードサービス提供者１",
        			new LinkageWeb("http://id-credit.com/index.html"), "0000000000000001", true, _db, _gpas),
            new CreditCardInfo("UV000002", "00000001", "クレジットカードサービス２", "クレジットカードサービス提供者２",
        			new LinkageWeb("http://id-credit.com/index.html"), "0000000000000002", false, _db, _gpas),
            new CreditCardInfo("UV000003", "00000001", "クレジットカードサービス３", "クレジットカードサービス提供者３",
        			new LinkageWeb("http://id-credit.com/index.html"), "0000000000000003", false, _db, _gpas),
            new CreditCardInfo("UV000004", "00000001", "クレジットカードサービス４", "クレジットカードサービス提供者４",
        			new LinkageWeb("http://id-credit.com/index.html"), "0000000000000004", false, _db, _gpas),
            new CreditCardInfo("UV000005", "00000001", "クレジットカードサービス５", "クレジットカードサービス提供者５",
        			new LinkageWeb("http://id-credit.com/index.html"), "0000000000000005", false, _db, _gpas)
            );

	/*************************************************************************************************************************************
	 * Credit Card情報を取得する。
	 * 
	 * @param listener 本リスナーがコールバックされる。
	 */
	@Override
    public void orderInfoList(@NonNull final CreditCardInfoListener listener) {
		// Each call starts its own thread, and that thread's callback uses the captured listener
		// parameter, so two overlapping calls each receive their own result.
		_listener = listener;

        // 待ち時間の後、設定されたエラー種類に応じて成功または失敗を通知する
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// The callback fires on this background thread after 3000 ms, not on the caller's
				// thread, so a listener that touches UI must switch threads itself.
				SystemClock.sleep(SLEEP_TIME);
		        // _errorResult starts at SUCCESS, which falls to the default branch; each other
		        // value maps to the ModelErrorInfo.Type of the same name.
		        switch (_errorResult){
					case GPAS_ACCESS_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.GPAS_ACCESS_ERROR) );
						break;
					case DB_ACCESS_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.DB_ACCESS_ERROR) );
						break;
					case OTHER_ERROR:
						listener.onFailure( new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_ERROR) );
						break;
					default:
						// subList(0, 5) on the five-element list is a view of all its entries; a
						// limit above the list size would make subList throw
						// IndexOutOfBoundsException on this thread.
						listener.onSuccess( _creditCardInfoList.subList(0, MAX_CREDITCARD_LIST_CNT) );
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
