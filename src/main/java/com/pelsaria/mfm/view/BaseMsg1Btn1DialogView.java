/*
 * Base for dialogs with a title, one message and one button: onCreateDialogView inflates dlg_m1b1,
 * binds the parts, sets the layout as a CustomAlertDialog's custom title and then lets the
 * subclass fill in texts through onSetViewParts. Both a tap on the button and defaultButton end in
 * the subclass's onDialogButtonClick.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.BaseDialogView;
import com.pelsaria.mfm.main.R;

//ダイアログ画面を出すviewの基底クラスです。
//説明文１つとボタン１つをもったダイアログviewの雛形の実装を、このクラスで行います。
public abstract class BaseMsg1Btn1DialogView extends BaseDialogView implements FunctionCodeInterface
{
	//各種表示部品オブジェクト
	private ImageView _titleIcon = null;
	/**
	 * The part fields stay null until onCreateDialogView binds them, so the setters below work
	 * only from onSetViewParts onward.
	 */
	private TextView _titleMsg = null;
	private TextView _message1 = null;
	private Button _button1 = null;
	
	public BaseMsg1Btn1DialogView(Activity activity)
	{		
		super(activity);
	}
	@Override
	public Dialog onCreateDialogView(Activity activity) 
	{		
		//ダイアログのレイアウト設定を行う
		final View layout = activity.getLayoutInflater().inflate(R.layout.dlg_m1b1, null);
		//指定したレイアウトに項目を組み込む
		_titleMsg = (TextView)layout.findViewById(R.id.tv_dlg_title);
		_titleIcon = (ImageView)layout.findViewById(R.id.iv_dlg_icon);		
		_message1 = (TextView)layout.findViewById(R.id.tv_dlg_msg1);
		_button1 = (Button)layout.findViewById(R.id.b_dlg_btn1);
		//ボタンのイベントを設定する
		_button1.setOnClickListener(new OnButtonClickListener());		
		//ダイアログのレイアウトのタイトルバーにビューをアタッチする
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);	    
		final CustomAlertDialog dialog = builder.create();
		// The whole layout, button included, becomes the dialog's custom title; onSetViewParts
		// runs after all four parts are bound, so subclass setters called there find non-null
		// fields.
		dialog.setCustomTitle(layout);
		//サブインスタンスでレイアウトを完成させるため、このタイミングで呼び出します。	
		onSetViewParts();		
		return dialog;
	}
	//ダイアログ画面の各コンポーネントの設定を行う
	//サブクラスで実装してください。
	public abstract void onSetViewParts();
	
	//各種表示項目の中身を設定する
	//setMsg1Text 説明文１を設定します。
	//setBtn1Text ボタン１を設定します。
	//setTitleMsg viewのタイトルメッセージを設定します。
	//setTitleIcon タイトルバーのアイコンを設定します。
	public void setMsg1Text(int msgId)
	{
		this._message1.setText(msgId);
	}
	public void setBtn1Text(int btnId)
	{
		this._button1.setText(btnId);
	}
	public void setTitleMsg(int id)
	{
		this._titleMsg.setText(id);
	}
	public void setTitleIcon(int drawabulResId)
	{
		this._titleIcon.setImageResource(drawabulResId);
	}
	//ボタン１のクリックイベント
	//サブクラスで実装してください。
	public abstract void onDialogButtonClick();
	//ボタンを押したときのViewListenerの設定
	protected class OnButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onDialogButtonClick();
		}
	}	
	/**
	 * The default action runs the same subclass handler as a tap on the button.
	 */
	@Override
	public void defaultButton() 
	{
		onDialogButtonClick();
	}
}
