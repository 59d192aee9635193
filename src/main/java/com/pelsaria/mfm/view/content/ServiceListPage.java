/*
 * Base class for one pager page of services, shared by the grid and list variants, which supply
 * the view, the adapter and setSelection(). A tap launches the service's application and, on
 * success, updates its display order through the control library. The listener then refetches the
 * shared lists, and the service is reselected at its new index on the UI thread. A long press
 * opens the detail screen for services whose coordination type allows it. Failures become state
 * transfers or a fatal-error transfer instead of reaching the widget.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_ServiceId;
import com.pelsaria.mfm.main.ServiceMainActivity;
import com.pelsaria.mfm.view.Page;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfm.view.ViewHandler;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.ListProviderData;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceListPage extends Page
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


	/**
	 * ServiceListGroup implements this and refills the very list objects the pages hold, so a page
	 * never needs to be handed a new list.
	 */
	public interface ServiceListChangedListener {
		void updateServiceList();
	}


	protected BaseAdapter adapter;
	protected MessageHelper messageHelper;
	protected ServiceMainActivity _activity = null;
	/**
	 * The constructor replaces this with the caller's list and keeps that reference, so the page
	 * reads the group's shared list directly.
	 */
	protected List<ListProviderData.ServiceData> serviceList = new ArrayList<ListProviderData.ServiceData>();
	protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
	protected ServiceListChangedListener listener;


	public ServiceListPage(Activity activity, List<ListProviderData.ServiceData> serviceList, String id, String title) {
		super(activity, id, title);
		_activity = (ServiceMainActivity)activity;
		this.serviceList = serviceList;
	}
	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setServiceListChangedListener(ServiceListChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		try {
			// Taps past the end of the list are ignored, as are taps delivered to a page other
			// than the pager's current one.
			if (position < serviceList.size()) {
				String curId = pagerHelper.getCurrentPageId();
				if (!this.getId().equals(curId))
					return;

				ListProviderData.ServiceData service = serviceList.get(position);
				AnalysisManager.stamp(MfmStamp.Event.ACTION_MYSERVICE_LIST_ITEM_CLICK, service);
				boolean rc = ViewUtil.runFelicaServiceApplication(this, service.serviceId);
				// The display order is updated only when launching the application reports
				// success.
				if (rc) {
					updateServiceIndicationOrder(service.serviceId);
				}
			}
		} catch (ControlFunctionLibraryException ec) {
			// Two storage error ids map to their own error states; any other library error id, and
			// any other exception, including the UIException thrown when the service is missing
			// after reordering, is logged and ends in a fatal-error transfer.
			switch (ec.getErrorId()) {
				case ControlFunctionLibraryException.ID_STRAGE_FULL:
					transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
					break;
				case ControlFunctionLibraryException.ID_FILE_CRASHED:
					transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
					break;
				default:
					String errorId = appContext.logMgr.out(LogMgr.CatExp.ERR, this, ec);
					transferFatalError(errorId);
					break;
			}
		} catch (Exception e) {
			String errorId = appContext.logMgr.out(LogMgr.CatExp.ERR, this, e);
			transferFatalError(errorId);
		}
	}

	/**
	 * Order matters: the library reorders first, the listener then refetches the lists, and only
	 * then is the index searched in serviceList, the same object the refetch refilled. Example: a
	 * service tapped at index 4 that the library now places first is found at 0, and the view
	 * scrolls to 0. With no listener, the search runs on the unchanged list.
	 */
	void updateServiceIndicationOrder(String serviceId) throws ControlFunctionLibraryException {
		cfl.updateServiceIndicationOrder(serviceId);

		if (null != listener) {
			listener.updateServiceList();
		}

		// Find the service's position in the reordered list.
		final int new_pos = findServiceIdIndexInNewServiceList(serviceList, serviceId);

		adapter.notifyDataSetChanged();
		// The selection is posted through ViewHandler to the UI thread after the adapter has been
		// told the data changed.
		ViewHandler.getInstance().runUIThread(activity, new ViewHandler.UIRunnable() {
			@Override
			public void run() throws Exception {
				setSelection(new_pos);
			}
		});
	}

	abstract public void setSelection(int position);

	/**
	 * Linear search by serviceId that returns the first match; when nothing matches it throws
	 * UIException naming the id and the list, rather than returning -1.
	 */
	private int findServiceIdIndexInNewServiceList(List<ListProviderData.ServiceData> serviceList, String serviceId) throws UIException {
		for (int index = 0; index < serviceList.size(); index++) {
			if (serviceList.get(index).serviceId.equals(serviceId)) {
				return index;
			}
		}
		throw new UIException("not found. " + serviceId + ", " + serviceList);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {

		// Stays false unless a detail transfer happens, so the long press is left unconsumed for
		// type 1, on another page and on error.
		boolean retval = false;

		try {
			String curId = pagerHelper.getCurrentPageId();
			if (!this.getId().equals(curId))
				return retval;

			ListProviderData.ServiceData service = serviceList.get(position);
			AnalysisManager.stamp(MfmStamp.Event.ACTION_MYSERVICE_LIST_ITEM_LONG_CLICK, service);

			int ret_coodtype = cfl.getServiceCoordinationType(service.serviceId);
			// Type 1 does nothing; types 2 and 3 open the service detail state with the id and
			// version; any other value throws and is handled by the catch below as a fatal error.
			switch (ret_coodtype) {
				case 1:
					retval = false;
					break;
				case 2:
				case 3:
					MfmTransferData_ServiceId data = new MfmTransferData_ServiceId();
					data.serviceId = service.serviceId;
					data.serviceVersion = service.serviceVersion;
					transferState(
							MfmStateId.COMMANDID_START_SERVICEDETAIL,
							data
							);
					retval = true;
					break;
				default:
					throw new UIException("unknown type. " + ret_coodtype);
			}

		} catch (Exception e) {
			String errorId = appContext.logMgr.out(LogMgr.CatExp.ERR, this, e);
			transferFatalError(errorId);
		}
		return retval;
	}

	public MessageHelper getMessageHelper() {
		return messageHelper;
	}

	public boolean isListEmpty() {
		return serviceList.isEmpty();
	}

	/**
	 * Keeps a recycled cell's child views in its tag, so binding a reused cell skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imageIcon;
		ImageView imagePrivacy;
		TextView serviceName;

		@Override
		public String toString() {
			return "ViewHolder[" + imageIcon + ", " + imagePrivacy + ", " +  serviceName + "]";
		}
	}
}
