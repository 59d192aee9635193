/*
 * Base for a one-button dialog with a horizontal progress bar and bold percentage text.
 * onCreateDialogView builds a CustomProgressDialog whose constructor binds the outer class's
 * title, message and button fields, calls the subclass's onSetViewParts and shows 0%. Progress
 * then flows from updateProgress through the dialog's Handler to updateProgressView, and is passed
 * on only while the dialog is started. The button tap and defaultButton both call
 * onDialogButtonClick.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.BaseDialogView;
import com.pelsaria.mfm.main.R;

import java.text.NumberFormat;

//進捗バーを表示するDialogViewの基底クラスです。
//ダイアログ画面を出すviewの基底クラスです。
//説明文１つとボタン１つをもったダイアログviewの雛形の実装を、このクラスで行います。
public abstract class BaseMsg1Btn1ProgressDialogView extends BaseDialogView implements FunctionCodeInterface
{	
	//進捗バーDialogオブジェクト
	CustomProgressDialog _dialog = null;
	//各種表示部品オブジェクト
	private Button _button1 = null;
	/**
	 * These parts are assigned by the CustomProgressDialog constructor, so they stay null until
	 * onCreateDialogView has run.
	 */
	private ImageView _titleIcon = null;
	private TextView _titleMsg = null;
	private TextView _message1 = null;	
	
	public BaseMsg1Btn1ProgressDialogView(Activity activity) 
	{
		super(activity);
	}
	
	@Override
	public Dialog onCreateDialogView(Activity activity) 
	{
		// The dialog is kept in _dialog so updateProgress can reach it; the whole layout is built
		// inside its constructor.
		_dialog = new CustomProgressDialog(activity);
		return _dialog;
	}
	//ダイアログ画面の各コンポーネントの設定を行う
	//サブクラスで実装してください。
	abstract public void onSetViewParts();

	//各コンポーネントの中身を設定する
	//setMsg1Text 説明文１を設定します。
	//setBtn1Text ボタン１を設定します。
	//setTitleMsg viewのタイトルメッセージを設定します。
	//setTitleIcon タイトルバーのアイコンを設定します。
	public void setMsg1Text(int msg)
	{
		this._message1.setText(msg);
	}
	public void setBtn1Text(int msg)
	{
		this._button1.setText(msg);
	}	
	/**
	 * Disables the button and takes away its focus, so it can be neither tapped nor selected.
	 */
	public void setBtnDisabled()
	{
		this._button1.setEnabled(false);
		this._button1.setFocusable(false);
	}	
	public boolean isBtnEnabled()
	{
		return this._button1.isEnabled();
	}
	public void setTitleMsg(int id)
	{
		this._titleMsg.setText(id);
	}
	public void setTitleIcon(int drawabulResId)
	{
		this._titleIcon.setImageResource(drawabulResId);
	}
	//進捗バーを更新します。
	public void updateProgress(int progress)
	{
		// Calls made before onCreateDialogView are dropped, because no dialog exists yet.
		if (_dialog != null)
		{
			_dialog.updateProgress(progress);
		}
	}
	//ボタン１のクリックイベント
	//サブクラスで実装してください。
	abstract public void onDialogButtonClick();
	//ボタンを押したときのViewListenerの設定
	protected class OnButtonClickListener implements View.OnClickListener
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
	
	// ボタン１つの進捗バーダイアログのクラス
	protected class CustomProgressDialog extends CustomAlertDialog 
	{		
		//プログレスバーの最大値
		final private static int PROGRESS_MAXVAL = 100;
		//プログレスバーのbase
		private ProgressBar _progressBar = null;
		private TextView _percentText = null;
		private NumberFormat _percentFormat = null;
		//プログレスバーの更新をメインスレッドに渡すためのインスタンス
		private ViewUpdateHandler _handler = null;
		private SpannableString _ss = null;
		private int _progress = 0;
		/**
		 * True only between the dialog's onStart and onStop; updateProgress posts nothing while it
		 * is false.
		 */
		private boolean _hasStarted = false;
		
		//プログレスバーの設定をします。
		public CustomProgressDialog(Context context) 
		{
			super(context, R.style.Theme_CustomAlert);
			LayoutInflater factory = LayoutInflater.from(context);
			//外枠となるレイアウト設定
			LinearLayout view1 = (LinearLayout)factory.inflate(R.layout.dlg_m1b1_prog_h,null);
			//ボタンを外枠に追加
			View view2 = factory.inflate(R.layout.btn_prog_h,null);
			// The button layout is appended inside the outer layout, so the findViewById calls on
			// view1 below find the button as well.
			view1.addView(view2);
			//プログレスバードラワブル取得
			Drawable progDraw = context.getResources().getDrawable(R.drawable.progress_horizontal);
			//プログレスバーのレイアウト設定
			_progressBar = (ProgressBar)view1.findViewById(R.id.pb_dlg_prog_bar);
			_percentText = (TextView)view1.findViewById(R.id.tv_dlg_prog_percent);
			_titleMsg = (TextView)view1.findViewById(R.id.tv_dlg_title);
			_titleIcon = (ImageView)view1.findViewById(R.id.iv_dlg_icon);		
			_message1 = (TextView)view1.findViewById(R.id.tv_dlg_msg1);
			_button1 = (Button)view1.findViewById(R.id.b_dlg_btn1);
			//ボタンのイベントを設定する				
			_button1.setOnClickListener(new OnButtonClickListener());
			
			// Percent format with no fraction digits, so progress is shown as a whole percentage;
			// onSetViewParts then runs after every part is bound but before the layout is attached
			// as the custom title.
			_percentFormat = NumberFormat.getPercentInstance();
			_percentFormat.setMaximumFractionDigits(0);
			//各種表示項目にデータを設定する
			onSetViewParts();
			setCustomTitle(view1);
			_progressBar.setMax(PROGRESS_MAXVAL);
			_progressBar.setProgressDrawable(progDraw);
			_progressBar.setIndeterminate(false);
			// A Handler made with no arguments delivers to the thread that constructs the dialog,
			// so progress posted from elsewhere is applied on that thread.
			_handler = new ViewUpdateHandler();
			updateProgressView(0);
		}
		public void updateProgress(int progress)
		{
			if (_hasStarted == true)
			{
				// The progress value travels as the message's what field; while the dialog is not
				// started the value is dropped, not queued.
				_handler.sendEmptyMessage(progress);
			}
		}
		//プログレスバーの表示を対応する進捗の位置まで進めます。
		// 引数の範囲は0から100です。
		private void updateProgressView(int newProgress)
		{
			// Values outside 0 to 100 leave the bar and text unchanged. For 37: percent is 37 /
			// 100.0 = 0.37, formatted as "37%" in an English locale and made bold over its full
			// length.
			if ((newProgress < 0) || (PROGRESS_MAXVAL < newProgress))
			{
				return;
			}
			_progress = newProgress;
			//パーセントをテキストで表示します。
			final double percent = (double)_progress/(double)PROGRESS_MAXVAL;
			String percentStr = _percentFormat.format(percent);
			_ss = new SpannableString(percentStr);
			_ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, _ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			_progressBar.setProgress(_progress);
			_percentText.setText(_ss);
		}	
		
		//onStart()とonStop()はDialogの状態に限ったものであり、
		//アプリ実行中に於いてのActivityStatusとイコールではありません。
		
		@Override
		public void onStart() 
		{
			super.onStart();
			_hasStarted = true;
		}
		@Override
		protected void onStop() {
			super.onStop();
			// After stop, values sent through updateProgress are ignored until onStart runs again.
			_hasStarted = false;
		}
		
		//検索の起動を無効にする
		@Override
		public boolean onSearchRequested() 
		{
			// Returning false keeps a search request from starting while the dialog is up.
			return false;
		}
		
		//プログレスバーの更新をメインスレッドで安全に扱えるように、ハンドラーを設定します。
		private class ViewUpdateHandler extends Handler
		{
			 /*
		     * UIスレッド上で処理ができるようにHandlerのhandleMessageメソッドをオーバーライドする
		     */
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// msg.what carries the progress value posted by updateProgress.
				updateProgressView(msg.what);
			}
		}
	}
}
