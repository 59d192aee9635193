/*
 * Shows the detail of one notice, chosen by an id passed in the launching intent. onCreate reads
 * that id and requests the detail state, and the inner listener then builds the detail view and
 * keeps it in the shared ViewLayer. The invalid-notice dialog returns to the detail view through
 * CLOSE_DIALOG, while the expired dialog leaves the screen with a no-error result. Each time the
 * activity resumes, it asks NoticeManager to delete the notification.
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
import com.pelsaria.mfm.MfmTransferData_NoticeID;
import com.pelsaria.mfm.view.BackgroundView;
import com.pelsaria.mfm.view.FatalErrorMainView;
import com.pelsaria.mfm.view.Msg1Btn1DialogView;
import com.pelsaria.mfm.view.NoticeDetailMainView;
import com.pelsaria.mfm.view.ViewFactory;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmnotice.NoticeManager;

/**
 * お知らせ詳細画面Activity
 *
 *
 */
public class NoticeDetailActivity extends BaseActivity implements
		FunctionCodeInterface {

	/** 通知IDを渡す際のキー名 */
	public static final String DETAIL_NOTICE_ID = "DETAIL_NOTICE_ID";

	/** 画面表示部品 */
	private ViewLayer _viewLayer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);

			/** isIllegalState 判定 */
			checkIllegalState();
			if (isIllegalState) {
				finish();
				return;
			}

			{
				// backscreen
				new BackgroundView(this);
			}

			// タイトルの設定
			setTitle(R.string.act_title_008);

			// actionBar 戻るボタン有効
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// 背景画面を保持するためのオブジェクトを生成
			this._viewLayer = new ViewLayer();

			// TransferState を登録する
			TransferState
					.setTransferStateListener(new NoticeDetailTransferStateListener());
			Intent intent = getIntent();
			// If the extra is absent, the id is null and the detail view gets null.
			String _noticeId = intent.getStringExtra(DETAIL_NOTICE_ID);

			MfmTransferData_NoticeID data = new MfmTransferData_NoticeID();
			data.notificationID = _noticeId;
			// The listener is registered above, so this request is handled by this activity.
			TransferState.transferState(MfmStateId.COMMANDID_TRANCE_NOTICEDETAIL, data);

		} catch (Exception e) {
			// 予期せぬ例外が発生した。FATALエラーで終了する。
			String errId = MfmAppData.getInstance().logMgr.out(
					LogMgr.CatExp.ERR, this, e);
			// A setup failure is logged, and the resulting id is sent as a fatal error.
			TransferState.transferFatalError(errId);
		}
	}

	/**
	 * アプリケーションの終了処理をする
	 */
	@Override
	protected void destroyProc() {

		try {

			super.destroyProc();

			// A screen rejected in onCreate, or one with no active view, skips the destroy call.
			if (isIllegalState || this._viewLayer == null
					|| this._viewLayer.activeView == null) {
				return;
			}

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

			// Only an active dialog is redrawn after a restart.
			if (!(this._viewLayer.activeView instanceof BaseDialogView)) {
				return;
			}
			if (this._viewLayer.dialogView == null) {
				return;
			}
			this._viewLayer.dialogView.refreshView();

		} catch (Exception e) {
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

		// While the main screen is not alive, this screen is treated as illegal.
		if (!MfmAppData.isAliveMain) {
			isIllegalState = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				// The Up button finishes without setting a result.
				finish();
				return true;
			default :
				return super.onOptionsItemSelected(item);
		}
	}

	protected class NoticeDetailTransferStateListener extends
			AbstractTransferStateCommon {

		@Override
		protected boolean isFatalErrorScreen(BaseView screen) {
			return screen instanceof FatalErrorMainView;
		}

		@Override
		protected ViewLayer getViewLayer() {
			return _viewLayer;
		}

		@Override
		protected boolean isActivityAlive() {
			return isAlive;
		}

		/**
		 * 画面遷移イベントを処理する
		 */
		@Override
		public void onTransferState(int state, TransferStateData data,
				TransferSenderInfo senderInfo) {

			try {

				switch (state) {

					// お知らせ詳細画面表示
					case MfmStateId.COMMANDID_TRANCE_NOTICEDETAIL :

						// This cast assumes the detail state is always sent with notice id data;
						// other data throws and is handled as fatal.
						MfmTransferData_NoticeID ddata = (MfmTransferData_NoticeID) data;

						// Any dialog is dropped, so the detail view becomes the only view.
						_viewLayer.dialogView = null;
						_viewLayer.windowView = new NoticeDetailMainView(
								NoticeDetailActivity.this,
								ddata.notificationID);
						_viewLayer.activeView = _viewLayer.windowView;

						break;

					// お知らせ詳細無効ダイアログ表示
					case MfmStateId.COMMANDID_TRANCE_NOTICE_INVALID :

						{
							// The window view is left in place, so CLOSE_DIALOG from this dialog's
							// button can return to it.
							Msg1Btn1DialogView dialog = ViewFactory
									.createNoticeInvalidView(
											NoticeDetailActivity.this,
											MfmStateId.COMMANDID_CLOSE_DIALOG);

							_viewLayer.dialogView = dialog;

							_viewLayer.activeView = _viewLayer.dialogView;
						}

						break;

					// お知らせ詳細期限切れダイアログ表示
					case MfmStateId.COMMANDID_TRANCE_NOTICE_EXPIRED :

						{
							// Unlike the invalid dialog, this one's button requests BACK_NOERROR
							// and closes the screen.
							Msg1Btn1DialogView dialog = ViewFactory
									.createNoticeExpiredView(
											NoticeDetailActivity.this,
											MfmStateId.COMMANDID_TRANS_BACK_NOERROR);

							_viewLayer.dialogView = dialog;

							_viewLayer.activeView = _viewLayer.dialogView;
						}

						break;

					// お知らせ詳細画面に戻る
					case MfmStateId.COMMANDID_CLOSE_DIALOG :

						// This relies on windowView still holding the detail view set earlier.
						_viewLayer.dialogView = null;
						_viewLayer.activeView = _viewLayer.windowView;

						break;

					case MfmStateId.COMMANDID_TRANS_LOCKSTATUS_CHANGED :

						// Outside the foreground, a lock status change is ignored.
						if (!isForeground) {
							break;
						}

						rebootApplication();

						break;

					case 1000 :

						finish();

						break;

					case 1001 :

						setResult(RESULT_CODE_APP_FINISH);
						finish();

						break;

					case MfmStateId.COMMANDID_TRANS_BACK_NOERROR :

						// The result is set first, so state 1000's finish() returns it.
						setResult(RESULT_CODE_ACTIVITY_NOERROR);
						TransferState.transferState(1000);

						break;

					case MfmStateId.COMMANDID_TRANS_BACK_LOCKERROR :

						setResult(RESULT_CODE_ACTIVITY_FELICA_LOCKED);
						TransferState.transferState(1000);

						break;

					default :

						try {
							// An error screen that is already showing is kept as it is.
							if (_viewLayer.dialogView instanceof FatalErrorMainView) {
								break;
							}

							// If data is null, this throws and the inner catch closes the screen.
							_viewLayer.dialogView = new FatalErrorMainView(
									NoticeDetailActivity.this, data.errorId
							);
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
						LogMgr.CatExp.ERR, NoticeDetailActivity.this, e);
				TransferState.transferFatalError(errId);
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        MfmAppData appData = MfmAppData.getInstance();
        MfmAppContext appContext = (MfmAppContext)appData.appContext;
        NoticeManager manager = NoticeManager.getInstance(appContext);
        // This runs on every resume, after the base onResume; it assumes appContext is an
        // MfmAppContext.
        manager.deleteNotification();
    }

	/**
	 * 機能クラスIDを返す。
	 *
	 * @return 機能クラスID
	 */
	@Override
	public int getClassCode() {
		return 99;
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
