/*
 * Base for dialogs with a title, two messages and one button, where a message may hold a %s
 * placeholder filled at run time. onCreateDialogView keeps the activity for string lookup,
 * inflates dlg_m2b1, binds the parts, sets the layout as a CustomAlertDialog's custom title and
 * then calls onSetViewParts. The two-argument setters load a string resource and substitute the
 * placeholder, while the others set the text as given. Button taps and defaultButton both call
 * onDialogButtonClick.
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

//説明文２つとボタン１つをもったダイアログviewの実装を、継承先のサブクラスで行います。
//２つの説明文に対して動的に文字列を変化させるために、文字列の一部を設定するメソッドを用意します。
public abstract class BaseMsg2Btn1DialogView extends BaseDialogView implements FunctionCodeInterface 
{	
	//置換対象となる文字列の正規表現です。
	private static final String REGULAR_EXPRESSION = "%s";
	
	//ダイアログ画面を継承したActivity
	private Activity _activity = null;
	
	//各種表示部品オブジェクト
	private ImageView _titleIcon = null;
	/**
	 * The parts and _activity stay null until onCreateDialogView runs, so every setter, including
	 * the placeholder ones, needs it to have run first.
	 */
	private TextView _titleMsg = null;
	private TextView _message1 = null;
	private TextView _message2 = null;
	private Button _button1 = null;
	
	public BaseMsg2Btn1DialogView(Activity activity)
	{		
		super(activity);
	}
	@Override
	public Dialog onCreateDialogView(Activity activity)
	{		
		//対象のアクティビティを指定する
		_activity = activity;
		//ダイアログのレイアウト設定を行う
		final View layout = _activity.getLayoutInflater().inflate(R.layout.dlg_m2b1, null);
		//指定したレイアウトに項目を組み込む

		_titleMsg = (TextView)layout.findViewById(R.id.tv_dlg_title);
		_titleIcon = (ImageView)layout.findViewById(R.id.iv_dlg_icon);		
		_message1 = (TextView)layout.findViewById(R.id.tv_dlg_msg1);
		_message2 = (TextView)layout.findViewById(R.id.tv_dlg_msg2);
		_button1 = (Button)layout.findViewById(R.id.b_dlg_btn1);
		
		//ボタンにイベントを設定する
		_button1.setOnClickListener(new OnButtonClockListener());		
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
	//各項目は文字列の加工済みのテキストを設定します。
	//setMsg1Text 説明文１を設定します。
	//setMsg2Text 説明文２を設定します。
	//setBtn1Text ボタン１を設定します。
	//setTitleMsg viewのタイトルメッセージを設定します。
	//setTitleIcon タイトルバーのアイコンを設定します。
	public void setMsg1Text(int msgId, String changeString)
	{
		// Only the first %s is replaced: a resource "%s of %s" with "3" becomes "3 of %s".
		// changeString is used as a regex replacement, so a $ or \ in it is read as a group
		// reference or escape rather than copied.
		String str = _activity.getString(msgId).replaceFirst(REGULAR_EXPRESSION, changeString);
		_message1.setText(str);
	}
	public void setMsg1Text(int msgId)
	{
		_message1.setText(msgId);
	}
	public void setMsg2Text(int msgId, String changeString)
	{
		// Same substitution as setMsg1Text, applied to the second message.
		String str = _activity.getString(msgId).replaceFirst(REGULAR_EXPRESSION, changeString);
		_message2.setText(str);
	}
	public void setMsg2Text(int msgId)
	{
		_message2.setText(msgId);
	}
	/**
	 * Sets ready-made text on the second message with no resource lookup or substitution.
	 */
	public void setMsg2Text(String str)
	{
		_message2.setText(str);
	}
	public void setBtn1Text(int btnId)
	{
		_button1.setText(btnId);
	}
	public void setTitleMsg(int id)
	{
		_titleMsg.setText(id);
	}
	public void setTitleIcon(int drawabulResId)
	{
		_titleIcon.setImageResource(drawabulResId);
	}
	//ボタン１のクリックイベント
	//サブクラスで実装してください。
	public abstract void onDialogButtonClick();
	//ボタンを押したときのViewListenerの設定
	private class OnButtonClockListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onDialogButtonClick();
		}
	}	
	@Override
	public void defaultButton() 
	{
		onDialogButtonClick();
	}
}
