/*
 * Builds the support menu screen as a ListView of SupportItem rows, in the order the constructor
 * adds them. One row's text comes from the sg manager at runtime, and that row is left out if the
 * lookup fails. The adapter uses one of two row layouts. The notification row carries a
 * ToggleButton that reads and writes the push status through NoticeManager as "Y" or "N". Tapping
 * any other row records an analysis stamp for its type and passes the row's commandId to
 * transferState. Errors are logged and then turned into transferFatalError.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmnotice.NoticeManager;

import java.util.ArrayList;
import java.util.List;

public class SupportMenuMainView extends BaseWindowView implements FunctionCodeInterface {

	/** サポート項目情報定義：リソースID */
	static private final SupportItem VER_ITEM = 
		new SupportItem(ItemType.VERSION, R.drawable.ic_support_info, R.string.text_msg_027, MfmStateId.COMMANDID_TRANS_SUPPORT_VERSION);

	static private final SupportItem HELP_ITEM = 
		new SupportItem(ItemType.HELP, R.drawable.ic_support_help, R.string.text_msg_048, MfmStateId.COMMANDID_START_HELP);

	static private final SupportItem APPL_DISCLAIMER_ITEM = 
		new SupportItem(ItemType.APP_DISCLAIMER, R.drawable.ic_support_regulation, R.string.text_msg_050, MfmStateId.COMMANDID_START_APPL_DISCLAIMER);

	static private final SupportItem BALANCE_DISCLAIMER_ITEM = 
		new SupportItem(ItemType.BALANCE_DISCLAIMER, R.drawable.ic_support_regulation, R.string.text_msg_049, MfmStateId.COMMANDID_START_BALANCE_DISCLAIMER);
	
	static private final SupportItem TUTORIAL_ITEM = 
		new SupportItem(ItemType.TUTORIAL, R.drawable.ic_setup_tutorial, R.string.text_msg_054, MfmStateId.COMMANDID_SHOW_TUTORIAL);

	/**
	 * Built with the three-argument constructor, so commandId stays 0. Tapping this row sends
	 * nothing; its ToggleButton does the work.
	 */
	static private final SupportItem PUSH_ITEM = 
		new SupportItem(ItemType.NOTIFICATION_SETTING, R.drawable.ic_setup_push, R.string.text_msg_055);
	
	/** サポート項目情報リスト */
	private List<SupportItem> supportItemList;
	
	/** リスナー */
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// The ListView position is used directly as an index into supportItemList, since the
		// adapter maps each position to the same list index.
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
			onClick(view, position);
		}
	};
	
	/**
	 * [イベント通知]サポートメニュー選択
	 * @param v
	 * @param position
	 */
	public void onClick(View v, int position) {
		try {
			// The shown code adds no header views, so position 0 is the first item added in the
			// constructor.
			SupportItem item = supportItemList.get(position);
			// Types not listed here (NOTIFICATION_SETTING, RESET) record no stamp. RESET still reaches
			// transferState; NOTIFICATION_SETTING has no state to send.
			switch (item.type) {
			case FELICA_DISCLAIMER://FeliCa免責事項
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_DISCLAIMER_FELICA);
				break;
			case APP_DISCLAIMER://Mfm免責事項
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_DISCLAIMER_MFM);
				break;
			case BALANCE_DISCLAIMER://電子マネー免責事項
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_DISCLAIMER_EMONEY);
				break;
			case VERSION://アプリバージョン
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_APP_VERSION);
				break;
			case HELP://ヘルプ
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_SITE_HELP);
				break;
			case TUTORIAL://チュートリアル再生
				AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_TUTORIAL);
				break;
			}
			// The notification row never had a commandId set, so skipping it keeps its default 0
			// away from transferState.
			if (item.type != ItemType.NOTIFICATION_SETTING) {
				transferState(item.commandId);
			}
		} catch (Exception e) {
			// Any exception, including one from transferState, ends in a fatal error transfer with
			// the logged error id.
			String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
			transferFatalError(errorId);
		}
	}

	/**
	 * コンストラクタ
	 * @param activity
	 */
	public SupportMenuMainView(Activity activity) {
		super(activity);
		
		// The screen stamp is recorded before the list is built, so it is stamped even if building
		// the layout later throws.
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_5_1);
		
		// サポートメニュー情報リストの作成
		supportItemList = new ArrayList<SupportItem>();
		// The order of add calls is the display order. With the sg lookup working there are 7 rows
		// and the FeliCa disclaimer sits at position 3. Without it there are 6 rows, and the app
		// disclaimer moves up to position 3.
		supportItemList.add(TUTORIAL_ITEM);
		supportItemList.add(HELP_ITEM);
		// 通知ON/OFF
		supportItemList.add(PUSH_ITEM);

		// The FeliCa disclaimer text is fetched at runtime and stored in the item's text field
		// instead of a resource id. Only SgMgrException is caught, and it just omits this row.
		try {
			// お客様用FeliCa免責事項の取得
			String disclaimer = (String) MfmAppData.getInstance().appContext.sgMgr.getSgValue(65);
			SupportItem item = new SupportItem(ItemType.FELICA_DISCLAIMER, R.drawable.ic_support_regulation,
					disclaimer, MfmStateId.COMMANDID_TRANS_SUPPORT_IMM);
			supportItemList.add(item);
		} catch (SgMgrException e) {
			// 取得できない場合は項目を追加しない
		}

		supportItemList.add(APPL_DISCLAIMER_ITEM);
		supportItemList.add(BALANCE_DISCLAIMER_ITEM);
		supportItemList.add(VER_ITEM);		

		// 画面の設定
		activity.setContentView(R.layout.win_support);
		
		// リストビューの設定
		ListView listView = (ListView) activity.findViewById(R.id.ll_item_support);
		// The adapter reads the outer supportItemList directly, so the list is complete before it
		// is attached.
		listView.setAdapter(new ListItemAdapter(activity));
		listView.requestFocus();
		
		// リスナーの設定
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * ListViewItemAdapter
	 *
	 */
	protected class ListItemAdapter extends BaseAdapter {
		/**
		 * Created once per adapter from the activity context and reused for every row inflation.
		 */
		private LayoutInflater mInflater;

		
		/**
		 * コンストラクタ
		 * @param activity
		 */
		public ListItemAdapter(Context activity) {
			this.mInflater = LayoutInflater.from(activity);
		}

		/**
		 * getCount
		 * @return int countValue
		 */
		public int getCount() {
			return supportItemList.size();
		}

		/**
		 * getItem
		 * @param position
		 * @return Object obj
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * getItemId
		 * @param position
		 * @return long id
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from handing a recycled push-row view to a normal row,
			// or the reverse. This count must match the 0/1 values from getItemViewType.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 only for the notification row and 0 for every other row, always below
			// getViewTypeCount.
			return supportItemList.get(position).type == ItemType.NOTIFICATION_SETTING ? 1 : 0;
		}

		/**
		 * getView
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return View view object
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			try {
				SupportItem item = supportItemList.get(position);
				// A new view is inflated only when there is no recycled one. The layout is chosen
				// by item type, and the view-type split guarantees it matches on reuse.
				if (convertView == null) {
					if(item.type == ItemType.NOTIFICATION_SETTING) {
						convertView = mInflater.inflate(R.layout.item_support_push, null);
					} else {
						convertView = mInflater.inflate(R.layout.item_support, null);
					}

					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.tv_menu_name);
					holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);

					if (item.type == ItemType.NOTIFICATION_SETTING) {
						holder.tb = (ToggleButton)convertView.findViewById(R.id.tb_push);
						convertView.setTag(holder);
						// The initial state is set before the listener is attached, so showing the
						// row does not trigger setPushReceiveStatus or a stamp.
						holder.tb.setChecked(getPushStatus());
						holder.tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								try {
									AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_5_1_PERMIT_NOTIFICATION_SETTING, isChecked);

									// The checked state maps to "Y" or "N". getPushStatus treats
									// only "N" as off.
									String status = (isChecked)?"Y":"N";
									MfmAppContext appcontext = (MfmAppContext)MfmAppData.getInstance().appContext;
									NoticeManager.getInstance(appcontext).setPushReceiveStatus(status);
								} catch (Exception e) {
									String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, SupportMenuMainView.this, e);
									transferFatalError(errorId);
								}
							}
						});
					} else {
						convertView.setTag(holder);
					}
				} else {
					// A recycled view reuses its holder. For the push row, the toggle keeps its
					// state and listener from inflation and is not read again here.
					holder = (ViewHolder) convertView.getTag();
				}

				// スタイル設定
				if (item.text != null) {
					//可変
					holder.text.setText(item.text);
				} else {
					//固定
					holder.text.setText(item.textResId);
				}
				// The icon is set, and the text just above it, on every call, new or recycled,
				// because a recycled view may have shown another item. A non-null text wins over
				// textResId.
				holder.icon.setImageResource(item.iconResId);
			} catch (Exception e) {
				// Failures while binding a row are logged and turned into a fatal error, and
				// whatever convertView holds is still returned.
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, SupportMenuMainView.this, e);
				transferFatalError(errorId);
			}
			
			return convertView;
		}
	}
	
	/**
	 * サポートリスト用情報
	 */
	static class SupportItem {
		/**
		 * Exactly one of text and textResId is used for display, and text takes priority when it
		 * is non-null.
		 */
		ItemType type;
		int iconResId;
		int textResId;
		String text;
		/**
		 * Stays 0 when built with the three-argument constructor.
		 */
		int commandId;
		
		SupportItem(ItemType itemType, int iconId, int textId, int commandId) {
			type = itemType;
			iconResId = iconId;
			textResId = textId;
			this.commandId = commandId;
		}
		
		/**
		 * Leaves textResId at 0, so the row shows only itemText.
		 */
		SupportItem(ItemType itemType, int iconId, String itemText, int commandId) {
			type = itemType;
			iconResId = iconId;
			text = itemText;
			this.commandId = commandId;
		}
		
		SupportItem(ItemType itemType, int iconId, int textId) {
			type = itemType;
			iconResId = iconId;
			textResId = textId;
			//ここではcommandIdは保持しない
		}
		
		@Override
		public String toString() {
			// Only type and commandId are shown; the icon and text are left out.
			StringBuilder sb = new StringBuilder();
			sb.append("SupportItem[");
			sb.append(type);
			sb.append(",");
			sb.append(commandId);
			sb.append("]");
			return sb.toString();
		}
	}

	private enum ItemType {
		VERSION, RESET, HELP, FELICA_DISCLAIMER, APP_DISCLAIMER, BALANCE_DISCLAIMER, TUTORIAL, NOTIFICATION_SETTING;
	}

	boolean getPushStatus() {
		MfmAppContext appcontext = (MfmAppContext)MfmAppData.getInstance().appContext;
		// Any status other than "N" counts as on, including "Y".
		return (NoticeManager.getInstance(appcontext).getPushReceiveStatus().equals("N")==true)?false:true;
	}

	/**
	 * ViewHolder
	 */
	static class ViewHolder {
		TextView text;
		ImageView icon;
		/**
		 * Set only for the notification row and null in every other holder.
		 */
		ToggleButton tb;
	}

	@Override
	public int getClassCode() {
		// Fixed identifier pair for FunctionCodeInterface, with the same function code 16 as the
		// other support views.
		return 48;
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
}
