/*
 * Shows one service list as a grid whose column count depends on orientation, using two counts
 * read from the settings manager when the page is built. The inner adapter draws each cell from
 * the shared serviceList by position and greys out privacy services. It reports nothing while the
 * activity is finishing. Clicks and long clicks go to the handlers inherited from ServiceListPage,
 * which calls setSelection() to scroll to a reordered service.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.ListProviderData;

import java.util.List;

public class ServiceListTypeGridPage extends ServiceListPage {

	/**
	 * Landscape column count, read with settings key 30; a failed read throws from the
	 * constructor, so a built page never keeps the -1 default.
	 */
	protected int gridClMNumH = -1;
	/**
	 * Portrait column count, read with settings key 29.
	 */
	protected int gridClMNumV = -1;
	protected GridView gridView = null;

	public ServiceListTypeGridPage(
			Activity activity,
			List<ListProviderData.ServiceData> serviceList, String id, String title) {

		super(activity, serviceList, id, title);

		view = inflater.inflate(R.layout.content_gridview, null);

		gridView = (GridView)view.findViewById(R.id.gv_content_grid);
		adapter = new GridItemAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		messageHelper = new MessageHelper(activity, view);

		try {
			gridClMNumH = (Integer)appContext.sgMgr.getSgValue(30);
			gridClMNumV = (Integer)appContext.sgMgr.getSgValue(29);
		} catch (SgMgrException e) {
			// A missing setting aborts page construction with UIException.
			throw new UIException("No required fields.", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// 画面向きにより表示カラム数が違う為、その対応
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// start() makes the same choice from the activity's stored orientation, so both places
			// must pick the H count for landscape and the V count otherwise.
			gridView.setNumColumns(gridClMNumH);
		} else {
			gridView.setNumColumns(gridClMNumV);
		}
	}

	protected class GridItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No items while the activity is finishing
			return activity.isFinishing() ? 0 : serviceList.size();
		}

		/**
		 * getItem and getItemId return placeholders; the click handlers look services up by
		 * position in serviceList instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ServiceListPage.ViewHolder holder;
				// A fresh cell is inflated and given a holder, while a recycled cell reuses the
				// holder in its tag; the grid cell has no privacy icon, so imagePrivacy stays
				// null.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_service_grid, parent, false);
					holder.serviceName = (TextView)convertView.findViewById(R.id.tv_service_name);
					holder.imageIcon = (ImageView)convertView.findViewById(R.id.iv_service_icon);
					holder.imagePrivacy = null;
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}

				// Leave the item unbound while the activity is finishing
				if (!activity.isFinishing()) {
					ListProviderData.ServiceData service = serviceList.get(position);
					holder.serviceName.setText(service.serviceName);
					ViewUtil.setImage(holder.imageIcon, new ViewUtil.ServiceIconDataGetter(), service.serviceId);

					// Both branches set the enabled state because a recycled cell keeps its
					// previous value; a privacy service disables the cell and its name.
					if (service.isPrivacy) {
						convertView.setEnabled(false);
						holder.serviceName.setEnabled(false);
					} else {
						convertView.setEnabled(true);
						holder.serviceName.setEnabled(true);
					}
				}

			} catch (Exception e) {
				// A binding error is logged and ends in a fatal-error transfer, and the cell is
				// still returned to the grid.
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, ServiceListTypeGridPage.this, e);
				transferFatalError(errorId);
			}

			return convertView;
		}
	}


	@Override
	public void setSelection(int position) {
		gridView.setSelection(position);
	}

	@Override
	public void start() {
		// Example: with a landscape count of 5 and a portrait count of 3, a start in landscape
		// shows 5 columns; otherwise it shows 3.
		final int gridClMNum = ((_activity._orientation == Configuration.ORIENTATION_LANDSCAPE) ? 
																			gridClMNumH : gridClMNumV);
		gridView.setNumColumns(gridClMNum);
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}
	
	@Override
	public int getClassCode() {
		return 90;
	}
}
