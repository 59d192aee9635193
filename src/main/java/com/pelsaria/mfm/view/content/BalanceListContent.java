/*
 * Shows the fetched balance items in a list and turns user actions on them into callbacks or state
 * transitions. The owning group fills it through clear, setBalanceList and checkEmpty. The adapter
 * reads the balanceList field directly, so each replacement of that list is followed by
 * notifyDataSetChanged. The refresh button calls ActionListener.refresh, the priority checkbox
 * saves its state to ServicePreference, and a row tap starts the balance service state with that
 * item. An exception in any of these handlers, or while building a row, is logged and turned into
 * a fatal error transfer.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_BalanceInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * [3.3]ＣｏｎＳａ残高一覧画面。
 * 
 *
 */
public class BalanceListContent extends Content 
             implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by start and stop. Every menu flag is on except modelchangeMenu, and stop passes the
     * same flags when it hides the disclaimer.
     */
    static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();
    static {
        OPTIONS_MENU.update = true;
        OPTIONS_MENU.usedMemory = true;
        OPTIONS_MENU.supportMenu = true;
        OPTIONS_MENU.ccSettings = true;
        OPTIONS_MENU.disclaimerMenu = true;
        OPTIONS_MENU.modelchangeMenu = false;
        OPTIONS_MENU.helpMenu = true;
    }
    
    private ListItemAdapter adapter;

	/**
	 * Never null: it starts as an empty ArrayList, and setBalanceList swaps a null argument for an
	 * empty list.
	 */
	private List<BalanceServiceItem> balanceList = new ArrayList<BalanceServiceItem>();
    
    private ListView listView;
    
    private CheckBox cb;
    
    protected ActionListener listener;
    
    protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
    
    protected MessageHelper messageHelper;
    
    /**
     * 残高表示文字列予め定義
     */
    private String balanceFormat;
    
    /**
     * 残高非表示文字列予め定義
     */
    private String balanceDisable;
    
    /**
     * dcmxmini残高表示文字列予め定義
     */
    private String balanceDcmxMiniFormat;
    
    
    public BalanceListContent(Activity activity, ActionListener listener) {
        super(activity);
        
        this.listener = listener;
        
        view = inflater.inflate(R.layout.content_balance, null);
        listView = (ListView)view.findViewById(R.id.lv_content_list);
        
        adapter = new ListItemAdapter();
        listView.setAdapter(adapter);
        
        Button b = (Button)view.findViewById(R.id.b_balance_refresh);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(this);
        
        cb = (CheckBox)view.findViewById(R.id.cb_balance_priority_setting);
        cb.setOnClickListener(this);
        
        listView.setOnItemClickListener(this);
        
        // The format strings are read once here, so getView does not look them up for every row.
        balanceFormat = activity.getString(R.string.balance_format);
        balanceDisable = activity.getString(R.string.balance_disable);
        
        balanceDcmxMiniFormat = activity.getString(R.string.balance_dcmxmini_format);
        
        messageHelper = new MessageHelper(activity, view);
    }
    
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            // The default branch handles the refresh button, which is the only other view given
            // this listener; the checkbox is matched by its own case.
            default:
                AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_3_3_UPDATE);
                listener.refresh();
                break;
                
            case R.id.cb_balance_priority_setting:
                CheckBox cb = (CheckBox)v;
                boolean check = cb.isChecked();
                // The priority choice is saved on every click, not when the user leaves the
                // screen; start reads it back into the checkbox.
                ServicePreference.getInstance().saveBalancePriority(activity, check);
                AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_3_3_CHECKBOX);
                break;
            }
            
        } catch (Exception e) {
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errId);
        }
    }

    public void setBalanceList(List<BalanceServiceItem> list) {
		// The caller's list is stored as is, not copied, so the adapter reads from that same list
		// object on each redraw.
		this.balanceList = (list == null ? Collections.<BalanceServiceItem>emptyList() : list);
        adapter.notifyDataSetChanged();
    }
    
    public void clear() {
        setBalanceList(null);
        // This also drops any posted messages, so a following checkEmpty decides afresh.
        messageHelper.clear();
    }
    
    public void checkEmpty() {
        // An existing message takes precedence. info_msg_10 is added only when no message is
        // posted and the list is empty; for example, clear followed by checkEmpty on an empty list
        // gives exactly one message.
        if (messageHelper.hasMessage()) {
            //何もしない
            
        } else if (balanceList.isEmpty()) {
            messageHelper.addMessage(R.string.info_msg_10);
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        try {
            // A position at or past the list size is ignored.
            if (position < balanceList.size()) {
                BalanceServiceItem item = balanceList.get(position);
                
                MfmTransferData_BalanceInfo data = new MfmTransferData_BalanceInfo();
                data.balance = item;
                
                AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_3_3_LIST_ITEM_CLICK, item);
                
                transferState(MfmStateId.COMMANDID_START_BALANCE_SERVICE, data);
            }
            
        } catch (Exception e) {
            String errId = AppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errId);
        }
    }
    
    public void start() {
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_3_3);
        
        super.start();
        
        ServicePreference sp = ServicePreference.getInstance();
        
        // This is reloaded on each start, so the checkbox shows the stored preference.
        cb.setChecked(sp.loadBalancePriority(activity));
        
        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_33);
        mainContent.setSubTitle(R.string.cnt_detail_33);
        mainContent.setDisclaimerVisible(true, OPTIONS_MENU);
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // The third tab is marked selected and the others enabled, whereas the processing screen
        // disables them.
        mainContent.setTabMenuStatus(MainContentView.TabStatus.ENABLED,
                                     MainContentView.TabStatus.ENABLED,
                                     MainContentView.TabStatus.SELECTED,
                                     MainContentView.TabStatus.ENABLED,
                                     MainContentView.TabStatus.ENABLED);
        mainContent.setActionItemsStatus();
    }
    
    public void stop() {
        super.stop();
        
        mainContent.setDisclaimerVisible(false, OPTIONS_MENU);
    }
    
    public int getFunctionCode() {
        return 16;
    }

    public int getClassCode() {
        return 70;
    }
    
    public interface ActionListener {
        public void refresh();
    }
    
    protected class ListItemAdapter extends BaseAdapter {
    
        /**
         * There are two row layouts: type 1 for an item whose isDcmxMini() is true, and type 0
         * otherwise. A recycled convertView therefore always has the layout of the item being
         * bound.
         */
        public int getViewTypeCount() {
            return 2;
        }
    
        public int getItemViewType(int position) {
            return balanceList.get(position).isDcmxMini() ? 1 : 0;
        }
    
        public int getCount() {
            // No rows are reported while the activity is finishing.
            return (activity.isFinishing() ? 0 : balanceList.size());
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        
            try {
                BalanceServiceItem item = balanceList.get(position);
                
                ViewHolder holder;
                
                // A new row is inflated and its three views are cached in a ViewHolder set as the
                // tag. A recycled row reuses that holder instead of searching the view tree again.
                if (convertView == null) {
                    if (item.isDcmxMini()) {
                        convertView = activity.getLayoutInflater().inflate(R.layout.item_balance2, null);
                    } else {
                        convertView = activity.getLayoutInflater().inflate(R.layout.item_balance1, null);
                    }
                    holder = new ViewHolder();
                    holder.ivSvcIcon = (ImageView)convertView.findViewById(R.id.iv_balance_icon);
                    holder.tvSvcName = (TextView)convertView.findViewById(R.id.tv_balance_name);
                    holder.tvBalance = (TextView)convertView.findViewById(R.id.tv_balance_value);
                    
                    convertView.setTag(holder);
                    
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                
                // A row built while the activity is finishing is returned without setting its text
                // or icon.
                if (! activity.isFinishing()) {

                    // An isDcmxMini row uses a fixed name and icon and shows two amounts, the
                    // value and the limit.
                    if (item.isDcmxMini()) {
                        holder.tvSvcName.setText(R.string.srv_name_dcmxmini);
                        holder.ivSvcIcon.setImageResource(R.drawable.dcardicon);
                        
	                    String val;
	                    String lim;
	                    
                        // Each amount is formatted with balanceFormat only when its display flag
                        // allows it, and is otherwise replaced by balanceDisable. For example, a
                        // shown value and a hidden limit give format(balanceDcmxMiniFormat,
                        // format(balanceFormat, balanceValue), balanceDisable).
                        if (item.isValueDisplayEnable()) {
	                    	val = String.format(balanceFormat, item.balanceValue);
	                    }
	                    else {
	                    	val = balanceDisable;
	                    }

	                    if (item.isLimitDisplayEnable()) {
	                    	lim = String.format(balanceFormat, item.balanceLimit);
	                    }
	                    else {
	                    	lim = balanceDisable;
	                    }
	                    
	                    String balance = 
	                    	String.format(balanceDcmxMiniFormat, val, lim);
	                    
                        holder.tvBalance.setText(balance);
	                    
                    } else {
                        holder.tvSvcName.setText(item.serviceName);
                        ViewUtil.setImage(holder.ivSvcIcon, new ViewUtil.BalanceIconDataGetter(), item.serviceId);
                        
	                    String balance;
	                    
	                    if (item.isValueDisplayEnable()) {
	                    	balance = String.format(balanceFormat, item.balanceValue);
	                    }
	                    else {
	                    	balance = balanceDisable;
	                    }
	                    
                        holder.tvBalance.setText(balance);
                    }

                }
            } catch (Exception e) {
                // The error is logged against the outer content and routed to the fatal error
                // path; convertView is still returned.
                String errId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, BalanceListContent.this, e);
                transferFatalError(errId);
            }
            
            return convertView;
        }
    }
    
    static class ViewHolder {
        TextView tvSvcName;
        ImageView ivSvcIcon;
        TextView tvBalance;
    }
}
