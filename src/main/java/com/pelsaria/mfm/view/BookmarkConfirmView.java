/*
 * Confirmation dialog for starting a bookmarked service. The constructor records an analytics
 * stamp and keeps the bookmark; onCreateDialogView inflates dlg_m1b2_binfo, and setupLayout fills
 * the icon, service and provider names and the explanation from it and wires two buttons. The
 * first button stamps the yes event and transfers COMMANDID_START_BOOKMARK carrying the bookmark.
 * The second button and defaultButton both stamp the no event and transfer COMMANDID_CLOSE_DIALOG,
 * and a failing transfer is logged with its error id raised as a fatal error.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_BookmarkInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.data.BookmarkItem;

public class BookmarkConfirmView extends MfmDialogView
{
    /**
     * The bookmark shown and sent on confirm; setupLayout reads its fields, so it must not be
     * null.
     */
    private BookmarkItem bookmark;

    public BookmarkConfirmView(Activity activity, BookmarkItem info)
    {
        super(activity, "BookmarkConfirm");
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_8_3, info);

        bookmark = info;
    }

    @Override
	public Dialog onCreateDialogView(Activity activity) 
	{
		//ダイアログのレイアウト設定を行う
        final View layout = inflater.inflate(R.layout.dlg_m1b2_binfo, null);
        // The parts are filled before the layout becomes the dialog's custom title; inflater is
        // inherited from MfmDialogView.
        setupLayout(layout);
	
		//ダイアログのレイアウトのタイトルバーにビューをアタッチする
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);	    
        final CustomAlertDialog dialog = builder.create();
        dialog.setCustomTitle(layout);
			
		return dialog;
	}
    
    protected void setupLayout(View layout) {

        //アイコン
		final ImageView titleIcon = (ImageView)layout.findViewById(R.id.iv_dlg_icon);
        // The icon is looked up by the bookmark's service id through ViewUtil's bookmark icon
        // getter.
        ViewUtil.setImage(titleIcon, new ViewUtil.BookmarkIconDataGetter(), bookmark.serviceId);

		final TextView titleMsg = (TextView)layout.findViewById(R.id.tv_dlg_title);
        titleMsg.setText(bookmark.serviceName);
        TextView titleMsg2 = (TextView) layout.findViewById(R.id.tv_dlg_title2);
        titleMsg2.setText(bookmark.serviceProviderName);
        
		final TextView message1 = (TextView)layout.findViewById(R.id.tv_dlg_msg1);
        message1.setText(bookmark.bookmarkExplanation);

		final Button button1 = (Button)layout.findViewById(R.id.b_dlg_btn1);
		//ボタン１を設定する。
		button1.setText(R.string.btn_msg_041);
		button1.setOnClickListener(new OnButton1ClickListener());

		//ボタン２を設定する。
		final Button button2 = (Button)layout.findViewById(R.id.b_dlg_btn2);
		button2.setText(R.string.btn_msg_042);		
        button2.setOnClickListener(new OnButton2ClickListener());

    }

	// 戻るボタンはボタン２と同じ処理を行う
	@Override
	public void defaultButton()
	{
		onDialogButton2Click();
	}

    /**
     * The stamp is recorded before the try, so it is kept even when the transfer fails.
     */
    public void onDialogButton1Click()
    {
        AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_3_YES, bookmark);
        try
        {
            final MfmTransferData_BookmarkInfo bookmarkData = new MfmTransferData_BookmarkInfo();
            bookmarkData.bookmark = bookmark;

            // The bookmark travels wrapped in an MfmTransferData_BookmarkInfo together with the
            // start command.
            transferState(MfmStateId.COMMANDID_START_BOOKMARK, bookmarkData);
        }
        catch (Exception e) //全例外をキャッチ
        {
            final String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }
    }

	/**
	 * Closes the dialog; it is reached both from the second button and from defaultButton.
	 */
	public void onDialogButton2Click()
    {
        AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_3_NO);
        try
        {
            transferState(MfmStateId.COMMANDID_CLOSE_DIALOG);
        }
        catch (final Exception e)
        {
            final String errorId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }
    }

	@Override
	public int getFunctionCode()
	{
		return 16;
	}

	protected class OnButton1ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
            onDialogButton1Click();
		}
	}

	protected class OnButton2ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Routes through defaultButton, so the second button and the default action share one
			// path.
			defaultButton();
		}
	}

	@Override
	public int getClassCode()
	{
		return 60;
	}
}
