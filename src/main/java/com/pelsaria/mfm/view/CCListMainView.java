/*
 * Lists the credit card services returned by ControlFunctionLibrary and lets the user pick one to
 * change. The constructor reads the list once into _serviceList, binds a CCListAdapter that draws
 * each row from that list, and registers this view as the click listener, so the adapter and
 * onItemClick share the same list by position. Clicking a disabled entry loads its icon and opens
 * the settings confirmation with the item and the bitmap. Errors go to the service failure screen
 * or to the fatal error screen.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_CCServiceInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.content.MessageHelper;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.data.CCServiceItem;

import java.util.List;

/**
 * クレジットカード選択(メイン)画面.
 */
public class CCListMainView extends BaseWindowView implements FunctionCodeInterface,AdapterView.OnItemClickListener {
	
	/**サービスリスト*/
	protected List<CCServiceItem> _serviceList = null;
	
	private ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
	/**{@link Activity}*/
	protected Activity activity;

	/**{@link MessageHelper}*/
	protected MessageHelper messageHelper;

	/**
	 * 画面生成前処理.<br>
	 * 
	 * @param activity Activity
	 */
	public CCListMainView(Activity activity) {
		super(activity);
		this.activity = activity;
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_10_2);

		//クレジットカードリストの取得
		try {
			// The list is read before setContentView, so if the library throws, no layout is set
			// and construction fails with UIException.
			_serviceList = cfl.getCCServiceInfo();
		} catch (ControlFunctionLibraryException e) {
			throw new UIException("Invalid status.", e);
		}
		//ウィンドウ情報
		activity.setContentView(R.layout.win_cclist);
		//クレジットカードリストビュー
		ListView lv = (ListView)activity.findViewById(R.id.lv_ccservicelist);
		//クレジットカードリストビューアダプター
		CCListAdapter adapter = new CCListAdapter();
		lv.setAdapter(adapter);
		//クリックリスナー登録
		lv.setOnItemClickListener(this);
		View rootView = activity.findViewById(R.id.ll_base);
		messageHelper = new MessageHelper(activity, rootView);
		// An empty list gives zero rows, so the info message is added in their place.
		if (_serviceList.isEmpty()) {
			messageHelper.addMessage(R.string.info_msg_12);
		}
		//フォーカスを設定
		rootView.requestFocus();

	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	/**
	 * 選択時処理.<br>
	 * 
	 * @param parent 親
	 * @param view ビュー
	 * @param position ポジション
	 * @param id ID
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// position is used directly as an index into _serviceList, the same list the adapter
			// drew its rows from, so each click matches the row that was drawn.
			CCServiceItem service = _serviceList.get(position);
			AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_10_2_LIST_ITEM_CLICK ,service);

			//クレジットカードが有効な場合はアクションなし
			if(!service.enable) {
				byte[] bData = cfl.getCCIconData(service.serviceId);
				Bitmap iconImage = null;
				// Example: null icon bytes leave iconImage null, and bytes that BitmapFactory
				// cannot decode also yield null. Either way the click goes to the service failure
				// screen instead of the confirmation.
				if ( bData != null ) {
					iconImage = BitmapFactory.decodeByteArray(bData, 0, bData.length);
				}
				if(iconImage != null){
					//情報変更確認画面へ遷移（ID：84）
					transferState(MfmStateId.COMMANDID_TRANS_CCSETTINGS, new MfmTransferData_CCServiceInfo(service, iconImage));
				}else{
					//エラー時、一般エラー画面(ID：88)へ
					transferState(MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED);
				}
			}
		} catch (ControlFunctionLibraryException e) {
			// Library failures are logged as warnings and shown as a service failure. Anything
			// else, such as a position outside the list, is logged as an error, and its log ID is
			// passed to the fatal error screen.
			AppData.getInstance().logMgr.out(LogMgr.CatExp.WAR, this, e);
			//一般エラー画面(ID：88)へ
			transferState(MfmStateId.COMMANDID_TRANS_GET_SERVICE_FAILED);
		} catch (Exception e) {//その他はシステムエラーとする
			String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e); 
			transferFatalError(errId);
		}
	}

	/**
	 * クレジットカードリストビューアダプター.
	 */
	protected class CCListAdapter extends BaseAdapter {

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			// Reporting zero rows once the activity is finishing keeps the ListView from asking
			// getView for any row.
			return activity.isFinishing() ? 0 : _serviceList.size();
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Items are not exposed through the adapter; onItemClick reads _serviceList itself by
			// position.
			return null;
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 画面表示処理.<br>
		 * 
		 * @param position ポジション
		 * @param convertView ビューコンバート
		 * @param parent 親
		 * @return ビュー
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				CCServiceItem item = _serviceList.get(position);
				ViewHolder holder;
				// A recycled row already holds its child views in its tag, so findViewById runs
				// only when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = activity.getLayoutInflater()
							.inflate(R.layout.item_ccservice_list, null);
					holder.icon = (ImageView)convertView.findViewById(R.id.iv_ccservice_icon);
					holder.name = (TextView)convertView.findViewById(R.id.tv_ccservice_name);
					holder.enable = (TextView)convertView.findViewById(R.id.tv_ccservice_enable);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				//ライフサイクルを確認。終了に遷移していなければViewをセット
				if( !activity.isFinishing() ){
					// ViewUtil#setImageをコール
					ViewUtil.setImage(holder.icon, new ViewUtil.CCIconDataGetter(), item.serviceId);
					//サービス名・有効無効セット
					holder.name.setText(item.serviceName);
					// Enabled entries get the valid label and enabled text; disabled ones get the
					// invalid label and disabled text. This matches onItemClick, which acts only
					// on disabled entries.
					if(item.enable == true){
						holder.enable.setText(R.string.valid);
						holder.name.setEnabled(true);
						holder.enable.setEnabled(true);
					} else {
						holder.enable.setText(R.string.invalid);
						holder.name.setEnabled(false);
						holder.enable.setEnabled(false);
					}
				}
			} catch (Exception e) {//その他はシステムエラーとする
				String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, CCListMainView.this, e); 
				transferFatalError(errId);
			}
			return convertView;
		} 
	}

	/**
	 * ビューホルダー.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView enable;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getClassCode()
	 */
	public int getClassCode() {
		return 94;
	}

	/* (非 Javadoc)
	 * @see com.pelsaria.cmnlib.FunctionCodeInterface#getFunctionCode()
	 */
	public int getFunctionCode() {
		return 16;
	}
}
