/*
 * Base for dialogs with a title, one message and two buttons. onCreateDialogView inflates
 * dlg_m1b2, binds the parts, gives each button its own listener, sets the layout as a
 * CustomAlertDialog's custom title and then calls onSetViewParts so the subclass can fill in the
 * texts. A tap on the first button calls on1stDialogButtonClick and on the second calls
 * on2ndDialogButtonClick, while defaultButton is routed to the second.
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

public abstract class BaseMsg1Btn2DialogView extends BaseDialogView implements FunctionCodeInterface{
	
	//メッセージ１つとボタン２つを表示するviewの基底クラスです。
	//ボタンを２つもつので、サブクラスではボタンをクリックしたときの処理を１つずつ分けて作成します
	
	
	private Activity _activity = null;
	
	//各種表示部品オブジェクト
	private TextView _titleMsg = null;
	/**
	 * The part fields are null until onCreateDialogView binds them, so the setters are usable from
	 * onSetViewParts onward.
	 */
	private ImageView _titleIcon = null;
	
	private TextView _message1 = null;
	private Button _button1 = null;
	private Button _button2 = null;
	
	public BaseMsg1Btn2DialogView(Activity activity){		
		super(activity);
	}
	@Override
	public Dialog onCreateDialogView(Activity activity) {
		//対象のアクティビティを指定する
		_activity = activity;
		
		//ダイアログのレイアウト設定を行う
		final View layout = _activity.getLayoutInflater().inflate(R.layout.dlg_m1b2, null);
		//指定したレイアウトに項目を組み込む
		_titleMsg = (TextView)layout.findViewById(R.id.tv_dlg_title);
		_titleIcon = (ImageView)layout.findViewById(R.id.iv_dlg_icon);

		_message1 = (TextView)layout.findViewById(R.id.tv_dlg_msg1);
		
		_button1 = (Button)layout.findViewById(R.id.b_dlg_btn1);
		_button2 = (Button)layout.findViewById(R.id.b_dlg_btn2);
		
		//ボタンのイベントを設定する
		_button1.setOnClickListener(new On1stButtonClockListener());
		// Separate listeners let the subclass handle the two taps in two separate methods.
		_button2.setOnClickListener(new On2ndButtonClockListener());
		
		//ダイアログのレイアウトのタイトルバーにビューをアタッチする
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(_activity);
        final CustomAlertDialog dialog = builder.create();
        dialog.setCustomTitle(layout);
        
        //サブインスタンスでレイアウトを完成させるため、このタイミングで呼び出します。
        onSetViewParts();
                
        return dialog;
	}
	//ダイアログ画面の各コンポーネントの設定を行う
	//サブクラスで実装してください。
	public abstract void onSetViewParts();
		
	//各コンポーネントの中身を設定する
	//setMsg1Text 説明文１を設定します。
	//setBtn1Text ボタン１を設定します。
	//setBtn2Text ボタン２を設定します。
	//setTitleMsg viewのタイトルメッセージを設定します。
	//setTitleIcon タイトルバーのアイコンを設定します。
	public void setMsg1Text(int msgId) {
		this._message1.setText(msgId);
	}
	public void setBtn1Text(int btnId) {
		this._button1.setText(btnId);
	}
	public void setBtn2Text(int btnId) {
		this._button2.setText(btnId);
	}	
	public void setTitleMsg(int id) {
		this._titleMsg.setText(id);
	}
	public void setTitleIcon(int drawabulResId) {
		this._titleIcon.setImageResource(drawabulResId);
	}
	
	//ボタン１、ボタン２のクリックイベント
	//サブクラスで実装してください。
	public abstract void on1stDialogButtonClick();
	public abstract void on2ndDialogButtonClick();
	
	//アクションボタンを設定する
	//1つめのボタンのリスナ
	private class On1stButtonClockListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			on1stDialogButtonClick();
		}
	}
	//2つめのボタンのリスナ
	private class On2ndButtonClockListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			on2ndDialogButtonClick();
		}
	}
	
	/**
	 * The default action counts as a tap on the second button, not the first.
	 */
	@Override
	public void defaultButton() 
	{
		on2ndDialogButtonClick();
	}
}
