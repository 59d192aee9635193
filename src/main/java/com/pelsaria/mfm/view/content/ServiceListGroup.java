/*
 * Holds the services behind the service list screen in three lists: every service, plus the
 * subsets that ServiceFilter picks for felicaList and uiccList. It shows them through either a
 * grid content or a list content, chosen by the saved view type. start() fills the lists, fetches
 * the warning info and makes the matching content current. The same three list objects are handed
 * to each content when it is built, so later refreshes refill them in place instead of replacing
 * them. updateServiceList() is the callback pages use after a reorder, and switchAndSaveViewType()
 * flips between the two contents and stores the choice.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;

import com.pelsaria.mfm.view.ContentGroup;
import com.pelsaria.mfm.view.ServiceFilter;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfm.view.UIException;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.ArrayList;
import java.util.List;

public class ServiceListGroup extends ContentGroup implements ServiceListPage.ServiceListChangedListener {

	protected List<ListProviderData.ServiceData> allList = new ArrayList<ListProviderData.ServiceData>();
	protected List<ListProviderData.ServiceData> felicaList = new ArrayList<ListProviderData.ServiceData>();
	protected List<ListProviderData.ServiceData> uiccList = new ArrayList<ListProviderData.ServiceData>();
	protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
	protected ErrorList errorList;
	protected ServiceListTypeGridContent gridContent;
	protected ServiceListTypeListContent listContent;
	/**
	 * Loaded from ServicePreference at construction; in getViewTypeContent() GRID selects the grid
	 * content and any other value selects the list content.
	 */
	protected ServicePreference.ViewType currentViewType;

	public ServiceListGroup(Activity activity) {
		super(activity);
		currentViewType = ServicePreference.getInstance().loadViewType(activity);
	}

	/**
	 * Appends without clearing, so each call must follow a clear or it duplicates entries; both
	 * subsets are filtered from the same fetched list, keeping them consistent with allList, and a
	 * library failure is rethrown as UIException.
	 */
	void setupList() throws UIException {
		try {
			List<ListProviderData.ServiceData> list = cfl.getServiceDataList();
			allList.addAll(list);
			ServiceFilter filter = new ServiceFilter(appContext);
			felicaList.addAll(filter.getFelicaServiceList(list));
			uiccList.addAll(filter.getUiccServiceList(list));
		} catch (ControlFunctionLibraryException e) {
			throw new UIException("Invalid status.", e);
		}
	}

	public void updateServiceList() throws UIException {
		// Clearing instead of assigning new lists keeps the references held by already built
		// contents and their pages valid, so they show the refetched data; only the current view
		// type's content is notified afterwards.
		allList.clear();
		felicaList.clear();
		uiccList.clear();
		setupList();
		getViewTypeContent().notifyDataSetChanged();
	}

	/**
	 * Each content is built lazily on its first request and then kept, so switching back reuses
	 * the same instance; a newly built content gets this group as its change listener and whatever
	 * errorList holds at that moment.
	 */
	private ServiceListContent getViewTypeContent() {
		ServiceListContent retContent = null;
		if (ServicePreference.ViewType.GRID == currentViewType) {
			if (gridContent == null) {
				gridContent = new ServiceListTypeGridContent(
									activity,
									allList,
									felicaList,
									uiccList
								);
				gridContent.setServiceListChangedListener(this);
				gridContent.setErrorList(errorList);
				gridContent.checkEmpty();
			}
			retContent = gridContent;
		} else {
			if (listContent == null) {
				listContent = new ServiceListTypeListContent(
									activity,
									allList,
									felicaList,
									uiccList
								);

				listContent.setServiceListChangedListener(this);
				listContent.setErrorList(errorList);
				listContent.checkEmpty();
			}
			retContent = listContent;
		}
		return retContent;
	}

	private void setup() {
		setupList();
		try {
			// This must run before getViewTypeContent() below, because the first content built is
			// given errorList through setErrorList.
			errorList = cfl.getServiceListWarningInfo();
		} catch (ControlFunctionLibraryException e) {
			throw new UIException("Invalid status.", e);
		}

		setCurrent(getViewTypeContent());
	}

	@Override
	public void start() throws UIException {
		// When isReady() is false the lists and content are left unset, but the base start still
		// runs.
		if (isReady()) {
			setup();
		}

		super.start();
	}

	public void switchAndSaveViewType() {
		// LIST becomes GRID and anything else becomes LIST; the preference is saved only after the
		// new content has been passed to nextContent().
		currentViewType = (ServicePreference.ViewType.LIST == currentViewType)
				? ServicePreference.ViewType.GRID : ServicePreference.ViewType.LIST;

		nextContent(getViewTypeContent());
		ServicePreference.getInstance().saveViewType(activity, currentViewType);
	}

	@Override
	public int getFunctionCode() {
		return 0x10;
	}
	@Override
	public int getClassCode() {
		return 0x50;
	}
}
