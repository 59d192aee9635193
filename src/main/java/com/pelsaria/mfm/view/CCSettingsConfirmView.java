/*
 * A confirmation dialog shown before the library's changeCCRadioIFAccState is called for the
 * credit card service chosen on the list screen. The constructor stores the chosen item and its
 * icon, then registers the two button actions. onCreateDialogView inflates the layout, and
 * setupLayout fills in the icon, title, message and buttons; it also assigns button1, which the
 * confirm action later reads. Confirming calls the library with the item's aid and moves on, while
 * cancelling closes the dialog.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_GpasError;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.data.CCServiceItem;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;

/**
 * クレジットカード変更確認画面.
 */
public class CCSettingsConfirmView extends Msg1Btn2DialogView {

	//Buttonインスタンス
	private Button button1;
	//変更クレジットカード情報インスタンス
	private CCServiceItem ccService;
	//選択クレジットカードアイコン
	private Bitmap icon;

	/**
	 * @param activity {@link Activity}
	 * @param info CCServiceItem
	 * @param icon アイコン
	 */
	public CCSettingsConfirmView(Activity activity, CCServiceItem info, Bitmap icon) {
		super(activity,"CCSettingsConfirm");
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_7 ,info);
		// The fields are assigned before setup, so the actions registered there and the later
		// layout code can read them.
		this.ccService = info;
		this.icon = icon;
		setup();
	}
	
	/**
	 * ボタン押下時のアクション {@link Action} を登録する.<br>
	 * <br>
	 * ボタン2押下時は画面(ID：70)へ遷移
	 */
	void setup() {
		// 通信ボタンを押した時の処理
		setButton1ClickAction( new Btn1Action() );

		// キャンセルボタンを押した時の処理
		setButton2ClickAction( new TransferStateAction(MfmStateId.COMMANDID_CLOSE_DIALOG){
			
			/* （非 Javadoc）
			 * @see com.pelsaria.mfm.view.MfmDialogView.TransferStateAction#action()
			 */
			public void action() throws Exception{
				// Stamps the cancel event, then the parent action performs the transfer given to
				// its constructor, COMMANDID_CLOSE_DIALOG.
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_7_NO );
				//次画面へ遷移
				super.action();
			}
		});
	}
	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.MfmDialogView#onCreateDialogView(android.app.Activity)
	 */
	@Override
	public Dialog onCreateDialogView(Activity activity) {
		View dialogView = inflater.inflate(R.layout.dlg_m1b2_ccinfo, null);
		setupLayout(dialogView);
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		CustomAlertDialog dialog = builder.create();
		dialog.setCustomTitle(dialogView);
		return dialog ;
	}
	/* (非 Javadoc)
	 * @see com.pelsaria.mfm.view.Msg1Btn2DialogView#setupLayout(android.view.View)
	 */
	@Override
	protected void setupLayout(View dialogView) {
		ImageView titleView = (ImageView)dialogView.findViewById(R.id.iv_dlg_icon);
		titleView.setImageBitmap(icon);

		//タイトルメッセージ設定
		TextView txt_dlg_title = (TextView)dialogView.findViewById(R.id.tv_dlg_title);
		txt_dlg_title.setText(R.string.dlg_title_034);
		//メッセージ設定
		TextView txt_dlg_msg_1 = (TextView)dialogView.findViewById(R.id.tv_dlg_msg1);
		// The service name is substituted into the dlg_msg_057 format string.
		txt_dlg_msg_1.setText(String.format(activity.getString(R.string.dlg_msg_057), ccService.serviceName));
		//１ボタンメッセージ設定
		button1 = (Button)dialogView.findViewById(R.id.b_dlg_btn1);
		button1.setText(R.string.btn_msg_046);
		button1.setOnClickListener(new Msg1Btn1DialogView.OnButton1ClickListener());
		//2ボタンメッセージ設定
		Button button2 = (Button)dialogView.findViewById(R.id.b_dlg_btn2);
		button2.setText(R.string.btn_msg_047);
		button2.setOnClickListener(new OnButton2ClickListener());
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 97;
	}
	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 16;
	}

	/**
	 * クレジットカード変更確認画面 ボタン1アクション.<br>
	 */
	protected class Btn1Action implements Action {

		/* (非 Javadoc)
		 * @see com.pelsaria.mfm.view.MfmDialogView.Action#action()
		 */
		public void action() throws Exception{
			// The button is disabled before the library call, so a second tap arriving while the
			// first is handled finds isEnabled false and does nothing. The button stays disabled
			// after a GPAS failure, because the dialog moves on to the error screen.
			if (button1.isEnabled()){
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_7_YES, ccService);
				button1.setEnabled(false);
				try {
					// Only GpasAccessException is caught here; any other exception leaves through
					// the throws clause to whatever invoked the action.
					ControlFunctionLibrary.getInstance().changeCCRadioIFAccState(ccService.aid);
					//クレジットカード変更センタ通信中画面へ遷移（ID：85）
					transferState(MfmStateId.COMMANDID_TRANS_CCSETTINGS_DONE);
				} catch (GpasAccessException e) {
					//一般エラー画面(ID：90)へ遷移
					transferState(MfmStateId.COMMANDID_TRANS_GPAS_ERROR,new MfmTransferData_GpasError(e));
				}
			}
		}
	}
}
