/*
 * Serves as the single entry point through which the app's screens set up chip access, run
 * background workers, and read or act on cached service data. Initialization runs asynchronously.
 * With a UICC, the GPAS layer is set up first and its completion callback then binds FeliCa. A
 * pending InitializeApplicationListener marks the work as running until a callback clears it and
 * sets isInitialized. Each worker is a Thread held in its own field; checkIllegalState refuses new
 * work while initialization is pending or a guarded worker is alive, and deinitialize stops and
 * waits for all of them. Queries read static lists filled by those workers, launches are gated by
 * a SHA-256 certificate check, and every failure is funnelled through throwException into a
 * ControlFunctionLibraryException carrying an error id.
 */
package com.pelsaria.mfmctrl;

import android.os.SystemClock;

import com.pelsaria.cmnctrl.chip.BindFelica;
import com.pelsaria.cmnctrl.chip.BindFelicaListener;
import com.pelsaria.cmnctrl.data.VersionInformationData;
import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnctrl.packages.PackageAccessException;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.mfmctrl.data.ApplicationInformationData;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.CCServiceItem;
import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmctrl.data.IconData;
import com.pelsaria.mfmctrl.data.PkgInfoData;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.data.SiteAccessItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.gpas.GpasGetFactoryListener;
import com.pelsaria.mfmctrl.gpas.MfmGpasAccess;
import com.pelsaria.mfmctrl.packages.MfmPackageAccess;
import com.pelsaria.mfmctrl.packages.SpecCPSigDefinition;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.launch.AppLauncher;
import com.pelsaria.mfmlib.launch.AppLauncherException;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmlib.util.MfmUtil;
import com.pelsaria.mfmnotice.data.NoticeDatabaseAccess;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ControlFunctionLibrary implements FunctionCodeInterface{
	/**
	 * Bookmark kinds are compared as strings against BookmarkItem fields through String.valueOf;
	 * for example, an app bookmark carries "2" in bookmarkCooperKind.
	 */
	public static final int BOOKMARK_COOPERATION_KIND_APP = 2;
	public static final int BOOKMARK_COOPERATION_KIND_SP_PAGE = 3;
	public static final int BOOKMARK_SERVICE_GETTING_KIND_ANDROIDMARKET = 2;
	public static final int BOOKMARK_SERVICE_GETTING_KIND_BROWSER = 1;
	/**
	 * Returned by getServiceCoordinationType and getPrivacySettings when the service id is not in
	 * the cached list.
	 */
	public static final int NODATA = -1;
	/**
	 * Launch results: RESULT_NG means the id was not in the cached list, RESULT_NOTFOUND_APP that
	 * AppLauncher reported error id 0, and RESULT_UNMATCH_SIGNATURE that no certificate hash
	 * matched.
	 */
	public static final int RESULT_NG = 1;
	public static final int RESULT_NOTFOUND_APP = 2;
	public static final int RESULT_OK = 0;
	public static final int RESULT_UNMATCH_SIGNATURE = 3;
	/**
	 * Parsed from applicationKind strings: 1 opens the URL in the standard browser and 2 in the
	 * market app.
	 */
	public static final int SERVICE_GETTING_KIND_ANDROIDMARKET = 2;
	public static final int SERVICE_GETTING_KIND_BROWSER = 1;
	public static final int SERVICE_PRIVACY_KIND_PRIVACY = 1;
	public static final int SERVICE_PRIVACY_KIND_PUBLICITY = 0;
	/**
	 * Parsed from cooperativeKind strings: 2 is an app launched after the certificate check, while
	 * 1 and 3 open a web URL; getInformationSiteCount counts kind 1.
	 */
	public static final int SERVICE_PROVIDED_KIND_APP = 2;
	public static final int SERVICE_PROVIDED_KIND_PORTAL = 1;
	public static final int SERVICE_PROVIDED_KIND_SP_PAGE = 3;

	/**
	 * Non-null only while an initialization is pending, which checkIllegalState reports as
	 * "Running Initialize". The completion and error callbacks set it back to null.
	 */
	private InitializeApplicationListener _initializeApplicationListener;

	/**
	 * Set by initialize or initForExtStarting before their listener check, so it is replaced even
	 * when that call then fails.
	 */
	private MfmAppContext _context;

	/**
	 * Created lazily by getInstance, so every caller shares the same fields.
	 */
	private static ControlFunctionLibrary _thisInstance;

	/**
	 * One field per worker kind. Each start method replaces its field, and getInnerThreads lists
	 * all nine for deinitialize.
	 */
	private ControlThreadAbstract tmain = null;
	private ControlThreadAbstract tAllMemory = null;
	private ControlThreadAbstract tSelectedMemory = null;
	private VersionUpCheckThread tVersionUpCheck = null;
	private CreateBookmarkListThread tBookmark = null;
	private GetBalanceInfoThread tBalanceInfo = null;
	private GetRssUpdateDatesThread tRssUpdate = null;
	private SiteAccessThread tSiteAccess = null;
	private GetCCServiceInfoThread tCCServiceInfo = null;

	/**
	 * Rebound by initializeFelica and released by deinitialize, only when
	 * DeviceSetting.hasFelica() is true.
	 */
	private BindFelica _felica = null;

	/**
	 * Set true only by the completion paths, so it stays false while initialization is pending or
	 * after it failed. deinitialize resets it.
	 */
	private boolean isInitialized = false;

	private static final int WAIT_DEINITIALIZE_TIME = 100;

	/**
	 * Every service-id argument must have exactly this many characters; null or any other length
	 * is rejected with ID_INVALID_PARAM before any lookup.
	 */
	private static final int SERVICEID_LENGTH = 8;

	/**
	 * SHA-256 digests are 32 bytes, so an expected hash must be 64 hex digits for Arrays.equals to
	 * match.
	 */
	private static final String DEFAULT_MESSAGEDIGEST = "SHA-256";

	/**
	 * Used by nearly every operation. The first flag demands isInitialized, the second is off, and
	 * the remaining eight reject a pending initialize or a live worker among seven fields.
	 * tRssUpdate and tSiteAccess are not among them, so those two never block other operations.
	 */
	private static final ThreadStateCheckItem CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD = new ThreadStateCheckItem(
			true, false, true, true, true, true, true, true, true, true);
	/**
	 * Used by initialize and initForExtStarting. It rejects an already initialized library instead
	 * of an uninitialized one, with the same pending and worker checks.
	 */
	private static final ThreadStateCheckItem CHECKILLEAGELSTATE_INITIALIZED_AND_RUNNING_THREAD = new ThreadStateCheckItem(
			false, true, true, true, true, true, true, true, true, true);

	private ControlFunctionLibrary() {
		super();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ControlFunctionLibrary getInstance() {
		if (_thisInstance == null) {
			_thisInstance = new ControlFunctionLibrary();
		}
		return _thisInstance;
	}


	/**
	 * Starts asynchronous initialization and returns before it finishes; the listener later gets
	 * onComplete or onError from initializeFelica or its callbacks. A null context is reported
	 * through LogMgr.getErrIdentifierCode because _context cannot log yet. A call while one is
	 * pending, or after success, fails with ID_INVALID_STATUS.
	 */
	public void initialize(MfmAppContext context,
			InitializeApplicationListener initializeApplicationListener)
			throws ControlFunctionLibraryException {
		if (context == null) {
			ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
					null, ControlFunctionLibraryException.ID_INVALID_PARAM);
			cfle.setErrIdentifierCode(LogMgr.getErrIdentifierCode(null,this,cfle));
			throw cfle;
		}
		try {
			_context = context;

			if (initializeApplicationListener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_INITIALIZED_AND_RUNNING_THREAD);
			// Stored only after the checks pass; from here on, every checkIllegalState sees
			// initialization as running.
			_initializeApplicationListener = initializeApplicationListener;

			// With a UICC, FeliCa binding happens only once GPAS reports completion to
			// GpasInitImpl.
			if (true == DeviceSetting.hasUicc()) {
				MfmGpasAccess.getInstance(_context).initializeGpas(
						new GpasInitImpl());
			} else {
				initializeFelica();
			}
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Second stage of initialization. It unbinds any existing binding before creating a new one.
	 * Without FeliCa hardware, initialization completes synchronously here; with it, completion is
	 * left to FeliCaConnectionImpl. Exceptions are not thrown: they are converted, logged, and the
	 * identifier code is handed to onError.
	 */
	public void initializeFelica() {
		try {
			if (true == DeviceSetting.hasFelica()) {
				if (_felica != null) {
					_felica.unbindFelica();
					_felica = null;
				}

				_felica = new BindFelica(_context);
				_felica.bindFelica(new FeliCaConnectionImpl());
			} else {
				// With no initialization pending, this branch does nothing and isInitialized is
				// not set.
				if (_initializeApplicationListener != null) {
					_initializeApplicationListener.onComplete();
					_initializeApplicationListener = null;
					isInitialized = true;
				}
			}
		} catch (Exception e) {
			if (_initializeApplicationListener != null) {
				// throwException maps e to a ControlFunctionLibraryException, which is logged
				// again to obtain the identifier passed to onError.
				_initializeApplicationListener.onError(_context.logMgr.out(LogMgr.CatExp.ERR,this,throwException(e)));
				_initializeApplicationListener = null;
			}
		}
	}

	/**
	 * Blocking teardown. The pending listener and flag are cleared first, so a late completion
	 * callback neither calls onComplete nor sets isInitialized. It then stops the workers,
	 * releases GPAS and FeliCa, and clears the three database singletons.
	 */
	public void deinitialize() {
		_initializeApplicationListener = null;
		isInitialized = false;

		// isAliveInnerThreads asks only the first live thread to stop on each call. The loop
		// therefore polls every 100 ms until all nine threads have reached TERMINATED, and this
		// call blocks until then. Stop failures are only logged, so a thread that never terminates
		// keeps this loop running. A stop drops the thread's reference, so the threads taken
		// before it are waited for too.
		Thread[] innerThreads = getInnerThreads();
		while (isAliveInnerThreads()) {
			SystemClock.sleep(WAIT_DEINITIALIZE_TIME);
		}
		for (Thread t : innerThreads) {
			while (isRunning(t)) {
				SystemClock.sleep(WAIT_DEINITIALIZE_TIME);
			}
		}

		// Only tmain, tAllMemory, tSelectedMemory and tVersionUpCheck are reset here. The other
		// five fields keep their terminated threads, which isRunning treats as not running.
		clearInnerThreads();

		// initForExtStarting sets GPAS up whatever hasUicc says, but here it is released only on
		// devices with a UICC.
		if (true == DeviceSetting.hasUicc()) {
			MfmGpasAccess.getInstance(_context).deinitializeGpas();
			MfmGpasAccess.deleteInstance();
		}

		if (true == DeviceSetting.hasFelica()) {
			if (_felica != null) {
				_felica.unbindFelica();
				_felica = null;
			}
		}

		// Cleared last, after all workers have terminated.
		MfmDatabaseAccess.clearInstance();
		DatabaseAccess.clearInstance();
		NoticeDatabaseAccess.clearInstance();
	}

	/**
	 * Maps a thread to the stop method for its kind by runtime class; those methods act on the
	 * fields, not on t. Exceptions are logged as warnings so the polling in deinitialize
	 * continues.
	 */
	private void stopInnerThread(Thread t) {
		try {
			if (t instanceof ListProviderMainThread) {
				stopServiceList();
			} else if (t instanceof FeliCaAllMemoryUsageThread) {
				stopAllFelicaMemoryUsage();
			} else if (t instanceof FeliCaSelectedServiceMemoryUsageThread) {
				stopSelectedServiceMemoryUsage();
			} else if (t instanceof VersionUpCheckThread) {
				stopVersionUpCheck();
			} else if (t instanceof CreateBookmarkListThread) {
				stopBookmarkList();
			} else if (t instanceof GetBalanceInfoThread) {
				stopGetBalanceInfo();
			} else if (t instanceof GetRssUpdateDatesThread) {
				stopRssUpdateCheck();
			} else if (t instanceof SiteAccessThread) {
				stopSiteAccess();
			} else if (t instanceof GetCCServiceInfoThread) {
				stopGetCCServiceInfo();
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Returns true as soon as one live thread is found, after asking only that one to stop. Null
	 * and TERMINATED entries are skipped, so false means all nine are null or finished; a NEW
	 * thread counts as alive.
	 */
	protected boolean isAliveInnerThreads() {
		boolean ret = false;

		for (Thread t : getInnerThreads()) {
			if (t != null) {
				if (Thread.State.TERMINATED != t.getState()) {
					ret = true;
					stopInnerThread(t);
					break;
				}
			}
		}
		return ret;
	}

	protected void clearInnerThreads() {
		tmain = null;
		tAllMemory = null;
		tSelectedMemory = null;
		tVersionUpCheck = null;
	}

	/**
	 * Starts ListProviderMainThread with the two flags passed through, and it reports through the
	 * listener. Requires an initialized library with none of the seven guarded workers running,
	 * including a previous service-list build.
	 */
	public void createServiceList(boolean addServiceFlg,
			boolean fromUiccAddedNotificationFlg,
			UpdateNotificationListener listener)
			throws ControlFunctionLibraryException {
		try {
			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			// Clearing first means a failing constructor leaves tmain null rather than the
			// previous thread.
			tmain = null;

			tmain = new ListProviderMainThread(_context, listener,
					addServiceFlg, fromUiccAddedNotificationFlg);
			tmain.start();
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Sets cancel and stops FeliCa access whatever the thread's state, and keeps the reference.
	 * The loop in deinitialize therefore calls this repeatedly until the thread is TERMINATED.
	 */
	public void stopServiceList() {
		try {
			if (tmain != null) {
				tmain.setCancel();

				tmain.stopFelica();
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Only requests cancellation and returns. Unlike stopServiceList, it leaves FeliCa access
	 * alone and skips a finished thread.
	 */
	public void stopServiceListAsync() {
		try {
			if (tmain != null) {
				if (Thread.State.TERMINATED != tmain.getState()) {
					tmain.setCancel();
				}
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Returns null, not an empty list, when the cached list is null or empty; otherwise it returns
	 * a new list of ids in cached order.
	 */
	public List<String> getServiceList() throws ControlFunctionLibraryException {
		try {
			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			if (ListProviderData.serviceList == null
					|| ListProviderData.serviceList.size() == 0) {

				return null;
			} else {

				return getServiceIdList();

			}
		} catch (Exception e) {
			throw throwException(e);
		}
	}


	/**
	 * Builds a fresh list on each call, so callers can change it without touching
	 * ListProviderData. serviceList must be non-null here.
	 */
	private List<String> getServiceIdList() {
		List<String> ret = new ArrayList<String>();
		for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
			ret.add(sdata.serviceId);
		}
		return ret;
	}



	/**
	 * Reads the database only for an id present in the cached service list; an unknown id gives
	 * null. No initialization check is made. A null cached list surfaces as ID_UNKNOWN_ERROR
	 * through throwException.
	 */
	public byte[] getIconData(String serviceId)
			throws ControlFunctionLibraryException {

		byte[] ret = null;

		if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
			ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
					null, ControlFunctionLibraryException.ID_INVALID_PARAM);
			cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
			throw cfle;
		} else {
			MfmDatabaseAccess db = null;

			try {
				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {
						db = new MfmDatabaseAccess(_context);
						IconData icon = db.getIconData(serviceId);
						ret = icon != null ? icon.iconData : null;
						break;
					}
				}
			} catch (Exception e) {
				throw throwException(e);
			} finally {
				// db is created only on a match, so it is closed only then, including when the
				// lookup throws.
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the matching entry's cooperativeKind as an int, or NODATA when no entry matches. A
	 * non-numeric kind throws NumberFormatException, an IllegalArgumentException, which
	 * throwException reports as ID_INVALID_PARAM.
	 */
	public int getServiceCoordinationType(String serviceId)
			throws ControlFunctionLibraryException {
		int ret = NODATA;
		try {

			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			} else {
				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {

						ret = Integer.parseInt(sdata.cooperativeKind );

						break;
					}
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return ret;
	}

	/**
	 * Linear search of the cached list. The result is null when no entry matches or when the
	 * entry's name is null.
	 */
	public String getServiceName(String serviceId)
			throws ControlFunctionLibraryException {

		String ret = null;

		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this, cfle));
				throw cfle;
			} else {
				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {
						ret = sdata.serviceName;
						break;
					}
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return ret;
	}

	/**
	 * Same search as getServiceName, returning the provider name instead.
	 */
	public String getServiceProviderName(String serviceId)
			throws ControlFunctionLibraryException {
		String ret = null;

		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			} else {
				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {
						ret = sdata.serviceProviderName;
						break;
					}
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return ret;
	}

	/**
	 * The parameter check runs before the state check, so a bad id is ID_INVALID_PARAM even when
	 * uninitialized. For example, isPrivacy true gives 1, false gives 0, and no match gives -1.
	 */
	public int getPrivacySettings(String serviceId)
			throws ControlFunctionLibraryException {
		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			} else {
				checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {
						if (sdata.isPrivacy) {
							return SERVICE_PRIVACY_KIND_PRIVACY;
						} else {
							return SERVICE_PRIVACY_KIND_PUBLICITY;
						}
					}
				}
				return NODATA;
			}
		} catch (Exception e) {
			throw throwException(e);
		}

	}

	/**
	 * Raises the service's display priority in the database and reorders the cache to match, then
	 * returns the id list. An unknown id changes nothing but still returns the current order. The
	 * return runs outside the try, so its failures are not converted.
	 */
	public List<String> updateServiceIndicationOrder(String serviceId)
			throws ControlFunctionLibraryException {
		try {

			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			} else {
				checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

				for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
					if (serviceId.equals(sdata.serviceId)) {
						updateServiceIndication(serviceId);
						break;
					}
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return getServiceIdList();
	}

	/**
	 * Rebuilds ListProviderData.serviceList in the order returned by getServiceItem. For example,
	 * cache A,B,C with database order C,A,D gives C,A: B drops out because the database lacks it,
	 * and D is skipped because the cache lacks it. The list is replaced rather than edited, so
	 * iterators over the old list are unaffected.
	 */
	private void updateServiceIndication(String serviceId)
			throws DatabaseAccessException {
		MfmDatabaseAccess db = null;
		try {

			db = new MfmDatabaseAccess(_context);
			db.updateDispPriority(serviceId);

			List<ServiceItem> si = db.getServiceItem();

			// Reorder the cached service list to follow the database display order
			HashMap<String, ListProviderData.ServiceData> hm = new HashMap<String, ListProviderData.ServiceData>(si
					.size()
					* 4 / 3 + 1);
			// The map is keyed by service id, and a duplicate id keeps its last entry. The
			// capacity above, size*4/3+1, keeps it under the default 0.75 load factor; for
			// example, 12 rows ask for 17.
			for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
				hm.put(sdata.serviceId, sdata);
			}
			List<ListProviderData.ServiceData> newList = new ArrayList<ListProviderData.ServiceData>(
					hm.size()
			);

			// Iterating the database rows fixes the new order.
			for (ServiceItem serviceItem : si) {
				ListProviderData.ServiceData sd = hm.get(serviceItem.serviceId);
				if (sd != null) {
					newList.add(sd);
				}
			}

			ListProviderData.serviceList = newList;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}


	/**
	 * Validates the id, then the listener, then the state, and starts the selected-service worker,
	 * whose results arrive through the listener. The id is not checked against the cached list.
	 */
	public void startSelectedServiceMemoryUsage(String serviceId,
			MemoryUsageListener listener) throws ControlFunctionLibraryException {
		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			tSelectedMemory = new FeliCaSelectedServiceMemoryUsageThread(
					_context, serviceId, listener);
			tSelectedMemory.start();

		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Same order of checks as the selected-service variant, without an id.
	 */
	public void startAllFelicaMemoryUsage(MemoryUsageListener listener)
			throws ControlFunctionLibraryException {
		try {
			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			tAllMemory = new FeliCaAllMemoryUsageThread(_context, listener);
			tAllMemory.start();
		} catch (Exception e) {
			throw throwException(e);
		}

	}

	/**
	 * Cancels, stops FeliCa access and drops the reference, but only while the thread is not
	 * TERMINATED; a finished thread stays in the field. Failures are logged as warnings, not
	 * thrown.
	 */
	public void stopSelectedServiceMemoryUsage() {
		try {
			if (tSelectedMemory != null) {
				if (Thread.State.TERMINATED != tSelectedMemory.getState()) {
					tSelectedMemory.setCancel();
					tSelectedMemory.stopFelica();
					tSelectedMemory = null;
				}
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Same pattern as stopSelectedServiceMemoryUsage, applied to the all-memory worker.
	 */
	public void stopAllFelicaMemoryUsage() {
		try {

			if (tAllMemory != null) {
				if (Thread.State.TERMINATED != tAllMemory.getState()) {
					tAllMemory.setCancel();
					tAllMemory.stopFelica();
					tAllMemory = null;
				}
			}
		} catch (Exception e) {

			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	public ApplicationInformationData getAplicationVersion()
			throws ControlFunctionLibraryException {

		MfmPackageAccess pkgAccess = new MfmPackageAccess(_context);
		try {

			MfmSgMgr sgMgr = new MfmSgMgr(_context);

			VersionInformationData data = pkgAccess.getAppVersionInfo();
			ApplicationInformationData appData = new ApplicationInformationData(
					data);
			appData.copyright = sgMgr.getCopyRightInfo();
			return appData;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Deletes the database. This is allowed only when initialized and no guarded worker is
	 * running.
	 */
	public void clearApplicationData() throws ControlFunctionLibraryException {
		try {
			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			MfmDatabaseAccess.deleteMfmDb(_context);

		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Returns a RESULT_ code from chkFelicaServiceApplication. An AppLauncherException with error
	 * id 0 escaping it, for example from the web URL launch, becomes RESULT_NOTFOUND_APP. Any
	 * other id becomes ID_UNKNOWN_ERROR with the service id as message. No initialization check is
	 * made.
	 */
	public int runFelicaServiceApplication(String serviceId)
			throws ControlFunctionLibraryException {

		int applicationStartingResult = 0;
		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			applicationStartingResult = chkFelicaServiceApplication(serviceId);

		} catch (AppLauncherException e1) {
			if (e1.getErrorId() != 0 ) {
				throw new ControlFunctionLibraryException(
						serviceId, ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e1);
			} else {
				applicationStartingResult = RESULT_NOTFOUND_APP;
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return applicationStartingResult;
	}

	/**
	 * Finds the cached entry for serviceId and launches it by its cooperativeKind, returning
	 * RESULT_NG when no entry matches. For kind 2, the installed package's certificates are hashed
	 * and compared before launching. If the package lookup fails with error id 0, applicationUrl
	 * is opened instead, by browser or market according to applicationKind.
	 */
	private int chkFelicaServiceApplication(String serviceId)
			throws AppLauncherException, ControlFunctionLibraryException,
			NoSuchAlgorithmException {
		int applicationStartingResult = RESULT_OK ;
		MfmPackageAccess packageAccess = new MfmPackageAccess(_context);

		// One digest object is reused: digest() resets it, so each certificate is hashed on its
		// own rather than concatenated with the previous one.
		MessageDigest digest = MessageDigest.getInstance(DEFAULT_MESSAGEDIGEST);
		boolean isMatchPkgSigHash = false;

		for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
			if (serviceId.equals(sdata.serviceId)) {
				int kind = Integer.parseInt(sdata.cooperativeKind);

				if (SERVICE_PROVIDED_KIND_APP == kind) {
					try {
						PkgInfoData pkgInfo = packageAccess
								.getSignatureInfo(sdata.packageName);

						// Launch only if a signing certificate hash matches the expected one
						for (byte signature[] : pkgInfo.signature) {
							digest.update(signature);
							byte[] digestHash = digest.digest();

							// When present, the per-package list replaces sdata.hashValue: any
							// listed hash may match, and hashValue is ignored.
							List<String> listSpecSig = SpecCPSigDefinition
									.getSpecCPSigList(sdata.packageName);

							if (listSpecSig != null) {
								for (String specSigBytes : listSpecSig) {
									// Upper-casing with Locale.US keeps the hex text independent
									// of the device locale before conversion.
									byte[] hexBytes = CommonUtil
											.hexStringToBin(specSigBytes
													.toUpperCase(Locale.US));
									if (Arrays.equals(hexBytes, digestHash)) {
										isMatchPkgSigHash = true;
										break;
									}
								}
							} else {
								// Without a list, the entry's hashValue must match. The flag is
								// assigned rather than OR-ed, but the loop breaks on the first
								// match, so a true is never overwritten.
								byte[] hexData = CommonUtil
										.hexStringToBin(sdata.hashValue
												.toUpperCase(Locale.US));

								isMatchPkgSigHash = Arrays.equals(hexData,
										digestHash);
							}

							if (isMatchPkgSigHash) {
								break;
							}
						}

						// Returns before any AppLauncher is created, so nothing is started.
						if (!isMatchPkgSigHash) {
							applicationStartingResult = RESULT_UNMATCH_SIGNATURE ;
							return applicationStartingResult;
						}

						AppLauncher app = new AppLauncher(_context,
								AppLauncher.FELICA_CP_APP ,sdata.packageName);
						app.startApplication();

					} catch (AppLauncherException e) {
						if (e.getErrorId() != 0 ) {
							throw new ControlFunctionLibraryException(serviceId,
									ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
						} else {
							applicationStartingResult = RESULT_NOTFOUND_APP ;
						}
					} catch (PackageAccessException e) {
						if (e.getErrorId() != 0 ) {
							throw new ControlFunctionLibraryException(serviceId,
									ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
						} else {
							// Application not installed: open its browser or market page instead
							switch (Integer.parseInt(sdata.applicationKind)) {
							case SERVICE_GETTING_KIND_BROWSER:
								try {
									AppLauncher app = new AppLauncher(_context,
											AppLauncher.STANDARD_BROWS_APP ,sdata.applicationUrl);
									app.startApplication();
								} catch (AppLauncherException ae) {
									if (ae.getErrorId() != 0 ) {
										throw new ControlFunctionLibraryException(
												serviceId,
												ControlFunctionLibraryException.ID_UNKNOWN_ERROR, ae);
									} else {
										applicationStartingResult = RESULT_NOTFOUND_APP ;
									}
								}
								break;

							case SERVICE_GETTING_KIND_ANDROIDMARKET:
								try {
									AppLauncher app = new AppLauncher(_context,
											AppLauncher.ANDROID_MARKET_APP ,sdata.applicationUrl);
									app.startApplication();
								} catch (AppLauncherException ae) {
									if (ae.getErrorId() != 0 ) {
										throw new ControlFunctionLibraryException(
												serviceId,
												ControlFunctionLibraryException.ID_UNKNOWN_ERROR, ae);
									} else {
										applicationStartingResult = RESULT_NOTFOUND_APP ;
									}
								}
								break;
							// Any applicationKind other than 1 or 2 is an error, with the package
							// exception as cause. A non-numeric applicationKind throws
							// NumberFormatException at the switch instead.
							default:
								throw new ControlFunctionLibraryException(
										serviceId,
										ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
							}

						}

					}
				} else {
					// Portal, page and any other non-app kind open webUrl in the standard browser.
					// An AppLauncherException here is handled by runFelicaServiceApplication.
					AppLauncher app = new AppLauncher(_context,
							AppLauncher.STANDARD_BROWS_APP ,sdata.webUrl);
					app.startApplication();
				}
				// Only the first matching entry is used.
				return applicationStartingResult;
			}
		}

		return RESULT_NG;

	}

	/**
	 * Counts cached entries whose cooperativeKind parses to 1; for example, kinds 1, 2, 1, 3 give
	 * 2. A non-numeric kind aborts the count with ID_INVALID_PARAM.
	 */
	public int getInformationSiteCount() throws ControlFunctionLibraryException {
		int infoMationSiteCount = 0;

		try {
			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);


			for (ListProviderData.ServiceData sdata : ListProviderData.serviceList) {
				int kind = Integer.parseInt(sdata.cooperativeKind);

				switch (kind) {
				case SERVICE_PROVIDED_KIND_PORTAL :
					infoMationSiteCount++;
					break;
				default:
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}

		return infoMationSiteCount;

	}



	/**
	 * Starts the version-up worker after the listener and state checks; results arrive through the
	 * listener.
	 */
	public void startVersionUpCheck(VersionUpCheckListener listener)
			throws ControlFunctionLibraryException {
		try {
			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			tVersionUpCheck = new VersionUpCheckThread(_context, listener);
			tVersionUpCheck.start();
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Only cancels and drops the reference. Unlike the memory-usage stops, there is no FeliCa
	 * stop.
	 */
	public void stopVersionUpCheck() {
		try {
			if (tVersionUpCheck != null) {
				if (Thread.State.TERMINATED != tVersionUpCheck.getState()) {
					tVersionUpCheck.setCancel();
					tVersionUpCheck = null;
				}
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}


	/**
	 * Converts any exception into a ControlFunctionLibraryException and returns it for the caller
	 * to throw. A ControlFunctionLibraryException passes through unchanged with no further
	 * logging. Every other kind is logged, and its identifier code is stored on the new exception.
	 */
	private ControlFunctionLibraryException throwException(Exception e) {

		ControlFunctionLibraryException cfle = null;

		if (e instanceof ControlFunctionLibraryException) {

			cfle = (ControlFunctionLibraryException) e;

		} else if (e instanceof DatabaseAccessException) {

			DatabaseAccessException dae = (DatabaseAccessException) e;

			int code;
			String errIdentifierCode=null;


			// Database error id 0 maps to ID_STRAGE_FULL and 1 to ID_FILE_CRASHED, both logged as
			// warnings. Any other id is logged as an error and becomes ID_UNKNOWN_ERROR.
			switch (dae.getErrorId()) {
			case 0 :
				code = ControlFunctionLibraryException.ID_STRAGE_FULL ;
				errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
				break;
				
			case 1 :
				code = ControlFunctionLibraryException.ID_FILE_CRASHED ;
				errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
				break;
			default:
				code = ControlFunctionLibraryException.ID_UNKNOWN_ERROR ;
				errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
				break;
			}
			cfle = new ControlFunctionLibraryException(null, code,errIdentifierCode);

		} else if (e instanceof IllegalThreadStateException) {
			
			// IllegalThreadStateException extends IllegalArgumentException, so this branch must
			// stay before the IllegalArgumentException one. Otherwise a running-worker rejection
			// from checkIllegalState would report ID_INVALID_PARAM instead of ID_INVALID_STATUS.
			String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
			cfle = new ControlFunctionLibraryException(null,
					ControlFunctionLibraryException.ID_INVALID_STATUS ,errIdentifierCode);
			
		} else if (e instanceof IllegalStateException) {
			
			String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
			cfle = new ControlFunctionLibraryException(null,
					ControlFunctionLibraryException.ID_INVALID_STATUS ,errIdentifierCode);
		
		} else if (e instanceof IllegalArgumentException) {
			
			// Also covers NumberFormatException from the Integer.parseInt calls, which is reported
			// as ID_INVALID_PARAM.
			String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
			cfle = new ControlFunctionLibraryException(null,
					ControlFunctionLibraryException.ID_INVALID_PARAM ,errIdentifierCode);
		
		} else {

			// Anything else, NullPointerException included, becomes ID_UNKNOWN_ERROR.
			String errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
			cfle = new ControlFunctionLibraryException(null,
					ControlFunctionLibraryException.ID_UNKNOWN_ERROR ,errIdentifierCode);
		}

		return cfle;
	}

	/**
	 * Returns the shared static list itself, the one updateServiceIndication replaces; no state
	 * check is made.
	 */
	public List<ListProviderData.ServiceData> getServiceDataList()
			throws ControlFunctionLibraryException {
		try {
			return ListProviderData.serviceList;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Returns a new ErrorList holding the cached warnings, empty when there are none, so the
	 * returned list is separate from ListProviderData.errorList.
	 */
	public ErrorList getServiceListWarningInfo()
			throws ControlFunctionLibraryException {
		ErrorList el = new ErrorList();
		try {
			if (ListProviderData.errorList != null) {
				el.addAll(ListProviderData.errorList);
			}
			return el;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Bookmark warnings are the same as the service-list warnings.
	 */
	public ErrorList getBookmarkListWarningInfo()
			throws ControlFunctionLibraryException {
		return getServiceListWarningInfo();
	}

	/**
	 * Same copying as getServiceListWarningInfo, but taken from GetBalanceInfoData.
	 */
	public ErrorList getBalanceInfoListWarningInfo()
			throws ControlFunctionLibraryException {
		ErrorList el = new ErrorList();
		try {
			if (GetBalanceInfoData.errorList != null) {
				el.addAll(GetBalanceInfoData.errorList);
			}
			return el;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Starts the bookmark worker after the listener and state checks.
	 */
	public void startBookmarkList(
			CreateBookmarkListListener startCreateBookmarkListListener)
			throws ControlFunctionLibraryException {
		try {
			if (startCreateBookmarkListListener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						"Listener is null.",
						ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			tBookmark = new CreateBookmarkListThread(_context,
					startCreateBookmarkListListener);
			tBookmark.start();

		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Uses isRunning, so a NEW thread is also cancelled, while a finished one is left in the
	 * field.
	 */
	public void stopBookmarkList() {
		try {
			if (isRunning(tBookmark)) {
				tBookmark.setCancel();
				tBookmark = null;
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Reads bookmarks from the database and drops those whose chip reported an error.
	 */
	public List<BookmarkItem> getBookmarkList()
			throws ControlFunctionLibraryException {
		try {
			return bookmarkListScrutinization(new MfmDatabaseAccess(_context)
					.getBookmarkItem());
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	// Drops bookmarks whose chip (FeliCa or UICC) reported an error
	private List<BookmarkItem> bookmarkListScrutinization(List<BookmarkItem> list) {
		// Removals go to a copy while the original is iterated, which avoids
		// ConcurrentModificationException; each matching element triggers one equals-based remove.
		// ListProviderData.errorList must be non-null here.
		List<BookmarkItem> checkList = new ArrayList<BookmarkItem>(list);

		if (ListProviderData.errorList.hasFelicaError()) {
			for (BookmarkItem bookmarkItem : list) {
				if (MfmUtil.ServiceKind.FELICA == MfmUtil.serviceKindJudgment(_context,
						bookmarkItem.serviceId)) {
					checkList.remove(bookmarkItem);
				}
			}
		}
		if (ListProviderData.errorList.hasUiccError()) {
			for (BookmarkItem bookmarkItem : list) {
				if (MfmUtil.ServiceKind.UICC == MfmUtil.serviceKindJudgment(_context,
						bookmarkItem.serviceId)) {
					checkList.remove(bookmarkItem);
				}
			}
		}
		return checkList;
	}

	/**
	 * Reads the bookmark icon without checking the id against any cached list; the result is null
	 * when the database has none.
	 */
	public byte[] getBookmarkIconData(String serviceId)
			throws ControlFunctionLibraryException {
		byte[] iconData = null;
		try {
			if (serviceId == null
					|| SERVICEID_LENGTH != serviceId.length() ) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						"invalid param.", ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			}

			MfmDatabaseAccess db = new MfmDatabaseAccess(_context);
			IconData icon = db.getBookmarkIconData(serviceId);

			if (icon != null) {
				iconData = icon.iconData;
			}

		} catch (Exception e) {
			throw throwException(e);
		}
		return iconData;
	}

	/**
	 * Validates, launches, then records the access in the background. Returns RESULT_OK after a
	 * launch, or RESULT_NOTFOUND_APP when the launcher reports error id 0, in which case no access
	 * is recorded. Invalid items throw IllegalArgumentException and so surface as
	 * ID_INVALID_PARAM.
	 */
	public int runBookmark(BookmarkItem bookmarkItem)
			throws ControlFunctionLibraryException {
		try {
			if (bookmarkItem == null) {
				throw new IllegalArgumentException("bookmarkItem is null.");
			}

			// Kind "2" needs bookmarkApKind and bookmarkApUrl, kind "3" needs bookmarkWebUrl, and
			// any other value, null included, is rejected.
			if (String.valueOf(BOOKMARK_COOPERATION_KIND_APP).equals(
					bookmarkItem.bookmarkCooperKind)) {

				if (bookmarkItem.bookmarkApKind == null
						|| bookmarkItem.bookmarkApUrl == null) {
					throw new IllegalArgumentException(
							"bookmarkApKind or bookmarkApUrl is null");
				}
			} else if (String.valueOf(BOOKMARK_COOPERATION_KIND_SP_PAGE).equals(
					bookmarkItem.bookmarkCooperKind)) {
				if (bookmarkItem.bookmarkWebUrl == null) {
					throw new IllegalArgumentException(
							"bookmarkWebUrl is null");
				}
			} else {
				throw new IllegalArgumentException(
						"bookmarkCooperKind is invalid value. "
								+ bookmarkItem.bookmarkCooperKind);
			}

			String applicationUrl = null;
			int appKind = -1;
			AppLauncher app = null;
			int appStartResult = RESULT_OK ;

			if (String.valueOf(BOOKMARK_COOPERATION_KIND_APP).equals(
					bookmarkItem.bookmarkCooperKind)) {
				applicationUrl = bookmarkItem.bookmarkApUrl;
				// apKind "1" opens the browser and "2" the market app. Other values give
				// ID_UNKNOWN_ERROR, not ID_INVALID_PARAM, because a
				// ControlFunctionLibraryException passes through throwException unchanged.
				if (String.valueOf(BOOKMARK_SERVICE_GETTING_KIND_BROWSER)
						.equals(bookmarkItem.bookmarkApKind)) {
					appKind = AppLauncher.STANDARD_BROWS_APP;
				} else if (String.valueOf(
						BOOKMARK_SERVICE_GETTING_KIND_ANDROIDMARKET).equals(
						bookmarkItem.bookmarkApKind)) {
					appKind = AppLauncher.ANDROID_MARKET_APP;
				} else {
					ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
							"bookmarkApKind is invalid value.",
							ControlFunctionLibraryException.ID_UNKNOWN_ERROR);
					cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
					throw cfle;
				}
			} else if (String.valueOf(BOOKMARK_COOPERATION_KIND_SP_PAGE).equals(
					bookmarkItem.bookmarkCooperKind)) {
				appKind = AppLauncher.STANDARD_BROWS_APP;
				applicationUrl = bookmarkItem.bookmarkWebUrl;
			}

			try {
				app = new AppLauncher(_context, appKind, applicationUrl);
				app.startApplication();
			} catch (AppLauncherException e) {
				if (e.getErrorId() != 0 ) {
					ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
							"Fatal Error", ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
					cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR,this,e));
					throw cfle;
				} else {
					appStartResult = RESULT_NOTFOUND_APP ;
					return appStartResult;
				}
			}

			// Runs only after a successful launch. Its failures are logged, not thrown, so the
			// result stays RESULT_OK.
			startSiteAccess(bookmarkItem);
		} catch (Exception e) {
			throw throwException(e);
		}

		return RESULT_OK ;
	}

	/**
	 * Starts SiteAccessThread with the bookmark's service id, version, status kind and category
	 * id. If the previous one is still running, checkRunning throws and the exception is only
	 * logged, so this access is not recorded.
	 */
	private void startSiteAccess(BookmarkItem bookmarkItem) {
		try {
			checkRunning(tSiteAccess);
			SiteAccessItem siteAccessItem = new SiteAccessItem(
					bookmarkItem.serviceId, bookmarkItem.serviceVersion,
					bookmarkItem.bookmarkStatusKind,
					bookmarkItem.bookmarkCategoryId);
			tSiteAccess = new SiteAccessThread(_context, siteAccessItem);
			tSiteAccess.start();
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}

	}

	private void stopSiteAccess() {
		try {
			if (isRunning(tSiteAccess)) {
				tSiteAccess.setCancel();
				tSiteAccess = null;
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Starts the balance worker, which fills GetBalanceInfoData; a null listener surfaces as
	 * ID_INVALID_PARAM.
	 */
	public void startGetBalanceInfo(GetBalanceInfoListener listener)
			throws ControlFunctionLibraryException {
		try {
			if (listener == null) {
				throw new IllegalArgumentException("listener is null.");
			}
			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);
			tBalanceInfo = new GetBalanceInfoThread(_context, listener);
			tBalanceInfo.start();

		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Cancels, stops FeliCa access and drops the reference while the worker is not TERMINATED.
	 */
	public void stopGetBalanceInfo() {
		try {
			if (isRunning(tBalanceInfo)) {
				tBalanceInfo.setCancel();
				tBalanceInfo.stopFelica();
				tBalanceInfo = null;
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Checks only that no RSS worker is running; initialization and the other workers are not
	 * checked.
	 */
	public void startRssUpdateCheck(
			GetRssUpdateDatesListener getRssListener)
			throws ControlFunctionLibraryException {
		try {
			if (getRssListener == null) {
				throw new IllegalArgumentException("listener is null.");
			}
			checkRunning(tRssUpdate);
			tRssUpdate = new GetRssUpdateDatesThread(_context,
					getRssListener);
			tRssUpdate.start();
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	public void stopRssUpdateCheck() {
		try {
			if (isRunning(tRssUpdate)) {
				tRssUpdate.setCancel();
				tRssUpdate = null;
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Loads the icon only when serviceId occurs in GetBalanceInfoData.balanceList; entries with a
	 * null id are skipped, and an unknown id gives null. The scan does not stop at a match, which
	 * leaves the result the same.
	 */
	public byte[] getBalanceIconData(String serviceId)
			throws ControlFunctionLibraryException {
		byte[] iconData = null;
		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				throw new IllegalArgumentException("Invalid serviceId. "
						+ serviceId);
			}

			boolean isValidService = false;
			for (BalanceServiceItem balanceServiceItem : GetBalanceInfoData.balanceList) {
				if (balanceServiceItem.serviceId != null
						&& balanceServiceItem.serviceId.equals(serviceId)) {
					isValidService = true;
				}
			}
			if (isValidService) {
				MfmDatabaseAccess db = new MfmDatabaseAccess(_context);
				IconData icon = db.getIconData(serviceId);
				if (icon != null) {
					iconData = icon.iconData;
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}
		return iconData;
	}

	/**
	 * Returns the shared static balance list itself, with no state check.
	 */
	public List<BalanceServiceItem> getBalanceInfoList()
			throws ControlFunctionLibraryException {
		try {
			return GetBalanceInfoData.balanceList;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Launches a balance entry by its cooperativeKind. Kind 2 goes through startFelicaApp's
	 * certificate check, kinds 1 and 3 open webUrl in the browser, and other kinds are
	 * ID_INVALID_PARAM. For kind 2, all four fields must be non-null, even though hashValue is
	 * unused when a per-package list exists.
	 */
	public int runBalanceFelicaServiceApplication(BalanceServiceItem serviceitem)
			throws ControlFunctionLibraryException {
		try {
			int appStartResult = RESULT_OK ;
			try {
				if (serviceitem == null) {
					throw new IllegalArgumentException("serviceitem is null.");
				}
				switch (Integer.parseInt(serviceitem.cooperativeKind)) {
				case SERVICE_PROVIDED_KIND_APP :
					if (serviceitem.packageName == null
							|| serviceitem.hashValue == null
							|| serviceitem.applicationKind == null
							|| serviceitem.applicationUrl == null) {
						throw new IllegalArgumentException(
								"packageName, hashValue, applicationKind or applicationUrl is null.");
					}

					try {
						appStartResult = startFelicaApp(
								serviceitem.packageName, serviceitem.hashValue);
					} catch (PackageAccessException e) {
						if (e.getErrorId() != 0 ) {
							ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(serviceitem.packageName, ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
							cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, e));
							throw cfle;
						} else {

							int internalAppKind = -1;
							internalAppKind = Integer
									.parseInt(serviceitem.applicationKind);

							appStartResult = startBrowserOrMarket(
									internalAppKind,
									serviceitem.applicationUrl);
						}
					}
					break;
				case SERVICE_PROVIDED_KIND_PORTAL :
				case SERVICE_PROVIDED_KIND_SP_PAGE :
					if (serviceitem.webUrl == null) {
						throw new IllegalArgumentException("webUrl is null.");
					}

					appStartResult = startBrowserOrMarket(
							SERVICE_GETTING_KIND_BROWSER,
							serviceitem.webUrl);
					break;

				default:
					throw new IllegalArgumentException(
							"invalid cooperativeKind. "
									+ serviceitem.cooperativeKind);
				}
			} catch (Exception e) {
				throw throwException(e);
			}
			return appStartResult;

		} catch (Throwable th) {
			throw th;
		}
	}

	/**
	 * Performs the same certificate check as chkFelicaServiceApplication, taking the package and
	 * expected hash directly. Returns RESULT_OK after launch, RESULT_NOTFOUND_APP for launcher
	 * error id 0, or RESULT_UNMATCH_SIGNATURE without launching. A PackageAccessException from the
	 * lookup is left to the caller.
	 */
	private int startFelicaApp(String packageName, String hashValue)
			throws PackageAccessException, NoSuchAlgorithmException, ControlFunctionLibraryException {
		MfmPackageAccess mpa = new MfmPackageAccess(_context);
		PkgInfoData pkgInfo = mpa.getSignatureInfo(packageName);

		MessageDigest md = MessageDigest.getInstance(DEFAULT_MESSAGEDIGEST);

		boolean isMatch = false;

		// digest() resets md, so each certificate gets its own hash, and the first match ends the
		// loop.
		for (byte[] sig : pkgInfo.signature) {
			md.update(sig);
			byte[] tmpHash = md.digest();

			List<String> specCPSigList = SpecCPSigDefinition
					.getSpecCPSigList(packageName);
			if (specCPSigList != null) {

				for (String sigStr : specCPSigList) {
					byte[] cmpByte = CommonUtil.hexStringToBin(sigStr
							.toUpperCase(Locale.US));
					if (Arrays.equals(cmpByte, tmpHash)) {
						isMatch = true;
						break;
					}
				}
			} else {
				byte[] cmpByte = CommonUtil.hexStringToBin(hashValue
						.toUpperCase(Locale.US));
				isMatch = Arrays.equals(cmpByte, tmpHash);
			}

			if (isMatch) {
				break;
			}
		}

		int result;
		if (isMatch) {
			try {
				AppLauncher app = new AppLauncher(_context, AppLauncher.FELICA_CP_APP , packageName);
				app.startApplication();
				result = RESULT_OK ;
			} catch (AppLauncherException e1) {
				if (e1.getErrorId() != 0 ) {

					ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(packageName, ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e1);
					cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, e1));
					throw cfle;
				} else {
					result = RESULT_NOTFOUND_APP ;
				}
			}
		} else {
			result = RESULT_UNMATCH_SIGNATURE ;
		}
		return result;
	}

	/**
	 * Maps kind 1 to the standard browser and 2 to the market app; any other value leaves appKind
	 * at -1 and is passed to AppLauncher as is. Launcher error id 0 gives RESULT_NOTFOUND_APP, and
	 * other ids give an ID_UNKNOWN_ERROR exception naming the kind and URL.
	 */
	private int startBrowserOrMarket(int applicationKind, String applicationUrl)
			throws ControlFunctionLibraryException {
		int appKind = -1;
		int appStartResult = RESULT_OK ;

		if (SERVICE_GETTING_KIND_BROWSER == applicationKind ) {
			appKind = AppLauncher.STANDARD_BROWS_APP ;
		} else if (SERVICE_GETTING_KIND_ANDROIDMARKET == applicationKind ) {
			appKind = AppLauncher.ANDROID_MARKET_APP ;
		}
		try {
			AppLauncher app = new AppLauncher(_context, appKind,applicationUrl);
			app.startApplication();

		} catch (AppLauncherException e) {
			if (e.getErrorId() != 0 ) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						"applicationKind:" + applicationKind
								+ " applicationUrl:" + applicationUrl,
						ControlFunctionLibraryException.ID_UNKNOWN_ERROR, e);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, e));
				throw cfle;
			} else {
				appStartResult = RESULT_NOTFOUND_APP ;
			}
		}
		return appStartResult;
	}

	/**
	 * Makes no checkIllegalState call, so it runs before initialization and alongside other
	 * workers, and it replaces the field even while a previous worker runs.
	 */
	public void startGetCCServiceInfo(GetCCServiceInfoListener listener)
			throws ControlFunctionLibraryException {
		try {
			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						"Listener is null.",
						ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			}
			tCCServiceInfo = new GetCCServiceInfoThread(_context, listener);
			tCCServiceInfo.start();

		} catch (Exception e) {
			throw throwException(e);
		}
	}

	public void stopGetCCServiceInfo() {
		try {
			if (isRunning(tCCServiceInfo)) {
				tCCServiceInfo.setCancel();
				tCCServiceInfo = null;
			}
		} catch (Exception e) {
			_context.logMgr.out(LogMgr.CatExp.WAR,this,e);
		}
	}

	/**
	 * Returns the shared GetCCServiceInfoData.cclist. The call is refused while that worker itself
	 * runs, so the list is not read mid-fetch.
	 */
	public List<CCServiceItem> getCCServiceInfo()
			throws ControlFunctionLibraryException {

		try {
			checkIllegalState(CHECKILLEAGELSTATE_NOT_YET_INITIALIZED_AND_RUNNING_THREAD);

			return GetCCServiceInfoData.cclist;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Accepts an AID of 10 to 32 characters inclusive, so 9 or 33 characters give
	 * ID_INVALID_PARAM. The session is closed in finally, even when enabling fails.
	 * GpasAccessException is rethrown as is, which works only because its catch precedes the
	 * generic one.
	 */
	public void changeCCRadioIFAccState(String aid)
			throws GpasAccessException, ControlFunctionLibraryException {
		try {
			if (aid == null || AID_LENGTH_MIN > aid.length() || AID_LENGTH_MAX < aid.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			} else {
				MfmGpasAccess gpas = MfmGpasAccess.getInstance(_context);

				gpas.openUiccSession();
				try {
					gpas.enablePaymentService(aid);
				} finally {
					gpas.closeUiccSession();
				}
			}
		} catch (GpasAccessException ge) {
			throw ge;
		} catch (Exception e) {
			throw throwException(e);
		}
	}

	/**
	 * Looks the AID up in the database and wraps a found row in a CCServiceItem with the flag
	 * false; the result is null when there is no row.
	 */
	public CCServiceItem getUiccServiceItem(String aid)
			throws ControlFunctionLibraryException {
		CCServiceItem crdsrvInfo = null;
		try {

			if (aid == null || AID_LENGTH_MIN > aid.length() || AID_LENGTH_MAX < aid.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			} else {
				MfmDatabaseAccess db = new MfmDatabaseAccess(_context);

				ServiceItem serviceItem = db.getServiceItem(aid);
				if (serviceItem != null) {
					crdsrvInfo = new CCServiceItem(serviceItem, aid,false);
				}
			}

		} catch (Exception e) {
			throw throwException(e);
		}

		return crdsrvInfo;
	}

	/**
	 * A variant of initialize that always sets up GPAS, whatever DeviceSetting.hasUicc says, and
	 * never binds FeliCa; completion arrives through GpasInitImplForSP.
	 */
	public void initForExtStarting(MfmAppContext context,
			InitializeApplicationListener listener)
			throws ControlFunctionLibraryException {
		if (context == null) {
			ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
					null, ControlFunctionLibraryException.ID_INVALID_PARAM);
			cfle.setErrIdentifierCode(LogMgr.getErrIdentifierCode(null,this, cfle));
			throw cfle;
		}
		try {
			_context = context;

			if (listener == null) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			}

			checkIllegalState(CHECKILLEAGELSTATE_INITIALIZED_AND_RUNNING_THREAD);
			_initializeApplicationListener = listener;

			MfmGpasAccess.getInstance(_context).initializeGpas(
					new GpasInitImplForSP());

		} catch (Exception e) {
			throw throwException(e);
		}

	}

	/**
	 * Reads the icon by id without consulting any cached list; the result is null when the
	 * database has none.
	 */
	public byte[] getCCIconData(String serviceId)
			throws ControlFunctionLibraryException {
		byte[] iconData = null;

		try {
			if (serviceId == null || SERVICEID_LENGTH != serviceId.length()) {
				ControlFunctionLibraryException cfle = new ControlFunctionLibraryException(
						null, ControlFunctionLibraryException.ID_INVALID_PARAM);
				cfle.setErrIdentifierCode(_context.logMgr.out(LogMgr.CatExp.ERR, this, cfle));
				throw cfle;
			} else {
				MfmDatabaseAccess db = new MfmDatabaseAccess(_context);
				IconData data = db.getIconData(serviceId);
				if (data != null) {
					iconData = data.iconData;
				}
			}
		} catch (Exception e) {
			throw throwException(e);
		}

		return iconData;
	}


	/**
	 * Applies the checks selected by checkItem in a fixed order and throws on the first failure.
	 * The two initialization flags throw IllegalStateException, while a pending initialize or
	 * running worker throws IllegalThreadStateException; throwException maps both to
	 * ID_INVALID_STATUS.
	 */
	private void checkIllegalState(ThreadStateCheckItem checkItem)
			throws IllegalThreadStateException {
		if (checkItem.isCheckNotYetInitialize) {
			if (!isInitialized) {
				throw new IllegalStateException("Not yet Initialize.");
			}
		}
		if (checkItem.isCheckInitialized) {
			if (isInitialized) {
				throw new IllegalStateException("Initialized.");
			}
		}

		if (checkItem.isCheckRunningInitialize) {
			if (_initializeApplicationListener != null) {
				throw new IllegalThreadStateException("Running Initialize.");
			}
		}

		if (checkItem.isCheckRunningVersionUp) {
			checkRunning(tVersionUpCheck);
		}

		if (checkItem.isCheckRunningCreateServiceList) {
			checkRunning(tmain);
		}

		if (checkItem.isCheckRunningCreateBookmarkList) {
			checkRunning(tBookmark);
		}

		if (checkItem.isCheckRunningGetBalanceInfo) {
			checkRunning(tBalanceInfo);
		}

		if (checkItem.isCheckRunningAllFelicaMemoryUsage) {
			checkRunning(tAllMemory);
		}

		if (checkItem.isCheckRunningSelectedServiceMemoryUsage) {
			checkRunning(tSelectedMemory);
		}

		if (checkItem.isCheckRunningGetCCServiceInfo) {
			checkRunning(tCCServiceInfo);
		}
	}

	/**
	 * The message names the thread's class, for example "Running VersionUpCheckThread".
	 */
	private void checkRunning(Thread thread) {
		if (isRunning(thread)) {
			throw new IllegalThreadStateException("Running "
					+ thread.getClass().getSimpleName());
		}
	}

	/**
	 * A thread counts as running unless it is null or TERMINATED, so one created but not yet
	 * started (NEW) counts too.
	 */
	private boolean isRunning(Thread thread) {
		return thread != null && thread.getState() != Thread.State.TERMINATED;
	}

	/**
	 * Fixed order of the nine worker fields, where entries may be null; isAliveInnerThreads stops
	 * the first live one in this order.
	 */
	private Thread[] getInnerThreads() {

		return new Thread[] { tmain, tAllMemory, tSelectedMemory,
				tVersionUpCheck, tBookmark, tBalanceInfo, tRssUpdate,
				tSiteAccess, tCCServiceInfo };
	}


	/**
	 * The listener is taken and cleared, and isInitialized set, before onComplete runs, so code
	 * called from onComplete already sees a finished initialization.
	 */
	private class GpasInitImplForSP implements GpasGetFactoryListener {

		public void notifyComplete() {
			if (_initializeApplicationListener != null) {
				InitializeApplicationListener tmpListener = _initializeApplicationListener;
				_initializeApplicationListener = null;
				isInitialized = true;
				tmpListener.onComplete();
			}
		}
	}

	/**
	 * Moves on to FeliCa binding once GPAS is ready; the listener stays set until initializeFelica
	 * or its callbacks finish.
	 */
	private class GpasInitImpl implements
			GpasGetFactoryListener {

		public void notifyComplete() {

			initializeFelica();

		}

	}

	/**
	 * Receives the FeliCa binding outcome. With no initialization pending, both callbacks do
	 * nothing, and only success sets isInitialized.
	 */
	private class FeliCaConnectionImpl implements
			BindFelicaListener {

		public void notifyFailed(String errIdentifierCode) {
			if (_initializeApplicationListener != null) {
				_initializeApplicationListener.onError(errIdentifierCode);
				_initializeApplicationListener = null;
			}

		}

		public void notifySucceeded() {

			if (_initializeApplicationListener != null) {
				_initializeApplicationListener.onComplete();
				_initializeApplicationListener = null;
				isInitialized = true;
			}

		}

	}

	/**
	 * Each true flag enables one check in checkIllegalState, in constructor order: initialized
	 * required, not initialized required, no pending initialize, then seven workers.
	 */
	private static class ThreadStateCheckItem {
		public boolean isCheckNotYetInitialize;
		public boolean isCheckInitialized;
		public boolean isCheckRunningInitialize;
		public boolean isCheckRunningVersionUp;
		public boolean isCheckRunningCreateServiceList;
		public boolean isCheckRunningCreateBookmarkList;
		public boolean isCheckRunningGetBalanceInfo;
		public boolean isCheckRunningAllFelicaMemoryUsage;
		public boolean isCheckRunningSelectedServiceMemoryUsage;
		public boolean isCheckRunningGetCCServiceInfo;

		public ThreadStateCheckItem(boolean isCheckNotYetInitialize,
				boolean isCheckInitialized, boolean isCheckRunningInitialize,
				boolean isCheckRunningVersionUp,
				boolean isCheckRunningCreateServiceList,
				boolean isCheckRunningCreateBookmarkList,
				boolean isCheckRunningGetBalanceInfo,
				boolean isCheckRunningAllFelicaMemoryUsage,
				boolean isCheckRunningSelectedServiceMemoryUsage,
				boolean isCheckRunningGetCCServiceInfo) {

			this.isCheckNotYetInitialize = isCheckNotYetInitialize;
			this.isCheckInitialized = isCheckInitialized;
			this.isCheckRunningInitialize = isCheckRunningInitialize;
			this.isCheckRunningVersionUp = isCheckRunningVersionUp;
			this.isCheckRunningCreateServiceList = isCheckRunningCreateServiceList;
			this.isCheckRunningCreateBookmarkList = isCheckRunningCreateBookmarkList;
			this.isCheckRunningGetBalanceInfo = isCheckRunningGetBalanceInfo;
			this.isCheckRunningAllFelicaMemoryUsage = isCheckRunningAllFelicaMemoryUsage;
			this.isCheckRunningSelectedServiceMemoryUsage = isCheckRunningSelectedServiceMemoryUsage;
			this.isCheckRunningGetCCServiceInfo = isCheckRunningGetCCServiceInfo;

		}

	}

	/**
	 * Inclusive AID length range for changeCCRadioIFAccState and getUiccServiceItem.
	 */
	private static final int AID_LENGTH_MIN = 10;

	private static final int AID_LENGTH_MAX = 32;

	/**
	 * Fixed class code reported through FunctionCodeInterface.
	 */
	@Override
	public int getClassCode() {
		return 1;
	}

	/**
	 * Fixed function code reported through FunctionCodeInterface.
	 */
	@Override
	public int getFunctionCode() {
		return 17;
	}

	
}
