/*
 * Shows the service list as a scrolling list with one row per service, holding its name, icon and
 * a privacy marker. The constructor inflates the page layout, attaches an adapter over the
 * inherited serviceList, and registers the page itself for tap and long-press handling. The
 * adapter binds rows on demand and reuses recycled row views. Privacy services get a disabled row.
 * Once the activity is finishing, the adapter shows nothing. Any exception while binding a row is
 * logged and handed to transferFatalError.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.ListProviderData;

import java.util.List;

/**
 * サービスリスト画面のリスト型クラス
 *
 */
public class ServiceListTypeListPage extends ServiceListPage {
	protected ListView listView = null;
	
	
	//コンストラクタ
	public ServiceListTypeListPage(Activity viewActivity, 
								List<ListProviderData.ServiceData> serviceList,
								String serviceListName,
								String backStr) {
		super(viewActivity, serviceList, serviceListName, backStr);

		//カスタムレイアウトの設定
		view = inflater.inflate(R.layout.content_listview, null);
		// The list view is looked up inside the freshly inflated layout, so this lookup must come
		// after the inflate call.
		listView = (ListView) view.findViewById(R.id.lv_content_list);
		
		//listViewとデータをつなげる
		adapter = new ListItemAdapter();
		// The adapter is kept in the inherited adapter field as well as set on the list, so other
		// code in the page can reach the same instance.
		listView.setAdapter(adapter);
		
		//リスナーの設定
		listView.setOnItemClickListener(this);
		// The page itself is passed as both listeners, so taps and long presses on rows go to its
		// own handler methods.
		listView.setOnItemLongClickListener(this);
		
		//メッセージへルパー設定
		messageHelper = new MessageHelper(viewActivity, view);
	}
	
	/**
	 * Scrolls the list so that the given row position is at the top.
	 */
	public void setSelection(int position) {
		listView.setSelection(position);
	}
	
	protected class ListItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	//Activity を finish してたら count を 0 にしてリストアイテムを表示しない
        	int cnt;
        	// A finishing activity reports a count of zero, so the list asks for no rows and
        	// getView is not driven into serviceList.
        	if (activity.isFinishing() == true) {
        		cnt = 0;
        	} else {
        		cnt = serviceList.size();
        	}
            return cnt;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){
            try {
                ViewHolder holder;
                // A new holder and view are built only for a fresh row. Recycled rows reuse the
                // holder stored in the view tag. The privacy drawable is the same for every row,
                // so it is set once here.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_service_list, null);
                    
                    holder.serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
                    holder.imageIcon = (ImageView) convertView.findViewById(R.id.iv_service_icon);
                    holder.imagePrivacy = (ImageView) convertView.findViewById(R.id.iv_service_privacy);
                    holder.imagePrivacy.setBackgroundResource(R.drawable.privacy);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder)convertView.getTag();
                }

                // While finishing, a recycled row is returned without being rebound.
                if (activity.isFinishing() == false) {
                    ListProviderData.ServiceData service = serviceList.get(position);
                    
                    holder.serviceName.setText(service.serviceName);

                    ViewUtil.setImage(holder.imageIcon,
                                    new ViewUtil.ServiceIconDataGetter(),
                                    service.serviceId);
                    
                    //privacy処理
                    if (service.isPrivacy == true) {
                        // Both enabled states and the marker visibility are set in each branch
                        // because rows are recycled. For example, a row that last showed a private
                        // service and is reused for a public one would otherwise stay disabled
                        // with the marker showing.
                        convertView.setEnabled(false);
                        holder.serviceName.setEnabled(false);
                        holder.imagePrivacy.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setEnabled(true);
                        holder.serviceName.setEnabled(true);
                        holder.imagePrivacy.setVisibility(View.INVISIBLE);
                    }
                }
            } catch(Exception e) {
                // The log call returns an error id, which is passed on to transferFatalError. The
                // row view is still returned afterwards.
                String errId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListTypeListPage.this, e);
                transferFatalError(errId);
            }
            
            return convertView;
        }
	}
	
	//機能コードを返す
	public int getFunctionCode(){
		return 16;
	}
	
	//クラスコードを返す
	public int getClassCode(){
		return 91;
	}
}
