/*
 * A single UpdateNotificationListener shared by the app that forwards each update callback to one
 * swappable CreateServiceListBaseListener held in a static field. Screens call setListener to
 * receive notifications and resetListener to stop them. Every callback, set and reset takes the
 * same LISTENER_LOCK, so a callback runs either wholly against the old listener or wholly against
 * the new one. When no listener is set, each callback returns false.
 */
package com.pelsaria.mfm.view;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfmctrl.UpdateNotificationListener;

/**
 * サービスリスト作成・更新リスナ.<br>
 * <br>
 * アプリで共通して利用するサービスリスト作成・更新リスナ。唯一のインスタンスを取得するgetInstance()メソッドのみ用意<br>
 * 画面でリスナを登録した状態でControlFunctionLibraryを実行すると自身のリスナを含めて同じインスタンスの変数に入った<br>
 * 同じリスナ1つ1つのメソッドが呼ばれる。この値がnullのときは何もコールバックしない<br>
 * nullかどうかの判断は自分以外の他の画面イベントが起動して同じControlFunctionLibraryの処理を呼んだ場合に<br>
 * この画面で最初に処理イベントを呼び出した実行中の業務処理から終了通知を渡すためにかかるため。<br>
 * <br>
 * <br>
 * <br>
 */
public class CreateServiceListNotificationListener implements UpdateNotificationListener, FunctionCodeInterface {

	/**
	 * Static, so it is shared by every caller whichever screen set it; null means callbacks are
	 * not forwarded.
	 */
	private static CreateServiceListBaseListener _listener;

	//唯一のインスタンス
	private static CreateServiceListNotificationListener _thisInstance = new CreateServiceListNotificationListener();
	
	//リスナーセット/リセットのための同期オブジェクト
	private static Object LISTENER_LOCK = new Object();

	//privateデフォルトコンストラクタ
	private CreateServiceListNotificationListener(){}
	
	/**
	 * 唯一のインスタンス参照を返す.
	 * 
	 * @return CreateServiceListNotificationListener
	 */
	public static CreateServiceListNotificationListener getInstance(){
		return _thisInstance;
	}

	/**
	 * リスナをセットする.
	 * @param bListener サービスリストリスナ
	 */
	public static void setListener(CreateServiceListBaseListener bListener){
		//コールバック通知中のリスナーが呼び替えられて切り替わられないよう同期する
		//同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized(LISTENER_LOCK){
			_listener = bListener;
		}
	}
	
	/**
	 * リスナをリセットする.<br>
	 * <br>
	 * コントロールビューでStopCreateServiceListメソッドのコール中にリスナのコールバックを破棄してはそのタイミングによって<br>
	 * 呼び出したイベントリスナはコールバック破棄後に呼ばれて処理を継続してしまうため<br>
	 * 上位の画面で、ControlFunctionLibraryの業務処理が必ず終わっていて、さらにこのリスナに<br>
	 * 初回にactivityやviewやAppContextやAppDataを引っ張ってきている場合、<br>
	 * ControlFunctionLibraryより長いライフサイクルを持つリスナであるためリスナだけがメモリリークする。<br>
	 *その対策だが対処方法としてこのリスナ自分自身の同期を使ってリスナ登録解除のタイミングの制御<br>
	 * を行う。{@link #completionUpdate(int)} {@link #errorUpdate(int, int, String, FelicaErrorInfo)}<br>
	 * のコールバックされるタイミングはこのメソッドの開始や終了と排他に実行されるためリスナを破棄しても<br>
	 * これらのコールバックメソッドがコールされることは無い
	 * 
	 */
	public static void resetListener() {
		//コールバック通知中のリスナーがnullに切り替えられて通知先がロストし通知を受け損ないUNKNOWNエラーに至らないよう同期する
		//同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized (LISTENER_LOCK) {
			// Each callback holds LISTENER_LOCK for the whole delegated call, so this assignment
			// waits for a running callback to finish. Once resetListener returns, the previous
			// listener is neither being called nor will be called again.
			_listener = null;
		}
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 0;
	}
	
	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.ClassCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 0;
	}

	/**
	 * トランザクション進捗率通知
	 * 
	 * @param percentage トランザクション進捗率
	 */
	public boolean updating(int percentage) {
		// false is the result when no listener is registered, the same value the base listener
		// methods return.
		boolean retval = false;
		//コールバック通知中のリスナーがnullに切り替えられて通知先がロストし通知を受け損ないUNKNOWNエラーに至らないよう同期する
		//同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized (LISTENER_LOCK) { 
			// The null check and the call are made under one lock, so the listener cannot become
			// null between them.
			if (_listener != null){
				retval = _listener.updating(percentage);
			}
			return retval;
		}
	}
	
	/**
	 * トランザクション開始通知.
	 */
	public boolean startingUpdate() {
		boolean retval = false;
		//コールバック通知中のリスナーがnullに切り替えられて通知先がロストし通知を受け損ないUNKNOWNエラーに至らないよう同期する
		//同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized (LISTENER_LOCK) { 
			if (_listener != null){
				retval = _listener.startingUpdate();
			}
			return retval;
		}
	}
	
	/**
	 * トランザクション完了通知.
	 * 
	 * @param processCode 処理コード
	 */
	public boolean completionUpdate(int processCode) {
		boolean retval = false;
		// ★注意：同期境界確認済み(コールバック通知中のリスナーがnullに切り替えられて通知先がロストし通知を受け損ないUNKNOWNエラーに至らないよう同期する)
		// ★注意：同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized (LISTENER_LOCK) {
			if (_listener != null) {
				retval = _listener.completionUpdate(processCode);
			}
		}
		// Returning after the synchronized block gives the same result as returning inside it, as
		// updating and startingUpdate do.
		return retval;
	}
	
	/**
	 * トランザクション中断通知.
	 * 
	 * @param processCode 処理コード
	 * @param processSubCode 処理サブコード
	 * @param errorId エラーID(ログ文字列を作成するコード)
	 * @param felicaInfo エラー情報
	 */
	public boolean errorUpdate(int processCode, int processSubCode, String errorId,
			FelicaErrorInfo felicaInfo) {
		boolean retval = false;
		// ★注意：同期境界確認済み(コールバック通知中のリスナーがnullに切り替えられて通知先がロストし通知を受け損ないUNKNOWNエラーに至らないよう同期する)
		// ★注意：同期境界の実装はデッドロック回避のためUpdateDirectNotificationListenerの実装に関する契約通り実装すること
		synchronized (LISTENER_LOCK) {
			if (_listener != null) {
				// The listener runs while LISTENER_LOCK is held. A listener that calls setListener
				// or resetListener on the same thread re-enters the lock, which Java monitors
				// allow, while other threads wait.
				retval = _listener.errorUpdate(processCode, processSubCode, errorId, felicaInfo);
			}
		}
		return retval;
	}
	
}
