/*
 * Runs as a worker thread that finds the database areas registered for one service ID, takes the
 * shared FeliCa lock and reads the used and free block counts for those areas. run validates the
 * service against the area table and the multipurpose identifier table, then starts FeliCa use,
 * waits on the lock listener, and queries the chip. Each outcome is only stored in the notify
 * fields; the finally block releases resources and then hands the result to notifyResult on a
 * separate Notification thread. setCancel may be called from another thread at any time, and run
 * polls that flag between steps through isCancelled.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.chip.MfmFelicaAccess;
import com.pelsaria.mfmctrl.data.AreaBlockCntInfoData;
import com.pelsaria.mfmctrl.data.AreaItem;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;
import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

/*
 * <p>指定サービスのFeliCa側メモリ使用量情報を読み取るスレッドクラス。
 * FeliCaを使用するので排他制御が必要となる処理です。
 */
public class FeliCaSelectedServiceMemoryUsageThread extends ControlThreadAbstract implements Thread.UncaughtExceptionHandler, FunctionCodeInterface {

	// システムコードSASの場合のエリア残量情報
	private static final MemoryUsageInfomation[] MEMORY_USAGE_INFORMATION_SAS = {new MemoryUsageInfomation("FE00", 0, 0, 0)};

	private MfmAppContext _context = null;

	 // 処理対象のサービスID
	private String _serviceId = null;

	/**
	 * Set to null by setCancel and by notifyResult, so the listener receives at most one callback.
	 */
	private MemoryUsageListener _listener = null;

	// スレッド処理を中断するか
	private boolean cancel = false;

	// DBへのアクセスを管理するクラス
	private MfmDatabaseAccess _database = null;

	// FeliCaへのアクセスを管理するクラス
	private MfmFelicaAccess _felica = null;

	// 排他ロック
	private FeliCaAccessListenerImplementation _impl = null;


	// 結果通知保持用変数
	private int notifyCode = 0;							// 結果コード
	/**
	 * A notifyCode of 0 means no result has been recorded yet, and the finally block in run then
	 * posts nothing.
	 */
	private MemoryUsageInfomation[] notifyMemInfo = null;	// 残量一覧
	private int notifyPid = 0;
	private String notifyErrId = null;					// エラーID
	private FelicaErrorInfo notifyFelicaErrInfo = null; // FeliCaエラー情報


	/*
	 * コンストラクタ
	 */
	public FeliCaSelectedServiceMemoryUsageThread(
		MfmAppContext context,
		String serviceId,
		MemoryUsageListener listener
	) {
		// Makes any throwable escaping run reach uncaughtException, which still reports code 5 to
		// the listener.
		setUncaughtExceptionHandler(this);

		_context = context;
		_serviceId = serviceId;
		_listener = listener;
	}

	/*
	 * スレッドの処理を行います。
	 */
	public void run() {
		try {
			// Holds the same monitor as setCancel, so a cancel cannot land between the flag check
			// and the start callback.
			synchronized(this) {
				isCancelled();

				_listener.startingMemoryUsage();
			}

			_database = new MfmDatabaseAccess(_context);

			// areaテーブルから全部取ってくる
			isCancelled();
			List<AreaItem> allAreaList = _database.getAreaItem();

			// 指定されたサービスコードのエリアを取り出す（同一システム制限あり）
			isCancelled();

			// Set when a matching row's system code differs from the first match, which also ends
			// the scan.
			boolean multiSystemCode = false;

			ArrayList<AreaItem> matchedAreaList = new ArrayList<AreaItem>();
			Iterator<AreaItem> areaIterator = allAreaList.iterator();
			while (areaIterator.hasNext()) {
				AreaItem item = areaIterator.next();

				// Example: rows (A, 0003), (A, 0003), (A, FE00) for service A collect the first
				// two areas, then the third sets multiSystemCode and stops the loop.
				if (_serviceId.equals(item.serviceId)) {
					if (matchedAreaList.size() <= 0) {
						matchedAreaList.add(item);
						continue;
					} else {
						AreaItem ai = matchedAreaList.get(0);

						if (ai.systemCode.equals(item.systemCode)) {
							matchedAreaList.add(item);

							continue;
						} else {
							multiSystemCode = true;
							break;
						}
					}
				}

			}

			// 多目的識別子テーブルから多目的用途識別が001のサービス取得
			isCancelled();

			List<MultiPurposeIdentifierItem> mpiiList = _database.getMultiPurposeIdentifierItem();

			// 上記から該当のサービスが存在するか確認
			String mpiiHitSvcId = null;

			Iterator<MultiPurposeIdentifierItem> mpiiIterator = mpiiList.iterator();
			while (mpiiIterator.hasNext()) {
				MultiPurposeIdentifierItem mpii = mpiiIterator.next();

				// Only a row whose kind is KIND_SAS and whose service ID equals the requested one
				// counts as a hit.
				if (MultipurposeIdentificationSearcherFactory.KIND_SAS.equals(mpii.multipurposeServiceKind)
						&& _serviceId.equals(mpii.serviceId)) {
					mpiiHitSvcId = mpii.serviceId;
					break;
				}
			}

			isCancelled();

			// For a SAS service, no area gives 100 with the fixed FE00 entry, and an area under
			// another system code gives 101. An FE00 area falls through to the normal chip read.
			if (mpiiHitSvcId != null) {
				// SAS用
				// FE00/0/0/0 の1件

				if (matchedAreaList.size() == 0) {
					// 該当するエリアが無ければ成功復帰

					setNotificationCompletionMemoryUsage(100, MEMORY_USAGE_INFORMATION_SAS);

					return;
				} else {
					// 該当するエリアが存在しているが、それがSASじゃない場合はパラメータ不正を返す
					AreaItem ai = matchedAreaList.get(0);

					if (!"FE00".equals(ai.systemCode))  {
						setNotificationCompletionMemoryUsage(
								101,
								new MemoryUsageInfomation[0]
						);

						return;
					}
				}
			}

			// 101 is a completion code, so the listener gets an empty array rather than an error
			// callback.
			if (matchedAreaList.size() == 0) {
				// すなわち、サービスコードがDBに登録されていない
				// 101（パラメータ不正）を返す
				setNotificationCompletionMemoryUsage(
						101,
						new MemoryUsageInfomation[0]
				);

				return;
			} else {
				if (multiSystemCode) {
					// 指定したサービスコードが同一システムに無かったらエラー
					setNotificationCompletionMemoryUsage(
						101,
						new MemoryUsageInfomation[0]
					);

					return;
				}
			}

			_impl = new FeliCaAccessListenerImplementation();
			_felica = new MfmFelicaAccess(_context);

			// The lock request starts under the monitor that setCancel uses, so a cancel either
			// throws here or is forwarded to _impl afterwards.
			synchronized(this) {
				isCancelled();
				_felica.felicaUseStart(_impl);
			}

			FeliCaAccessListenerImplementation.Result felicaResult = null;

			try {
				// Blocks until the lock listener reports; an interrupt while waiting is logged and
				// reported as code 5.
				felicaResult = _impl.stop();

			} catch (InterruptedException e) {
				// スレッドの待機にて InterruptedException が発生した場合
				String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);

				setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);

				return;
			}

			if (felicaResult == null) {
				// 結果が無い場合は不正引数の例外としてログ出力する
				Exception ex = new IllegalArgumentException();
				String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, ex);

				setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);

				return;
			}

			isCancelled();

			if (FeliCaAccessListenerImplementation.Code.FINISH != felicaResult.code) {

				String errIdentifierCode = null;

				int result = 5;
				int pid = 0;

				// Maps the lock failure type to a result code: 0 to 1 with the holder's pid, 1 to
				// 2, 3 to 6, 4 to 7, 5 to 8. Any other type gives 5. These values match the codes
				// named in GetBalanceInfoListener.
				switch (felicaResult.errorType) {
					case 0:
						result = 1;
						pid = felicaResult.pId;

						break;

					case 1:	// FeliCa Lock
						result = 2;

						break;

					case 3:
						result = 6;

						errIdentifierCode = felicaResult.errorIdentifierCode;

						break;

					case 4:
						result = 7;

						errIdentifierCode = felicaResult.errorIdentifierCode;

						break;

					case 5:
						result = 8;

						errIdentifierCode = felicaResult.errorIdentifierCode;

						break;

					default:	// その他エラー
						errIdentifierCode = felicaResult.errorIdentifierCode;

						break;
				}

				setNotificationErrorMemoryUsage(result, pid, errIdentifierCode, felicaResult.felicaErrInfo);

				return;
			}

			// M-FC残量条件チェック

			isCancelled();

			String[] areaCodes = new String[matchedAreaList.size()];

			// Every collected area shares this system code, because the scan above stopped at the
			// first mismatch.
			String systemCode = matchedAreaList.get(0).systemCode;

			for (int i = 0; i < matchedAreaList.size(); i++) {
				areaCodes[i] = matchedAreaList.get(i).areaCode;
			}

			AreaBlockCntInfoData block = null;

			try {
				// 残量チェック
				synchronized(this) {
					isCancelled();
					block = _felica.getAreaUseCondInfo(systemCode, areaCodes);
				}

			} catch (FelicaAccessException e) {
				// FeliCa側のエラー
				if ( e.getErrorId() == FelicaAccessException.ID_INVALID_PARAMETER ) {
					// 結果コード101(パラメータ不正)
					setNotificationCompletionMemoryUsage(
						101,
						new MemoryUsageInfomation[0]
					);

					return;
				} else if ( FelicaAccessException.ID_FELICA_TIMEOUT == e.getErrorId() ) {
					setNotificationErrorMemoryUsage(7, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());

					return;
				} else if ( FelicaAccessException.ID_MFC_OTHER_ERROR == e.getErrorId() ) {
					setNotificationErrorMemoryUsage(8, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());

					return;
				} else {
					// その他
					setNotificationErrorMemoryUsage(5, 0, e.getErrIdentifierCode());

					return;
				}
			}

			isCancelled();

			// ここまで来たら残量返す
			MemoryUsageInfomation info = new MemoryUsageInfomation(
					systemCode,
					block.systemNum,
					block.totalUsedBlocks,
					block.totalFreeBlocks
			);

			// The result is always a single entry summing all requested areas of the system.
			setNotificationCompletionMemoryUsage(100, new MemoryUsageInfomation[] {info});

		} catch (DatabaseAccessException e) {
			// DB関連の例外は全部ここ

			// エラーコード
			int result = 5;
			int pid = 0;

			// A database error ID of 0 gives 3 and 1 gives 4; any other ID keeps 5.
			switch (e.getErrorId()) {
				case 0:
					result = 3;

					break;

				case 1:
					result = 4;

					break;
			}

			setNotificationErrorMemoryUsage(result, pid, e.getErrIdentifierCode());

		} catch (java.util.concurrent.CancellationException e) {
			// 中断された場合は結果をセットしない

		} catch (FelicaAccessException e) {
			// 以下はFelicaチップ側から飛んでくる例外

			if ( FelicaAccessException.ID_MFC_OTHER_ERROR == e.getErrorId() ) {
				// Reached for FelicaAccessException thrown outside the guarded area read, such as
				// from felicaUseStart.
				setNotificationErrorMemoryUsage(8, 0, e.getErrIdentifierCode(), e.getFelicaErrInfo());
			} else {
				setNotificationErrorMemoryUsage(5, 0, e.getErrIdentifierCode());
			}

		} finally {
			// Releases the FeliCa lock and the database before the listener runs on the
			// notification thread.
			close();

			try {
				// A cancelled thread throws here and posts nothing; the CancellationException is
				// logged as a warning by the catch below. With no result set, a throwable is on its
				// way to uncaughtException, which posts code 5.
				isCancelled();

				if (notifyCode != 0) {
					Notification.startThread(_context, new Runnable() {
						public void run() {
							notifyResult();
						}
					});
				}

			} catch (Exception e2) {
				_context.logMgr.out(LogMgr.CatExp.WAR, this, e2);
			}
		}
	}

	/*
	 * DB他、使用したオブジェクトを破棄します。
	 */
	private void close(){
		// Runs first so the FeliCa lock is released even when closing the database fails.
		stopFelica();

		if(_database != null){
			_database.close();
			_database = null;
		}
	}

	/*
	 * スレッドは処理の段階で、処理を停止するかしないか判断する
	 */
	private void isCancelled()
		throws CancellationException {
		if (cancel) {
			throw new CancellationException();
		}
	}

	/*
	 * 正常処理の結果コードをセットします。
	 * ここでメンバ変数へセットし、並列処理後に結果を通知します。
	 */
	private void setNotificationCompletionMemoryUsage(int result, MemoryUsageInfomation[] memInfo) {
		// Records the result only; a later call overwrites it, so the last set before the finally
		// block is what gets posted.
		notifyCode = result;
		notifyMemInfo = memInfo;
	}

	/*
	 * 異常処理の結果コードをセットします。
	 * ここではメンバ変数へ保持するだけの処理を行い、並列処理後に結果を通知します。
	 */
	private void setNotificationErrorMemoryUsage(int result, int pid, String errIdentifierCode, FelicaErrorInfo felicaErrInfo) {
		notifyCode = result;
		notifyPid = pid;
		notifyErrId = errIdentifierCode;
		notifyFelicaErrInfo = felicaErrInfo;
	}

	private void setNotificationErrorMemoryUsage(int result, int pid, String errIdentifierCode) {
		setNotificationErrorMemoryUsage(result, pid, errIdentifierCode, null);
	}

	/*
	 * 処理を中断するようにします。
	 */
	public synchronized void setCancel() {
		// Dropping the listener here discards a result that is already pending, even one posted
		// after this point.
		cancel = true;
		_listener = null;

		// Forwards the cancel to the lock listener, which run may be blocked on in stop().
		if (_impl != null) {
			_impl.setCancel();
		}
	}

	/*
	 * 排他ロックを解除し、FeliCaへのアクセスを終了します。
	 */
	public synchronized void stopFelica() {
		// Nulling the field makes a second call, from close after setCancel or uncaughtException,
		// do nothing.
		if(_felica != null){
			_felica.felicaUseEnd();
			_felica = null;
		}
	}

	/*
	 * 未知の例外ハンドラ
	 */
	public void uncaughtException(Thread t, Throwable e) {
		// Wraps the Throwable so that Errors can be passed to the logger, which takes an
		// Exception.
		Exception ex = new Exception(e);
		String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, ex);

		setNotificationErrorMemoryUsage(5, 0, errIdentifierCode);

		close();

		Notification.startThread(_context, new Runnable() {
			public void run() {
				notifyResult();
			}
		});
	}

	/*
	 * 残量取得結果をコールバックします。
	 */
	private synchronized void notifyResult() {

		try {
			if (_listener != null) {
				// Codes 100 and 101 go to the completion callback with the area array (empty for
				// 101). All other codes go to the error callback.
				if (100 == notifyCode ||
						101 == notifyCode) {
					_listener.completionMemoryUsage(notifyCode, notifyMemInfo);
				} else {
					_listener.errorMemoryUsage(notifyCode, notifyPid, notifyErrId, notifyFelicaErrInfo);
				}
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR, this, e);
		} finally {
			// Cleared even when the callback throws, so a repeated notifyResult call is ignored.
			_listener = null;
		}
	}

	/*
	 * <p>
	 * クラス種別を取得します。
	 * <p>
	 *
	 * @return  クラス種別
	 */
	public int getClassCode(){
		// Fixed class code reported through FunctionCodeInterface.
		return 4;
	}

	/*
	 * <p>
	 * 処理種別を取得します。
	 * <p>
	 *
	 * @return  処理種別
	 */
	public int getFunctionCode(){
		// Fixed function code reported through FunctionCodeInterface.
		return 17;
	}
}
