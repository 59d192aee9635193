/*
 * Shows the memory usage list screen by switching views in response to state transitions. onCreate
 * checks for an illegal state, sets up the action bar and a fresh ViewLayer, registers the inner
 * listener and then requests the in-progress state. The listener's onTransferState builds the view
 * for each state id and records it as window, dialog and active view in the ViewLayer, which it
 * shares with the activity's lifecycle methods. The back states set a result and then request
 * state 1000, which finishes the activity.
 */
package com.pelsaria.mfm.main;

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
import com.pelsaria.mfm.MfmTransferData_MemoryInfo;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.FeliCaOtherErrorView;
import com.pelsaria.mfm.view.FeliCaSignatureFailedView;
import com.pelsaria.mfm.view.FeliCaTimeoutView;
import com.pelsaria.mfm.view.MemoryUsageInProgressView;
import com.pelsaria.mfm.view.MemoryUsageMainView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.ViewFactory;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;

import java.util.ArrayList;

/**
 * 情報一覧画面 Activity
 *
 *
 */
public class MemoryUsageActivity extends BaseActivity implements
		FunctionCodeInterface {

	/** 情報一覧データ */
	protected ArrayList<MemoryUsageInfomation> _memUsageList = null;

	/** 画面表示部品 */
	private ViewLayer _viewLayer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);

			/** isIllegalState 判定 */
			checkIllegalState();
			// The check runs before any view or listener is set up, so on this path _viewLayer
			// stays null; destroyProc guards against that.
			if (isIllegalState) {
				finish();
				return;
			}

			{
				// backscreen
				new BackgroundView(this);
			}

			// タイトルの設定
			setTitle(R.string.act_title_003);

			// actionBar 戻るボタン有効
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// 背景画面を保持するためのオブジェクトを生成
			this._viewLayer = new ViewLayer();

			// TransferState を登録する
			TransferState
					.setTransferStateListener(new ServiceMemoryTransferStateListener());

			// The listener must be registered first so that this request reaches this activity's
			// handler, which builds the in-progress view.
			TransferState.transferState(MfmStateId.COMMANDID_TRANS_MEMORY_INPROGRESS);


		} catch (Exception e) {
			// 予期せぬ例外が発生した。FATALエラーで終了する。
			String errId = MfmAppData.getInstance().logMgr.out(
					LogMgr.CatExp.ERR, this, e);
			// The error id returned by the logger is what the fatal-error transfer carries.
			TransferState.transferFatalError(errId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				// Finishing from the Up button sets no result of its own.
				finish();
				return true;
			default :
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * アプリケーションの終了処理をする
	 */
	@Override
	protected void destroyProc() {

		try {

			super.destroyProc();

			// Nothing is forwarded when the screen was rejected in onCreate or no view was ever
			// made active.
			if (isIllegalState || this._viewLayer == null
					|| this._viewLayer.activeView == null) {
				return;
			}

			// Only the active view is told about the destroy, so a window view hidden under a
			// dialog gets no call.
			this._viewLayer.activeView.onActivityDestroy();

		} catch (Exception e) {
			MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
		}
	}

	/**
	 * onRestart時に呼び出され、表示中のダイアログを再表示する。
	 */
	@Override
	protected void onRestart() {

		try {

			super.onRestart();

			// A refresh happens only when a dialog is both active and present; when only a window
			// view is shown, nothing is redrawn.
			if (!(this._viewLayer.activeView instanceof BaseDialogView)) {
				return;
			}
			if (this._viewLayer.dialogView == null) {
				return;
			}
			this._viewLayer.dialogView.refreshView();

		} catch (Exception e) {
			// A failure here is reported as fatal, while destroyProc only logs.
			TransferState.transferFatalError(AppData.getInstance().logMgr.out(
					LogMgr.CatExp.ERR, this, e));
		}
	}

	/**
	 * 致命的なエラーが生じているかの判定をする
	 */
	@Override
	protected void checkIllegalState() {
		super.checkIllegalState();

		// This adds to the base checks: while the main screen is not alive, this screen is treated
		// as illegal.
		if (!MfmAppData.isAliveMain) {
			isIllegalState = true;
		}
	}

	/**
	 * 画面遷移を処理するリスナー
	 */
	protected class ServiceMemoryTransferStateListener extends
			AbstractTransferStateCommon {

		@Override
		protected boolean isFatalErrorScreen(BaseView screen) {
			return screen instanceof FatalErrorMainView;
		}

		@Override
		protected ViewLayer getViewLayer() {
			// This returns the activity's own field, so views set here are the ones destroyProc
			// and onRestart later see.
			return _viewLayer;
		}

		@Override
		protected boolean isActivityAlive() {
			return isAlive;
		}

		@Override
		public void onTransferState(int state, TransferStateData data,
				TransferSenderInfo senderInfo) {

			try {

				switch (state) {

					// 情報一覧画面表示
					case MfmStateId.COMMANDID_TRANS_MEMORY_MAIN :

						// Data of another type throws ClassCastException here, and the outer catch
						// turns that into a fatal error.
						MfmTransferData_MemoryInfo mdata = ((MfmTransferData_MemoryInfo) data);

						_viewLayer.windowView = new MemoryUsageMainView(
								MemoryUsageActivity.this, mdata);
						// The dialog is cleared so that onRestart finds nothing to refresh once
						// the list is shown.
						_viewLayer.dialogView = null;
						_viewLayer.activeView = _viewLayer.windowView;

						break;

					// 照会中画面表示
					case MfmStateId.COMMANDID_TRANS_MEMORY_INPROGRESS :

						_viewLayer.windowView = new MemoryUsageInProgressView(
								MemoryUsageActivity.this);
						_viewLayer.dialogView = null;
						_viewLayer.activeView = _viewLayer.windowView;

						break;

					case MfmStateId.COMMANDID_TRANS_MEMORY_FELICAINUSE :

						{
							// 「FeliCaを利用中です」のダイアログ表示
							Msg1Btn1DialogView dialog = ViewFactory
									.createFeliCaInUseView(
											MemoryUsageActivity.this,
											MfmStateId.COMMANDID_TRANS_BACK_NOERROR);

							// The dialog sits over a plain background, and its button requests
							// BACK_NOERROR, which leaves this screen.
							_viewLayer.dialogView = dialog;
							_viewLayer.windowView = new BackgroundView(
									MemoryUsageActivity.this);

							_viewLayer.activeView = _viewLayer.dialogView;

						}

						break;

					case MfmStateId.COMMANDID_TRANS_MEMORY_FELICALOCKED :

						{
							Msg1Btn1DialogView dialog = ViewFactory
									.createFeliCaLockedView(
											MemoryUsageActivity.this,
											MfmStateId.COMMANDID_TRANS_BACK_LOCKERROR);

							_viewLayer.dialogView = dialog;
							_viewLayer.windowView = new BackgroundView(MemoryUsageActivity.this);

							_viewLayer.activeView = _viewLayer.dialogView;

						}

						break;

					case MfmStateId.COMMANDID_TRANS_BACK_NOERROR :

						// The result is set before state 1000 is requested, so finish() returns it
						// to the caller.
						setResult(RESULT_CODE_ACTIVITY_NOERROR);
						TransferState.transferState(1000);

						break;

					case MfmStateId.COMMANDID_TRANS_BACK_LOCKERROR :

						setResult(RESULT_CODE_ACTIVITY_FELICA_LOCKED);
						TransferState.transferState(1000);

						break;

					case MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT :

						{
							String mpiErrId = null;
							// With null data the view is built with a null error id.
							if (data != null) {
								mpiErrId = data.errorId;
							}

							_viewLayer.windowView = new BackgroundView(MemoryUsageActivity.this);

							_viewLayer.dialogView = new FeliCaSignatureFailedView(
									MemoryUsageActivity.this, mpiErrId);

							_viewLayer.activeView = _viewLayer.dialogView;

						}

						break;

					case MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT :

						{
							String fErrId = null;
							if (data != null) {
								fErrId = data.errorId;
							}

							_viewLayer.windowView = new BackgroundView(MemoryUsageActivity.this);

							_viewLayer.dialogView = new FeliCaTimeoutView(
									MemoryUsageActivity.this, fErrId);

							_viewLayer.activeView = _viewLayer.dialogView;

						}

						break;

					case MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR :

						{
							String fErrId = null;
							FelicaErrorInfo fErrInfo = null;
							if (data != null) {
								fErrId = data.errorId;
								fErrInfo = data.felicaErrInfo;
							}

							_viewLayer.windowView = new BackgroundView(MemoryUsageActivity.this);

							_viewLayer.dialogView = new FeliCaOtherErrorView(
									MemoryUsageActivity.this, fErrId, fErrInfo);

							_viewLayer.activeView = _viewLayer.dialogView;

						}

						break;

					case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED :

						// While the activity is in the background, a lock status change is
						// ignored.
						if (!isForeground) {
							break;
						}

						rebootApplication();

						break;

					case 1000 :

						finish();

						break;

					case 1001 :

						// Unlike 1000, this overwrites any earlier result before finishing.
						setResult(RESULT_CODE_APP_FINISH);
						finish();

						break;

					default :

						try {
							// An error screen already showing is kept, so a second fatal state
							// does not stack another.
							if (_viewLayer.dialogView instanceof FatalErrorMainView) {
								break;
							}

							// Null data throws here; the inner catch then closes the screen.
							_viewLayer.dialogView = new FatalErrorMainView(MemoryUsageActivity.this,
									data.errorId);
							_viewLayer.activeView = _viewLayer.dialogView;
						} catch (Exception e) {
							// エラー画面を表示できない場合は画面を閉じる
							finish();
						}

						break;
				}

			} catch (Exception e) {
				// 予期せぬ例外が発生した。FATALエラーで終了する。
				String errId = MfmAppData.getInstance().logMgr.out(
						LogMgr.CatExp.ERR, MemoryUsageActivity.this, e);
				TransferState.transferFatalError(errId);
			}
		}
	}

	/**
	 * 機能クラスIDを返す。
	 *
	 * @return 機能クラスID
	 */
	@Override
	public int getClassCode() {
		return 1;
	}

	/**
	 * 機能IDを返す。
	 *
	 * @return 機能ID
	 */
	@Override
	public int getFunctionCode() {
		return 16;
	}
}
