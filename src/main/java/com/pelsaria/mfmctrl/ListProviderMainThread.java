/*
 * Builds the list of services to display and reports start, progress, completion or error to an
 * UpdateNotificationListener. run() reads settings and resets the shared ListProviderData, opens
 * the FeliCa chip and the UICC session, and decides whether a network fetch is due. It then runs
 * network, database, package, FeliCa and GPAS child tasks on an executor and merges their results
 * into one ListProviderResult. The identification lists are matched against chip areas,
 * multipurpose data and installed package signatures; the matches are merged by service id, diffed
 * against the stored service rows, and the changed services are downloaded and written.
 * Cancellation goes through a volatile flag that run() checks between steps, and every child-task
 * field is read and written under the static THREAD_LOCK. Completion and error reports go out from
 * separate threads that first wait for this thread to end.
 */
package com.pelsaria.mfmctrl;

import android.os.SystemClock;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.chip.FelicaAccessException;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnctrl.data.IssueStateData;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccessListener;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.cmnlib.util.DateFormatter;
import com.pelsaria.mfmctrl.chip.MfmFelicaAccess;
import com.pelsaria.mfmctrl.data.ApplicationItem;
import com.pelsaria.mfmctrl.data.AreaItem;
import com.pelsaria.mfmctrl.data.AreaItemFelica;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.ErrorInfo;
import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;
import com.pelsaria.mfmctrl.data.PkgInfoData;
import com.pelsaria.mfmctrl.data.ResultIdentificationUpgradeData;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.data.SettingItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.gpas.MfmGpasAccess;
import com.pelsaria.mfmctrl.packages.SpecCPSigDefinition;
import com.pelsaria.mfmctrl.text.TextUtils;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.util.MfmUtil;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs as a thread: run() drives one whole list build, and the class registers itself as the
 * handler for anything that escapes it.
 */
public class ListProviderMainThread extends ControlThreadAbstract 
    implements Thread.UncaughtExceptionHandler, FunctionCodeInterface {

    /**
     * Joins system code and area code into one map key; for example, system "S" and area "A" give
     * the key "S:A".
     */
    private static final String AREA_SEPARATOR = ":";

    /**
     * Milliseconds each notifier thread passes to join() before it checks again whether the build
     * thread is still alive.
     */
    private static final long COMPLETION_WAIT = 50;
    
    /**
     * Static monitor shared by all instances. It guards the child-task fields, progress updates
     * and cancellation fan-out, and it is also taken around creating and submitting the children.
     */
    public static final Object THREAD_LOCK = new Object();

    /**
     * Sentinel passed to the network child as lastUpdateDate when no usable previous update
     * exists; getCommunicationTerms recognises it by exact string comparison.
     */
    private static final String INITILAL_DATE_DATA = "000000000000";

    private static final int PERCENTAGE_THREAD = 10;

    /**
     * Added by NetworkAccessImpl.receiveRatio on each call.
     */
    private static final int PERCENTAGE_DATA = 5;

    /**
     * Set as the absolute progress in getDbUpdateData, after the add/delete lists are known and
     * before services are downloaded.
     */
    private static final int PERCENTAGE_50 = 50;
    
    /**
     * Set as the absolute progress in run() once the service rows have been written.
     */
    private static final int PERCENTAGE_95 = 95;

    /**
     * Added by NetworkAccessImpl.session on each call.
     */
    private static final int PERCENTAGE_SESSION = 5;

    /**
     * Algorithm applied to each installed package signature before it is compared with the stored
     * hash values in searchApplication.
     */
    private static final String DEFAULT_MESSAGEDIGEST = "SHA-256";
    
    private static final int FAST_ISSUE_NEED = 1;
    
    private static final int FAST_ISSUE_NEEDLESS = 0;

    /**
     * Set once in the constructor and called from this thread, the notifier threads and the
     * network callbacks.
     */
    private UpdateNotificationListener _listener = null;

    /**
     * Flags that the network child also receives and writes; the merge and completion logic read
     * them, and preparation clears them at the start of each build.
     */
    private ListProviderFunctionFlag _flags =
        new ListProviderFunctionFlag();

    /**
     * Progress last sent to the listener; notifyUpdateProgress either sets it absolutely or adds
     * to it, and preparation resets it to 0.
     */
    private int _percentage;
    
    /**
     * Number of attempts for each listener call before giving up. It starts at 1 and preparation
     * replaces it from settings; with 0 the start notification loop does nothing and the build
     * continues.
     */
    private int _notifyRetryCount = 1;
    
    /**
     * Pause in milliseconds between listener attempts, passed to SystemClock.sleep; preparation
     * sets it from settings.
     */
    private long _notifyRetryInterval;
    
    /**
     * Volatile because setCancel can run on another thread while run(), the poll loops and the
     * notifier threads read it.
     */
    private volatile boolean _cancel = false;

    private MfmAppContext _context;
    
    /**
     * When true, the network fetch runs even if the stored update interval has not yet elapsed.
     */
    private boolean _updateJudgment;
    
    /**
     * Chooses whether an uninitialised UICC aborts the build with CODE_ERROR_UNINITUICC (true) or
     * is only recorded as a warning (false).
     */
    private boolean _notifyUnInitUicc;

    /**
     * Opened in checkChipState. stopFelica ends use and sets it to null, so the release happens
     * only once, whichever path reaches it first.
     */
    private MfmFelicaAccess _felica = null;

    /**
     * Holds the UICC session opened in checkChipState; closeGpasSession closes it and sets it to
     * null.
     */
    private MfmGpasAccess _gpas = null;

    /**
     * Passed to felicaUseStart; its stop() result decides whether the chip is usable, and
     * cancelChildThread cancels it.
     */
    private FeliCaAccessListenerImplementation _impl = null;

    /**
     * Each child field is non-null only from submission until its result is copied or its future
     * is seen cancelled. Changes happen under THREAD_LOCK, and getFutureType relies on these
     * fields to identify a completed future.
     */
    private ListProviderNetworkThread _networkThread = null;

    private ListProviderDatabaseThread _databaseThread = null;

    private ListProviderPackageThread _packageThread = null;

    private ListProviderFelicaThread _felicaThread = null;

    private ListProviderGpasThread _gpasThread = null;

    /**
     * Service-detail download child, present only while runNetworkGetServiceInfoThread is waiting
     * for it.
     */
    private ListProviderNetworkServiceListThread _serviceThread = null;

    /**
     * Only stores the arguments; all the work starts when the thread runs.
     */
    public ListProviderMainThread(
        MfmAppContext context,
        UpdateNotificationListener listener,
        boolean updateJudgment,
        boolean notifyUnInitUicc) {
        super();

        // Routes any throwable that escapes run() to uncaughtException, which reports it as a
        // generic error.
        this.setUncaughtExceptionHandler(this);

        _context = context;

        _listener = listener;

        _updateJudgment = updateJudgment;

        _notifyUnInitUicc = notifyUnInitUicc;
    }

    @Override
    public void run() {
        // The outer try turns NotifyErrorException and any other Exception into error callbacks.
        // The finally always releases FeliCa and the GPAS session, whichever way the build ends.
        try {
            SystemDateInfo sdi;
            ChipAvailableState cas;
            try {
                sdi = this.preparation();

                this.isCancelled();

                cas = this.checkChipState();
            } catch (CancellationException ce) {
                return;
            }

            try {
                // The API code values are stored in the shared context before the start
                // notification, so the listener and the later steps can read them.
                TextUtils tu = new TextUtils(_context);
                _context.apiCodeBeta = tu.getApiCode();
                _context.apiCodeVersion = tu.getApiCodeVersion();

                // Retries startingUpdate. A refusal on the last attempt cancels the build and
                // throws CancellationException, which the inner catch reports as
                // CODE_CANCEL_COMPLETED.
                this.notifyStart();
                CommunicationTerms ct = this.getCommunicationTerms(sdi);

                this.isCancelled();

                // Blocks until every submitted child has been taken from the completion service,
                // or until cancellation or an error ends the wait.
                ListProviderResult lpr = this.getDataParallelProcessing(
                    cas, ct);

                this.isCancelled();

                // Writes the downloaded identification data and the new update time only when the
                // network step downloaded it without failure.
                this.updateIdInfo(lpr.identificationUpgradeData,
                    lpr.netData, sdi);

                this.isCancelled();

                SearchResultData sr = new SearchResultData();
                ListProviderResult.IdListData masterIdListData;
                // The downloaded lists are the master source when area and application info was
                // downloaded; otherwise the lists that the database child loaded are used.
                if (_flags.downloadAreaAppliInfomation) {
                    masterIdListData = lpr.netData;
                } else {
                    masterIdListData = lpr.dbData;
                }

                sr.areaServiceIdList = this.searchChipArea(
                    masterIdListData.areaList, lpr.chipAreaList);

                this.isCancelled();

                sr.multipurposeServiceIdList = this.searchMultipurpose(
                    masterIdListData.multipurposeList, lpr);

                this.isCancelled();

                sr.appServiceIdList = this.searchApplication(
                    masterIdListData.appList, lpr.pkgInfoList);

                // Records the three search results and the flags as an analysis event before they
                // are merged.
                AnalysisManager.stamp(MfmStamp.Event.AUTO_DUMP_RESULT_CREATE_SERVICES, sr, _flags);

                this.isCancelled();

                MergedServiceIdData msid = this.mergeSearchResult(sr);

                this.isCancelled();

                // Works out which stored rows to delete and downloads details for new or
                // re-versioned services; progress jumps to 50 inside this call.
                DbUpdateData dbCheckList = this.getDbUpdateData(
                    lpr.dbServiceList, msid.dbUpdateList);

                this.isCancelled();

                this.updateServiceList(dbCheckList);

                this.notifyUpdateProgress(0, PERCENTAGE_95);
                
                this.isCancelled();

                // ListProviderData.serviceList was cleared in preparation, so after this line it
                // holds only this build's display entries.
                ListProviderData.serviceList
                    .addAll(this.makeDispServiceItemList(msid.viewServiceIdList));

                // Completion goes out from a separate thread that waits for this one to end, so
                // the listener hears of it only after the finally below has released FeliCa and
                // GPAS.
                int compCode = checkCompletionState();
                NotifyCompletionThread nct = new NotifyCompletionThread(compCode);
                nct.start();

            } catch (DatabaseAccessException dae) {
                // Database error id 0 maps to memory-full and id 1 to file-failure. Any other id
                // keeps Integer.MIN_VALUE, the generic error code used throughout this class.
                int code = Integer.MIN_VALUE;

                switch (dae.getErrorId()) {
                case 0:
                    code = UpdateNotificationListener.CODE_MEMORY_FULL;
                    break;

                case 1:
                    code = UpdateNotificationListener.CODE_FILE_FAILURE;
                    break;

                default:
                    break;
                }

                notifyError(code, 0, dae.getErrIdentifierCode());
            } catch (CancellationException ce) {
                // A cancellation after the start notification is reported directly, on this
                // thread, as CODE_CANCEL_COMPLETED.
                _listener.errorUpdate(UpdateNotificationListener.CODE_CANCEL_COMPLETED, 0, null, null);
            }

        } catch (NotifyErrorException nee) {
            // Passes on the code, value, identifier and FeliCa details collected where the failure
            // was detected.
            notifyError(nee.eCode, nee.value, nee.eId, nee.feInfo);
        } catch (Exception e) {
            // Unexpected exceptions are logged first; the identifier returned by the log is sent
            // with the generic code so the two can be matched.
            String errIdentifierCode = _context.logMgr.out(
                LogMgr.CatExp.ERR, this, e);

            notifyError(Integer.MIN_VALUE, 0, errIdentifierCode);
        } finally {
            // Both release calls do nothing if the resource has already been released earlier in
            // the build.
            this.stopFelica();
            this.closeGpasSession();
        }
    }
    
    /**
     * Wraps any Throwable, including an Error, in an Exception so it can be logged. The notifier
     * thread started by notifyError then waits until this dying thread has ended.
     */
    public void uncaughtException(Thread th, Throwable t) {
        Exception exp = new Exception(t);
        
        String errIdentifierCode = _context.logMgr.out(
            LogMgr.CatExp.ERR, this, exp);

        this.notifyError(Integer.MIN_VALUE, 0, errIdentifierCode);
    }
    
    /**
     * Synchronized on this object, the same monitor checkChipState holds while starting FeliCa and
     * reading its issue state, so a release cannot interleave with those calls. Callers include
     * copyResult, notifyError, checkChipState and run()'s finally.
     */
    public synchronized void stopFelica() {
        if (_felica != null) {
            _felica.felicaUseEnd();
            _felica = null;
        }
    }
    
    /**
     * Can be called from any thread. It sets the flag that isCancelled and the poll loops check,
     * then signals the FeliCa listener and every live child.
     */
    public void setCancel() {
        _cancel = true;
        
        this.cancelChildThread();
    }
    
    /**
     * Reads the time zone, retry count and retry interval from settings and takes the current time
     * in that zone. It then resets flags, shared data and progress for a fresh build.
     */
    protected SystemDateInfo preparation()
        throws SgMgrException, ParseException, CancellationException {

        SystemDateInfo resutl = new SystemDateInfo();

        resutl.timeZone = (String)_context.sgMgr.getSgValue(16777240);

        Integer retryCount = (Integer)_context.sgMgr.getSgValue(56);
        
        Integer retryInteval = (Integer)_context.sgMgr.getSgValue(57);

        // Unboxes the retry settings into the fields that every notify loop uses.
        _notifyRetryCount = retryCount;
        _notifyRetryInterval = retryInteval;

        // Formats the current time to the millisecond in the configured zone and parses it back,
        // so the date reflects that zone's clock.
        DateFormatter df = new DateFormatter(
            "yyyyMMddHHmmssSSS", resutl.timeZone);
        String sysTime = df.getSystemTime();
        resutl.date = df.parse(sysTime);

        // Checked before the reset, so a cancellation at this point leaves ListProviderData from
        // any earlier build untouched.
        this.isCancelled();

        _flags.clear();

        ListProviderData.clear();

        _percentage = 0;

        return resutl;
    }
    
    /**
     * Decides which chip children may run. FeliCa is started, its listener result is awaited and
     * its issue state is read; the UICC gets a session. Failures either abort the build through
     * NotifyErrorException or, for lock and UICC access problems, are recorded as warnings.
     */
    protected ChipAvailableState checkChipState()
        throws NotifyErrorException, SgMgrException,
        CancellationException {

        ChipAvailableState result = new ChipAvailableState();

        if (DeviceSetting.hasFelica()) {
            
            // A new listener for each build, kept in a field so cancelChildThread can cancel the
            // wait in stop().
            _impl = new FeliCaAccessListenerImplementation();
            
            _felica = new MfmFelicaAccess(_context);

            try {
                // The cancel check and the start run under this object's monitor, so stopFelica,
                // which is synchronized on the same object, cannot release FeliCa halfway through.
                synchronized (this) {
                    this.isCancelled();

                    _felica.felicaUseStart(_impl);
                }
            } catch (FelicaAccessException fe) {
                // Only the MFC-other failure gets its own code plus FeliCa details; any other
                // start failure is reported with the generic code.
                if (fe.getErrorId() == FelicaAccessException.ID_MFC_OTHER_ERROR) {
                    throw new NotifyErrorException(
                        UpdateNotificationListener.CODE_ERROR_MFCOTHER,
                        0, fe.getErrIdentifierCode(), fe.getFelicaErrInfo());
                }

                throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                    fe.getErrIdentifierCode());
            }

            FeliCaAccessListenerImplementation.Result fr;

            try {
                // stop() can throw InterruptedException, so it waits for the outcome; an interrupt
                // is logged and becomes a generic error.
                fr = _impl.stop();
            } catch (InterruptedException ie) {
                String errIdentifierCode = _context.logMgr.out(
                    LogMgr.CatExp.ERR, this, ie);

                throw new NotifyErrorException(
                    Integer.MIN_VALUE, 0, errIdentifierCode);
            }

            // Error type 0 means another application holds FeliCa, and fr.pId is passed as the
            // value. Type 1, a lock, is only a warning: the build goes on with isAvailableFelica
            // false, so no FeliCa child runs. Types 3, 4 and 5 have their own codes, and any other
            // type, 2 included, is generic.
            if (FeliCaAccessListenerImplementation.Code.FINISH != fr.code) {
                switch (fr.errorType) {
                case 0:
                    throw new NotifyErrorException(
                        UpdateNotificationListener.CODE_FELICA_OTHER_APPLICATION,
                        fr.pId, null);

                case 1:
                    _flags.warningInfo.isFelicaLock = true;

                    ListProviderData.errorList.add(
                        new ErrorInfo(
                            ErrorInfo.ID_FELICA,
                            fr.felicaErrInfo.errorType));
                    break;

                case 3:
                    throw new NotifyErrorException(
                        UpdateNotificationListener.CODE_ERROR_MFCPERMINSPECT,
                        0, fr.errorIdentifierCode, fr.felicaErrInfo);

                case 4:
                    throw new NotifyErrorException(
                        UpdateNotificationListener.CODE_ERROR_FELICATIMEOUT,
                        0, fr.errorIdentifierCode, fr.felicaErrInfo);

                case 5:
                    throw new NotifyErrorException(
                        UpdateNotificationListener.CODE_ERROR_MFCOTHER,
                        0, fr.errorIdentifierCode, fr.felicaErrInfo);

                default:
                    throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                        fr.errorIdentifierCode);
                }
            } else {

                IssueStateData state;

                try {
                    synchronized (this) {
                        this.isCancelled();

                        state = _felica.getIssueStateResult();
                    }
                } catch (FelicaAccessException fe) {
                    // Timeout and MFC-other get their own codes with FeliCa details; any other
                    // failure is logged here and reported with the generic code.
                    if (fe.getErrorId() == FelicaAccessException.ID_FELICA_TIMEOUT) {
                        throw new NotifyErrorException(
                            UpdateNotificationListener.CODE_ERROR_FELICATIMEOUT,
                            0, fe.getErrIdentifierCode(), fe.getFelicaErrInfo());
                    } else if (fe.getErrorId() == FelicaAccessException.ID_MFC_OTHER_ERROR) {
                        throw new NotifyErrorException(
                            UpdateNotificationListener.CODE_ERROR_MFCOTHER,
                            0, fe.getErrIdentifierCode(), fe.getFelicaErrInfo());
                    }

                    String errIdentifierCode = _context.logMgr.out(
                        LogMgr.CatExp.ERR, this, fe);

                    throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                        errIdentifierCode);
                }
                
                this.isCancelled();

                // The IDm and IC code are published before the issue state is checked, so they are
                // set even when the chip turns out not to be issued.
                _context.idm = state.idmData;
                DeviceSetting.setIdm(state.idmData);
                DeviceSetting.setIcCode(state.icCode);

                if (true == state.issueStateResult) {
                    result.isAvailableFelica = true;
                } else {
                    // A chip that is not issued is released at once. A setting value then chooses
                    // the error: 0 gives code -6, 1 gives CODE_FELICA_NOT_AVAILABLE, and anything
                    // else is logged as an invalid parameter and reported as generic.
                    this.stopFelica();

                    int issue = (Integer)_context.sgMgr.getSgValue(16777227);
                    switch (issue) {
                    case 0:
                        throw new NotifyErrorException(
                            -6,
                            0, null);

                    case 1:
                        throw new NotifyErrorException(
                            UpdateNotificationListener.CODE_FELICA_NOT_AVAILABLE,
                            0, null);

                    default:
                        InvalidParameterException ipe = new InvalidParameterException();
                        String errIdentifierCode = _context.logMgr.out(
                            LogMgr.CatExp.ERR, this, ipe);

                        throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                            errIdentifierCode);
                    }
                }
            }
        }

        // The UICC session stays open until the GPAS child's result is copied or the build ends.
        // An access error is a warning and the build goes on without UICC; any other error counts
        // as an uninitialised UICC.
        if (DeviceSetting.hasUicc()) {
            _gpas = MfmGpasAccess.getInstance(_context);
            try {
                _gpas.openUiccSession();

                result.isAvailableUicc = true;
            } catch (GpasAccessException gae) {
                
                if (gae.getErrorId() == GpasAccessException.TYPE_GPAS_ACCESS_ERROR) {
                    _flags.warningInfo.isUiccNotAccess = true;

                    ListProviderData.errorList.add(new ErrorInfo(
                        ErrorInfo.ID_UICC,
                        gae.getGpasErrorType(), gae));
                } else {
                    if (_notifyUnInitUicc) {
                        throw new NotifyErrorException(
                            UpdateNotificationListener.CODE_ERROR_UNINITUICC, 0, null);
                    } else {
                        _flags.warningInfo.isUiccUnInit = true;
                        
                        ListProviderData.errorList.add(new ErrorInfo(
                            ErrorInfo.ID_UICC,
                            gae.getGpasErrorType(), gae));
                    }
                }
            }

        }

        return result;
    }
    
    /**
     * Decides whether the network child runs and which lastUpdateDate it receives. No setting row,
     * the sentinel value, an unparsable date, or a stored date later than now all force a run with
     * the sentinel. Otherwise it runs only when forced or when the interval has elapsed, and then
     * gets the stored date. If it neither runs nor is forced, isRunCommunication stays false.
     */
    protected CommunicationTerms getCommunicationTerms(SystemDateInfo systemDateInfo)
        throws DatabaseAccessException, CancellationException {

        CommunicationTerms result = new CommunicationTerms();
        
        MfmDatabaseAccess db = this.createDatabaseAccess();
        SettingItem settingItem = db.getSettingItem();
        
        this.isCancelled();

        if (settingItem != null) {
            if (INITILAL_DATE_DATA.equals(settingItem.lastUpdateDate)) {
                result.isRunCommunication = true;
                result.lastUpdateDate = settingItem.lastUpdateDate;
            } else {
                DateFormatter df = new DateFormatter(
                    "yyyyMMddHHmm");
                df.setTimeZone(systemDateInfo.timeZone);

                ParsePosition pp = new ParsePosition(0);
                // ParsePosition makes parse return null instead of throwing, which sends an
                // unreadable stored date down the null branch.
                Date date = df.parse(
                    settingItem.lastUpdateDate, pp);

                if (date == null) {
                    result.isRunCommunication = true;
                    result.lastUpdateDate = INITILAL_DATE_DATA;
                } else {
                    Calendar systemCalendar = Calendar.getInstance();
                    systemCalendar.setTimeZone(
                        TimeZone.getTimeZone(systemDateInfo.timeZone));
                    systemCalendar.setTime(systemDateInfo.date);
                    // Seconds and milliseconds are cleared because the stored date has only minute
                    // precision, so equal minutes compare as equal.
                    systemCalendar.set(Calendar.SECOND, 0);
                    systemCalendar.set(Calendar.MILLISECOND, 0);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    // compareTo compares instants, so the two calendars' different zones do not
                    // affect the result. A stored time after now (the clock moved back) forces a
                    // full fetch.
                    if (systemCalendar.compareTo(calendar) < 0) {
                        result.isRunCommunication = true;
                        result.lastUpdateDate = INITILAL_DATE_DATA;
                    } else {
                        // Example: last update at minute T with an interval of 60. At T+59 the
                        // fetch is skipped unless _updateJudgment is true; at T+60 it runs.
                        calendar.add(Calendar.MINUTE, settingItem.updateInterval);

                        if ((_updateJudgment) ||
                            (systemCalendar.compareTo(calendar) >= 0)) {
                            result.isRunCommunication = true;
                            result.lastUpdateDate = settingItem.lastUpdateDate;
                        }
                    }
                }
            }
        } else {
            result.isRunCommunication = true;
            result.lastUpdateDate = INITILAL_DATE_DATA;
        }

        return result;
    }
    
    /**
     * Submits the children and polls the completion service one second at a time until each
     * submitted future has been taken once. Each result is merged into one ListProviderResult. The
     * timeout lets the loop notice cancellation while children are still running.
     */
    protected ListProviderResult getDataParallelProcessing(
        ChipAvailableState chipAvailable, CommunicationTerms comTerms) 
        throws NotifyErrorException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.NONE);

        ExecutorService ex = Executors.newCachedThreadPool();
        try {
            CompletionService<ListProviderResult> cs = createCompletionService(ex);

            int threadNum = createListProviderThreads(cs, chipAvailable, comTerms);

            // cnt counts futures taken, not successes, so a failed network or GPAS child still
            // counts towards max.
            int max = threadNum;
            int cnt = 0;
            
            FutureType type = FutureType.NONE;

            do {
                try {
                    Future<ListProviderResult> f = 
                        cs.poll(1, TimeUnit.SECONDS);
                    
                    // When polling times out after a cancellation, the loop ends once the
                    // database, package, FeliCa and GPAS children have all been cleared; otherwise
                    // it keeps waiting.
                    if (f == null) {
                        if ((_cancel) && 
                            (_databaseThread == null) &&
                            (_packageThread == null) && 
                            (_felicaThread == null) &&
                            (_gpasThread == null)) {
                            break;
                        }
                        
                        continue;
                    }
                    
                    cnt++;
                    
                    type = getFutureType(f);
                    
                    // A cancelled future only clears its child's field, and the loop ends early
                    // once those four children are gone. Any other future is read and merged by
                    // copyResult.
                    if (f.isCancelled()) {
                        clearFuture(type);
                        
                        if ((_databaseThread == null) &&
                            (_packageThread == null) &&
                            (_felicaThread == null) &&
                            (_gpasThread == null)) {
                            break;
                        }
                    } else {
                        copyResult(result, f, type);
                    }
                } catch (InterruptedException ie) {
                    // After an interrupt, all children are cancelled and the interrupt becomes a
                    // logged generic error.
                    clearFuture(type);
                    
                    cancelChildThread();

                    String errIdentifierCode = _context.logMgr.out(
                        LogMgr.CatExp.ERR, this, ie);

                    throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                        errIdentifierCode);
                } catch (ExecutionException ee) {
                    // Only ListProviderException causes are mapped; any other cause is logged and
                    // reported with the generic code.
                    if (!(ee.getCause() instanceof ListProviderException)) {
                        String errIdentifierCode = _context.logMgr.out(
                            LogMgr.CatExp.ERR, this, ee);

                        throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                            errIdentifierCode);
                    }
                    
                    ListProviderException providerException =
                        (ListProviderException)ee.getCause();
                    
                    // A network communication error only sets networkFailure, and a GPAS access
                    // error only records a UICC warning; in both cases the loop keeps collecting
                    // the other children. Every other failure cancels all children and is mapped
                    // to a listener code.
                    if ((FutureType.NETWORK == type) &&
                        (ListProviderException.Code.CODE_COMMUNICATION_ERROR ==
                            providerException.code)) {
                        _flags.networkFailure = true;
                    } else if ((FutureType.GPAS == type) &&
                        (ListProviderException.Code.CODE_GPAS_ACCESS_ERROR ==
                            providerException.code)) {
                        _flags.warningInfo.isUiccNotAccess = true;
                        
                        ListProviderData.errorList.add(new ErrorInfo(
                            ErrorInfo.ID_UICC,
                            providerException.gaExp.getGpasErrorType(),
                            providerException.gaExp));
                    } else {
                        cancelChildThread();
                        
                        if (ListProviderException.Code.CODE_NO_FREE_SPACE ==
                            providerException.code) {
                            throw new NotifyErrorException(
                                UpdateNotificationListener.CODE_MEMORY_FULL,
                                providerException.value,
                                providerException.getErrIdentifierCode());
                        } else if (ListProviderException.Code.CODE_DBFILE_DAMAGE ==
                            providerException.code) {
                            throw new NotifyErrorException(
                                UpdateNotificationListener.CODE_FILE_FAILURE,
                                providerException.value,
                                providerException.getErrIdentifierCode());
                        } else if (ListProviderException.Code.CODE_FELICA_TIMEOUT ==
                            providerException.code) {
                            throw new NotifyErrorException(
                                UpdateNotificationListener.CODE_ERROR_FELICATIMEOUT,
                                providerException.value,
                                providerException.getErrIdentifierCode(),
                                providerException.getFelicaErrInfo());
                        } else if (ListProviderException.Code.CODE_MFC_OTHER_ERROR ==
                            providerException.code) {
                            throw new NotifyErrorException(
                                UpdateNotificationListener.CODE_ERROR_MFCOTHER,
                                providerException.value,
                                providerException.getErrIdentifierCode(),
                                providerException.getFelicaErrInfo());
                        } else {
                            throw new NotifyErrorException(Integer.MIN_VALUE,
                                providerException.value,
                                providerException.getErrIdentifierCode());
                        }
                    }
                }
            } while (cnt < max);
        } finally {
            // shutdown stops the pool from accepting new tasks without interrupting running ones;
            // cancellation happens through setCancel.
            ex.shutdown();
        }

        return result;
    }

    /**
     * Protected factory for the completion service, so a subclass can supply its own.
     */
    protected ExecutorCompletionService<ListProviderResult> createCompletionService(
        ExecutorService ex) {
        return new ExecutorCompletionService<ListProviderResult>(ex);
    }
        
    /**
     * Submits each child while holding both the main THREAD_LOCK and the child's own lock, and
     * records the future before either lock is released. cancelChildThread, which takes
     * THREAD_LOCK, therefore sees each child only after its field is set. The database and package
     * children always run, the others conditionally, so the count is 2 to 5. For example, no fetch
     * due, FeliCa usable and no UICC give 3.
     */
    protected int createListProviderThreads(
        CompletionService<ListProviderResult> cs, 
        ChipAvailableState chipAvailable, CommunicationTerms comTerms) {
        int threadNum = 0;
        
        synchronized (ListProviderMainThread.THREAD_LOCK) {
            if (comTerms.isRunCommunication) {
                _networkThread = new ListProviderNetworkThread(
                    _context, comTerms.lastUpdateDate, 
                    new NetworkAccessImpl(), _flags);

                synchronized (_networkThread.THREAD_LOCK) {
                    Future<ListProviderResult> networkFuture = cs.submit(_networkThread);
                    
                    _networkThread.setFuture(networkFuture);
                    
                    threadNum++;
                }
            }
            
            _databaseThread = new ListProviderDatabaseThread(_context);
            
            synchronized (_databaseThread.THREAD_LOCK) {
                Future<ListProviderResult> databaseFuture = cs.submit(_databaseThread);
                
                _databaseThread.setFuture(databaseFuture);
                
                threadNum++;
            }

            _packageThread = new ListProviderPackageThread(_context);
            
            synchronized (_packageThread.THREAD_LOCK) {
                Future<ListProviderResult> packageFuture = cs.submit(_packageThread);
                
                _packageThread.setFuture(packageFuture);
                
                threadNum++;
            }

            if (chipAvailable.isAvailableFelica) {
                _felicaThread = new ListProviderFelicaThread(_context, _felica);
                
                synchronized (_felicaThread.THREAD_LOCK) {
                    Future<ListProviderResult> felicaFuture = cs.submit(_felicaThread);
                    
                    _felicaThread.setFuture(felicaFuture);
                    
                    threadNum++;
                }
            }

            if (chipAvailable.isAvailableUicc) {
                _gpasThread = new ListProviderGpasThread(_context);
                
                synchronized (_gpasThread.THREAD_LOCK) {
                    Future<ListProviderResult> gpasFuture = cs.submit(_gpasThread);
                    
                    _gpasThread.setFuture(gpasFuture);
                    
                    threadNum++;
                }
            }
        }
        
        return threadNum;
    }

    /**
     * Matches a future against the one each live child recorded. Because fields are nulled once
     * consumed, a child is matched only while pending. A future that matches no child cancels
     * everything and is reported as a generic error.
     */
    protected FutureType getFutureType(Future<ListProviderResult> f)
        throws NotifyErrorException {
        FutureType type;

        if ((_networkThread != null) && 
            (_networkThread.futureEquals(f))) {
            type = FutureType.NETWORK;
        } else if ((_databaseThread != null) && 
            (_databaseThread.futureEquals(f))) {
            type = FutureType.DATABASE;
        } else if ((_packageThread != null) && 
            (_packageThread.futureEquals(f))) {
            type = FutureType.PACKAGES;
        } else if ((_felicaThread != null) &&
            _felicaThread.futureEquals(f)) {
            type = FutureType.FELICA;
        } else if ((_gpasThread != null) &&
            _gpasThread.futureEquals(f)) {
            type = FutureType.GPAS;
        } else {
            cancelChildThread();

            IllegalStateException ise = new IllegalStateException();
            String errIdentifierCode = _context.logMgr.out(
                LogMgr.CatExp.ERR, this, ise);

            throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                errIdentifierCode);
        }
        
        return type;
    }

    /**
     * f.get() is called before the lock is taken, so an ExecutionException leaves the child's
     * field untouched. Every branch merges into result and nulls the field. All branches except
     * network add 10 to progress; network progress comes through its callbacks. FeliCa and GPAS
     * are released as soon as their results are in.
     */
    protected void copyResult(
        ListProviderResult result, Future<ListProviderResult> f, FutureType type) 
        throws InterruptedException, ExecutionException {

        ListProviderResult r = f.get();
        
        synchronized (ListProviderMainThread.THREAD_LOCK) {
            switch (type) {
            case NETWORK:
                result.copy(r);
                
                _networkThread = null;
                
                break;
                
            case DATABASE:
                result.copy(r);
                
                notifyUpdateProgress(PERCENTAGE_THREAD, 0);
                
                _databaseThread = null;
                
                break;
                
            case PACKAGES:
                result.copy(r);
                
                notifyUpdateProgress(PERCENTAGE_THREAD, 0);
                
                _packageThread = null;
                
                break;
                
            case FELICA:
                result.copy(r);
                
                notifyUpdateProgress(PERCENTAGE_THREAD, 0);
                
                _felicaThread = null;
                
                this.stopFelica();
                
                break;
                
            case GPAS:
                result.copy(r);
                
                notifyUpdateProgress(PERCENTAGE_THREAD, 0);
                
                _gpasThread = null;
                
                this.closeGpasSession();
                
                break;
                
            default:
                break;
            }
        }
    }
    
    /**
     * Runs in a single transaction. The area, multipurpose and application tables are replaced
     * only when area and application info was downloaded. The setting row is always rewritten with
     * the new interval and the current minute, which the next getCommunicationTerms reads. If a
     * replace throws, setTransactionSuccessful is skipped before endTransaction.
     */
    protected void updateIdInfo(
        ResultIdentificationUpgradeData idUpgradeData,
        ListProviderResult.IdListData netData,
        SystemDateInfo systemDateInfo) throws DatabaseAccessException {

        if ((_flags.downloadedIdentificationInformation) &&
            (!_flags.networkFailure)) {
            
            MfmDatabaseAccess db = this.createDatabaseAccess();
            
            db.beginTransaction();
            try {
                if (_flags.downloadAreaAppliInfomation) {
                    db.replaceAreaItem(netData.areaList);
                    db.replaceMultiPurposeIdentifierItem(
                        netData.multipurposeList);
                    db.replaceApplicationItem(netData.appList);
                }
                
                // Uses the same minute-precision pattern and zone that getCommunicationTerms
                // parses with.
                DateFormatter df = new DateFormatter(
                    "yyyyMMddHHmm");
                df.setTimeZone(systemDateInfo.timeZone);

                SettingItem si = new SettingItem(
                    idUpgradeData.updateInterval,
                    df.format(systemDateInfo.date));
                db.updateSettingItem(si);
                
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Groups identification entries by "system:area" key, each starting hidden and non-private
     * with the cache flag from its entry. Every area reported by the chip makes all entries in its
     * group visible and copies the chip's privacy flag to them. Example: services s1 and s2 under
     * S:A with the chip reporting S:A as private make both visible and private. A null
     * identification list gives an empty result even when chip data exists.
     */
    protected List<ExServiceItem> searchChipArea(
        List<AreaItem> idInfoList, List<AreaItemFelica> dataList) {
        
        Map<String, AreaSearchData> areaMap =
            new HashMap<String, AreaSearchData>();
        
        if (idInfoList != null) {
            for (AreaItem areaItem : idInfoList) {
                String key = getAreaKey(areaItem.systemCode, areaItem.areaCode);
                
                AreaSearchData areaData = areaMap.get(key);
                
                ExServiceItem viewItem = new ExServiceItem(
                    areaItem.serviceId,
                    areaItem.serviceVersion,
                    false,
                    ListProviderUtil.isCache(areaItem.cacheFlg),
                    false);
                
                if (areaData == null) {
                    areaData = new AreaSearchData();
                    areaData.viewItemList.add(viewItem);
                    
                    areaMap.put(key, areaData);
                } else {
                    areaData.viewItemList.add(viewItem);
                }
            }
            
            if (dataList != null) {
                for (AreaItemFelica areaItemFelica : dataList) {
                    String key = getAreaKey(
                        areaItemFelica.systemCode, areaItemFelica.areaCode);
                    
                    AreaSearchData areaData = areaMap.get(key);
                    
                    if (areaData != null) {
                        for (ExServiceItem viewItem : areaData.viewItemList) {
                            viewItem.isView = true;
                            viewItem.isPrivacy = areaItemFelica.isPrivacy;
                        }
                    }
                }
            }
        }
        
        List<ExServiceItem> result = new ArrayList<ExServiceItem>();
        
        if (areaMap.size() > 0) {
            AreaSearchData[] searchList =
                areaMap.values().toArray(
                    new AreaSearchData[areaMap.size()]);
            
            // The result order follows HashMap iteration, so it is unspecified; mergeSearchResult
            // keys by id, so order does not matter there.
            for (AreaSearchData areaData : searchList) {
                result.addAll(areaData.viewItemList);
            }
        }
        
        return result;
    }

    /**
     * Splits entries by multipurpose kind and lets a searcher made by the factory for each kind
     * pick the visible items. A kind for which the factory returns null contributes nothing.
     */
    protected List<ExServiceItem> searchMultipurpose(
        List<MultiPurposeIdentifierItem> idInfoList, ListProviderResult data) {
        
        List<ExServiceItem> result = new ArrayList<ExServiceItem>(0);
        
        if ((idInfoList != null) && (data != null)) {
            Map<String, List<MultiPurposeIdentifierItem>> idMap =
                this.divideMultipurposeIdentificatierInfo(idInfoList);
            
            Iterator<String> itr = idMap.keySet().iterator();
            while (itr.hasNext()) {
                String kind = itr.next();
                
                MultipurposeIdentificationSearcher searcher =
                    MultipurposeIdentificationSearcherFactory.createSercher(
                        _context, kind, data);
                if (searcher != null) {
                    result.addAll(
                        searcher.getViewItemList(idMap.get(kind)));
                }
            }
        }
        
        return result;
    }

    /**
     * Builds candidate entries per package name. If SpecCPSigDefinition lists strings for a
     * package, each string yields its own entry with the same service id and version instead of
     * the stored entry. Each installed package with candidates has every signature hashed with
     * SHA-256 and compared byte for byte with each candidate's hex hash; each match yields a
     * visible, non-cached, non-private item. Several matches for one service produce duplicates
     * that the merge later collapses by id.
     */
    protected List<ExServiceItem> searchApplication(
        List<ApplicationItem> idInfoList, List<PkgInfoData> dataList) 
        throws NoSuchAlgorithmException {
        
        List<ExServiceItem> result = new ArrayList<ExServiceItem>();
        
        if ((idInfoList != null) && (dataList != null)) {
            HashMap<String, ApplicationSearchData> appMap =
                new HashMap<String, ApplicationSearchData>();
            
            for (ApplicationItem appItem : idInfoList) {
                String key = appItem.packageName;
                
                ApplicationSearchData appData = appMap.get(key);
                if (appData == null) {
                    appData = new ApplicationSearchData();
                    
                    appMap.put(key, appData);
                }
                
                List<String> SpecCPSigList = SpecCPSigDefinition.getSpecCPSigList(key);
                if (SpecCPSigList != null) {
                    for (String sigStr : SpecCPSigList) {
                        appData.appItemList.add(new ApplicationItem(
                            key,
                            sigStr,
                            appItem.serviceId,
                            appItem.serviceVersion));
                    }
                } else {
                    appData.appItemList.add(appItem);
                }
            }

            for (PkgInfoData item : dataList) {
                String key = item.packageName;
                
                ApplicationSearchData searchData = appMap.get(key);
                if (searchData != null) {
                    for (byte[] sig : item.signature) {
                        // A fresh digest for each signature, so no state carries over between
                        // signatures.
                        MessageDigest md = MessageDigest.getInstance(DEFAULT_MESSAGEDIGEST);
                        md.update(sig);
                        byte[] sha256 = md.digest();

                        for (ApplicationItem appItem : searchData.appItemList) {
                            // The stored hex is upper-cased before conversion, so lower-case
                            // stored values still compare equal.
                            byte[] hash = CommonUtil.hexStringToBin(
                                appItem.hashvalue.toUpperCase(Locale.US));
                            
                            if (Arrays.equals(hash, sha256)) {
                                result.add(
                                    new ExServiceItem(
                                        appItem.serviceId,
                                        appItem.serviceVersion,
                                        true,
                                        false,
                                        false));
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Merges the area list without a privacy preference, then the multipurpose and application
     * lists preferring privacy. Each merged item is then filtered by service kind against the
     * device hardware, and unknown kinds are dropped.
     */
    protected MergedServiceIdData mergeSearchResult(SearchResultData searchResult) {

        HashMap<String, ExServiceItem> serviceMap =
            new HashMap<String, ExServiceItem>();
        
        this.mergeViewItemList(
            serviceMap, searchResult.areaServiceIdList, false);
        this.mergeViewItemList(
            serviceMap, searchResult.multipurposeServiceIdList, true);
        this.mergeViewItemList(
            serviceMap, searchResult.appServiceIdList, true);
        
        ExServiceItem[] items = serviceMap.values().toArray(
            new ExServiceItem[serviceMap.size()]);

        MergedServiceIdData result = new MergedServiceIdData();
        
        for (ExServiceItem item : items) {
            MfmUtil.ServiceKind kind = MfmUtil.serviceKindJudgment(
                _context, item.serviceId);
            
            if (((MfmUtil.ServiceKind.FELICA == kind) && (!DeviceSetting.hasFelica())) ||
                ((MfmUtil.ServiceKind.UICC == kind) && (!DeviceSetting.hasUicc())) ||
                ((MfmUtil.ServiceKind.RWP2P == kind) && (!DeviceSetting.hasRwp2p())) ||
                (MfmUtil.ServiceKind.UNKNOWN == kind)) {
                continue;
            }

            // Visible items are shown unless their chip was flagged (FeliCa locked or UICC not
            // accessible); RWP2P items are shown whenever visible. Example: a visible UICC item
            // with isUiccNotAccess set is left off the display list but still goes to dbUpdateList
            // below.
            if ((item.isView) && 
                ((((MfmUtil.ServiceKind.FELICA == kind) && !_flags.warningInfo.isFelicaLock)) ||
                (((MfmUtil.ServiceKind.UICC == kind) && !_flags.warningInfo.isUiccNotAccess)) ||
                ((MfmUtil.ServiceKind.RWP2P == kind)))) {
                result.viewServiceIdList.add(item);
            }
                
            if ((item.isView) || (item.isCache)) {
                result.dbUpdateList.add(item);
            }
        }
        
        return result;
    }

    /**
     * Indexes stored rows by service id. An update item absent from the store, or stored under a
     * different numeric version, is requested; stored rows that no update item touched are
     * deleted. Example: stored {a v1, b v2} and updates {a v1, c v1} request c and delete b.
     * Versions must parse as decimal integers, or a NumberFormatException reaches run()'s generic
     * handler.
     */
    protected DbUpdateData getDbUpdateData(
        List<ServiceItem> dbServiceItemList, List<ExServiceItem> dbUpdateList) 
        throws CancellationException, NotifyErrorException {

        DbUpdateData result = new DbUpdateData();
        
        HashMap<String, ServiceItemUpdateCheck> dbServiceItemMap =
            new HashMap<String, ServiceItemUpdateCheck>();
        for (ServiceItem si : dbServiceItemList) {
            dbServiceItemMap.put(si.serviceId, 
                new ServiceItemUpdateCheck(si, false));
        }
        
        List<ExServiceItem> requestList = new ArrayList<ExServiceItem>();

        for (ExServiceItem vi : dbUpdateList) {
            ServiceItemUpdateCheck sioc = dbServiceItemMap.get(vi.serviceId);
            
            if (sioc == null) {
                requestList.add(vi);
            } else {
                sioc.isSave = true;
                
                int dbVer = Integer.parseInt(sioc.serviceVersion);
                int reqVer = Integer.parseInt(vi.serviceVersion);
                
                if (dbVer != reqVer) {
                    requestList.add(vi);
                }
            }
        }
        
        ServiceItemUpdateCheck[] forDeleteList = dbServiceItemMap.values().toArray(
            new ServiceItemUpdateCheck[dbServiceItemMap.size()]);
        
        List<ExServiceItem> deleteList = new ArrayList<ExServiceItem>();
        
        for (ServiceItemUpdateCheck item : forDeleteList) {
            if (!item.isSave) {
                deleteList.add(new ExServiceItem(
                    item.serviceId, item.serviceVersion, false, false, false));
            }
        }
        
        // Both lists use the items' natural ordering, so deletions and requests are handled in a
        // fixed order.
        Collections.sort(deleteList);
        
        result.dbDeleteList = deleteList;

        this.notifyUpdateProgress(0, PERCENTAGE_50);

        if (requestList.size() > 0) {
            Collections.sort(requestList);
            
            // When there is nothing to request, no download thread is started and an empty list
            // stands in for the download.
            result.downloadService = this.runNetworkGetServiceInfoThread(requestList);
        } else {
            result.downloadService = new ArrayList<ServiceItem>(0);
        }
        
        return result;
    }

    /**
     * Deletes the dropped services and adds or updates the downloaded ones in one transaction; an
     * exception skips setTransactionSuccessful before endTransaction.
     */
    protected void updateServiceList(DbUpdateData updateData) throws DatabaseAccessException {
        MfmDatabaseAccess db = this.createDatabaseAccess();
        
        db.beginTransaction();
        try {
            if ((updateData.dbDeleteList != null) && (updateData.dbDeleteList.size() > 0)) {
                List<String> deleteServiceIdList = new ArrayList<String>(updateData.dbDeleteList.size());
                
                for (ExServiceItem item : updateData.dbDeleteList) {
                    deleteServiceIdList.add(item.serviceId);
                }
                
                db.deleteServiceItem(deleteServiceIdList);
            }
            
            if ((updateData.downloadService != null) && (updateData.downloadService.size() > 0)) {
                db.addOrUpdateServiceItem(updateData.downloadService);
            }
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * First updates display priority for the visible items in its own transaction, then reads
     * every stored service row. Each row whose id is visible becomes a display entry with the
     * privacy flag from the merge. A version mismatch with the search result sets
     * oldServiceVersionFlag, as happens when a failed download left the row unchanged. Visible ids
     * with no stored row set noneServiceFlag. Output order follows the database read.
     */
    protected List<ListProviderData.ServiceData> makeDispServiceItemList(
        List<ExServiceItem> viewList) throws DatabaseAccessException {
        List<ListProviderData.ServiceData> result = new ArrayList<ListProviderData.ServiceData>();
        
        MfmDatabaseAccess db = this.createDatabaseAccess();
        
        db.beginTransaction();
        try {
            db.updateAddDispPriority(
                new ArrayList<ExServiceItem>(viewList));
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        List<ServiceItem> dbItemList = db.getServiceItem();
        
        HashMap<String, ExServiceItem> viewMap =
            new HashMap<String, ExServiceItem>();
        
        for (ExServiceItem item : viewList) {
            viewMap.put(item.serviceId, item);
        }
        
        for (ServiceItem item : dbItemList) {
            ExServiceItem view = viewMap.get(item.serviceId);
            
            if (view != null) {
                int itemVer = Integer.parseInt(item.serviceVersion);
                int viewVer = Integer.parseInt(view.serviceVersion);
                
                if (itemVer != viewVer) {
                    _flags.oldServiceVersionFlag = true;
                }
                
                ListProviderData.ServiceData data = new ListProviderData.ServiceData(item, view.isPrivacy);

                result.add(data);
                
                viewMap.remove(item.serviceId);
            }
        }
        
        if (!viewMap.isEmpty()) {
            _flags.noneServiceFlag = true;
        }
        
        return result;
    }

    /**
     * Combines the condition codes with bitwise OR; a network failure together with a missing
     * service, for example, sets both bits. With no condition, the result is CODE_OK when area and
     * application info was downloaded and CODE_OK_NON_UPDATE otherwise.
     */
    protected int checkCompletionState() {
        int code = 0;
        if (_flags.networkFailure) {
            code |= UpdateNotificationListener.CODE_CONDITION_NETWROK_FAILURE;
        }
        if (_flags.noneServiceFlag) {
            code |= UpdateNotificationListener.CODE_CONDITION_SERVICE_MISSING;
        }
        if (_flags.oldServiceVersionFlag) {
            code |= UpdateNotificationListener.CODE_CONDITION_OLD_VERSION;
        }
        if (code == 0) {
            if (_flags.downloadAreaAppliInfomation) {
                code = UpdateNotificationListener.CODE_OK;
            } else {
                code = UpdateNotificationListener.CODE_OK_NON_UPDATE;
            }
        }
        
        return code;
    }

    /**
     * Returns normally or throws. Callers place it between steps as cancellation points, and the
     * exception unwinds to run().
     */
    protected void isCancelled() throws CancellationException {
        if (_cancel) {
            throw new CancellationException();
        }
    }
    
    /**
     * A new access object on each call; protected so a subclass can substitute its own.
     */
    protected MfmDatabaseAccess createDatabaseAccess() throws DatabaseAccessException {
        return new MfmDatabaseAccess(_context);
    }

    /**
     * NONE matches no branch and changes nothing.
     */
    protected void clearFuture(FutureType type) {
        if (FutureType.NETWORK == type) {
            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _networkThread = null;
            }
        } else if (FutureType.DATABASE == type) {
            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _databaseThread = null;
            }
        } else if (FutureType.PACKAGES == type) {
            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _packageThread = null;
            }
        } else if (FutureType.FELICA == type) {
            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _felicaThread = null;
            }
        } else if (FutureType.GPAS == type) {
            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _gpasThread = null;
            }
        }
    }

    /**
     * Runs under THREAD_LOCK, so it cannot race with a field being set or nulled. Only children
     * whose fields are still non-null are signalled, plus the FeliCa listener.
     */
    protected void cancelChildThread() {
        synchronized (ListProviderMainThread.THREAD_LOCK) {
            if (_impl != null) {
                _impl.setCancel();
            }
            
            if (_serviceThread != null) {
                _serviceThread.setCancel();
            }
            
            if (_networkThread != null) {
                _networkThread.setCancel();
            }
            
            if (_databaseThread != null) {
                _databaseThread.setCancel();
            }
            
            if (_packageThread != null) {
                _packageThread.setCancel();
            }
            
            if (_felicaThread != null) {
                _felicaThread.setCancel();
            }
            
            if (_gpasThread != null) {
                _gpasThread.setCancel();
            }
        }
    }

    /**
     * Groups entries by kind, keeping input order within each group; the order of the kinds
     * themselves follows HashMap iteration.
     */
    protected Map<String, List<MultiPurposeIdentifierItem>> 
        divideMultipurposeIdentificatierInfo(List<MultiPurposeIdentifierItem> itemList) {
        Map<String, List<MultiPurposeIdentifierItem>> map =
            new HashMap<String, List<MultiPurposeIdentifierItem>>();
        
        for (MultiPurposeIdentifierItem item : itemList) {
            if (!map.containsKey(item.multipurposeServiceKind)) {
                List<MultiPurposeIdentifierItem> list = 
                    new ArrayList<MultiPurposeIdentifierItem>();
                map.put(item.multipurposeServiceKind, list);
            }
            
            map.get(item.multipurposeServiceKind).add(item);
        }
        
        return map;
    }
    
    protected String getAreaKey(String systemCode, String areaCode)
    {
        StringBuilder sb = new StringBuilder(systemCode);
        sb.append(AREA_SEPARATOR);
        sb.append(areaCode);
        
        return sb.toString(); 
    }
    
    /**
     * For each id, a higher numeric version replaces the master entry outright, flags included,
     * and a lower version is ignored. With equal versions, isView and isCache are ORed into the
     * master. Its privacy becomes priorityPrivacy if either side already has that value. Example:
     * master v2 hidden and non-private, sub v2 visible and private, priority true: master becomes
     * visible and private. The master object is changed in place and may be an element of an input
     * list.
     */
    protected void mergeViewItemList(
        Map<String, ExServiceItem> masterServiceMap,
        List<ExServiceItem> mergeServiceList,
        boolean priorityPrivacy)
    {
        for (ExServiceItem subItem : mergeServiceList) {
            String key = subItem.serviceId;
            
            ExServiceItem masterItem = masterServiceMap.get(key);
            if (masterItem == null) {
                masterServiceMap.put(key, subItem);
            } else {
                int masterItemVersion = Integer.parseInt(
                    masterItem.serviceVersion);
                int subItemVersion = Integer.parseInt(
                    subItem.serviceVersion);
                
                if (masterItemVersion < subItemVersion) {
                    masterServiceMap.put(key, subItem);
                } else if (masterItemVersion == subItemVersion) {
                    if ((true == subItem.isView) || 
                        (true == masterItem.isView)) {
                        masterItem.isView = true;
                    }
                    
                    if ((true == subItem.isCache) || 
                        (true == masterItem.isCache)) {
                        masterItem.isCache = true;
                    }

                    if ((priorityPrivacy == subItem.isPrivacy) ||
                        (priorityPrivacy == masterItem.isPrivacy)) {
                        masterItem.isPrivacy = priorityPrivacy;
                    }
                }
            }
        }
    }

    /**
     * Runs the single download child and polls it one second at a time. A cancelled future, or a
     * cancellation noticed while polling, leaves result null, which becomes an empty list. A
     * communication error sets networkFailure and also returns an empty list; any other failure is
     * reported with the generic code.
     */
    protected List<ServiceItem> runNetworkGetServiceInfoThread(List<ExServiceItem> dbInsertUpdateList) 
        throws NotifyErrorException {
        List<ServiceItem> result = null;
        
        ExecutorService ex = Executors.newCachedThreadPool();
        try {
            CompletionService<List<ServiceItem>> cs = createCompletionServiceForNetwork(ex);

            synchronized (ListProviderMainThread.THREAD_LOCK) {
                _serviceThread = new ListProviderNetworkServiceListThread(
                    _context, dbInsertUpdateList, new NetworkAccessImpl());
                
                synchronized (_serviceThread.THREAD_LOCK) {
                    Future<List<ServiceItem>> serviceFuture = cs.submit(_serviceThread);
                    
                    _serviceThread.setFuture(serviceFuture);
                }
            }
            
            try {
                while (true) {
                    Future<List<ServiceItem>> f =
                        cs.poll(1, TimeUnit.SECONDS);
                    
                    if (f == null) {
                        if (_cancel) {
                            break;
                        }
                        
                        continue;
                    }
                    
                    if (!f.isCancelled()) {
                        result = f.get();
                    }
                    
                    synchronized (ListProviderMainThread.THREAD_LOCK) {
                        _serviceThread = null;
                    }
                    
                    break;
                }
            } catch (InterruptedException ie) {
                this.cancelChildThread();
                
                String errIdentifierCode = _context.logMgr.out(
                    LogMgr.CatExp.ERR, this, ie);

                throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                    errIdentifierCode);
            } catch (ExecutionException ee) {
                if (!(ee.getCause() instanceof ListProviderException)) {
                    String errIdentifierCode = _context.logMgr.out(
                        LogMgr.CatExp.ERR, this, ee);
                    
                    throw new NotifyErrorException(Integer.MIN_VALUE, 0,
                        errIdentifierCode);
                }

                ListProviderException providerException =
                    (ListProviderException)ee.getCause();

                if (ListProviderException.Code.CODE_COMMUNICATION_ERROR ==
                    providerException.code) {
                    _flags.networkFailure = true;
                } else {
                    throw new NotifyErrorException(Integer.MIN_VALUE,
                        providerException.value,
                        providerException.getErrIdentifierCode());
                }
            }
        } finally {
            ex.shutdown();
        }
        
        if (result == null) {
            result = new ArrayList<ServiceItem>(0);
        }
        
        return result;
    }

    /**
     * Protected factory for the download completion service, mirroring createCompletionService.
     */
    protected ExecutorCompletionService<List<ServiceItem>> createCompletionServiceForNetwork(
        ExecutorService ex) {
        return new ExecutorCompletionService<List<ServiceItem>>(ex);
    }

    /**
     * Nulls the field after closing, so repeated calls from copyResult, notifyError and run()'s
     * finally close the session only once.
     */
    protected void closeGpasSession() {
        if (_gpas != null) {
            _gpas.closeUiccSession();
            _gpas = null;
        }
    }
    
    /**
     * Example: with 3 attempts and an interval of 500, three refusals cause two 500 ms sleeps,
     * then the build is cancelled and CancellationException is thrown. Cancellation is checked
     * before every attempt.
     */
    protected void notifyStart() throws CancellationException {
        for (int i = 0; i < _notifyRetryCount; i++) {
            this.isCancelled();

            boolean resultStarting = _listener.startingUpdate();
            if (resultStarting) {
                break;
            }

            if ((i + 1) == _notifyRetryCount) {
                this.setCancel();
                
                throw new CancellationException();
            }
            
            SystemClock.sleep(_notifyRetryInterval);
        }
    }
    
    /**
     * A positive value sets the percentage outright; otherwise addPercentage is added. Each
     * finished database, package, FeliCa or GPAS child adds 10, network callbacks add 5 each, and
     * fixed points of 50 and 95 follow. Synchronized because NetworkAccessImpl callbacks also land
     * here; on the same lock as the children's fields, which a refused callback cancels while the
     * build's own thread may hold that lock to copy a child's result.
     */
    protected void notifyUpdateProgress(int addPercentage, int value)
        throws CancellationException {
        synchronized (ListProviderMainThread.THREAD_LOCK) {
            if (value > 0) {
                _percentage = value;
            } else {
                _percentage += addPercentage;
            }

            // No listener call is made once the build is cancelled, though _percentage is still
            // updated. Retry sleeps happen while THREAD_LOCK is held, so cancelChildThread and
            // clearFuture wait for them.
            for (int i = 0; (i < _notifyRetryCount) && (!_cancel); i++) {
                boolean updatingResult = _listener.updating(_percentage);
                if (updatingResult) {
                    break;
                }

                if ((i + 1) == _notifyRetryCount) {
                    this.setCancel();
                
                    throw new CancellationException();
                }
            
                SystemClock.sleep(_notifyRetryInterval);
            }
        }
    }
    
    /**
     * Same as the four-argument form with no FeliCa details.
     */
    protected void notifyError(int code, int value, String errIdentifierCode) {
        this.notifyError(code, value, errIdentifierCode, null);
    }
    
    /**
     * Releases the chips first, then hands the report to a new thread that waits for this build
     * thread to end. An IllegalThreadStateException from starting that thread is ignored.
     */
    protected void notifyError(int code, int value, String errIdentifierCode, FelicaErrorInfo felicaErrInfo) {
        try {
            this.stopFelica();
            this.closeGpasSession();

            NotifyErrorThread t = 
                new NotifyErrorThread(code, value, errIdentifierCode, felicaErrInfo);
            t.start();
        } catch (IllegalThreadStateException itse) {
            // Do nothing.
        }
    }

    /**
     * Fixed identification codes returned through FunctionCodeInterface.
     */
    public int getClassCode() {
        return 9;
    }

    public int getFunctionCode() {
        return 17;
    }

    /**
     * Identifies which child a completed future belongs to; NONE is the value before any future
     * has been taken.
     */
    protected static enum FutureType {
        NONE,

        NETWORK,
    
        DATABASE,
        
        PACKAGES,

        FELICA,

        GPAS

    };

    /**
     * Waits until the build thread has ended, then retries errorUpdate. If the last attempt is
     * refused, it cancels the build and sends CODE_CANCEL_COMPLETED. The loop stops once the build
     * is cancelled, so an error raised after setCancel produces no error callback.
     */
    protected class NotifyErrorThread extends Thread {

        private int _code;
        
        private int _value;
        
        private String _errIdentifierCode;

        private FelicaErrorInfo _felicaErrInfo;

        NotifyErrorThread(int code, int value, String errIdentifierCode, FelicaErrorInfo felicaErrInfo) {
            _code = code;   
            _value = value;
            _errIdentifierCode = errIdentifierCode;
            _felicaErrInfo = felicaErrInfo;
        }

        @Override
        public void run() {
            
            try {
                // Uses repeated 50 ms joins instead of one unbounded join; an interrupt ends the
                // wait early and the notification is sent at once.
                while (ListProviderMainThread.this.isAlive()) {
                    ListProviderMainThread.this.join(COMPLETION_WAIT);
                }
            } catch (InterruptedException ie) {
                // Do nothing.
            }

            try {
                // Exceptions from the listener are swallowed so they cannot escape this thread.
                this.notifyError();
            } catch (Exception e) {
                // NOP
            }
        }

        protected void notifyError() {
            for (int i = 0; (i < _notifyRetryCount) && (!_cancel); i++) {
                boolean errorResult = 
                    _listener.errorUpdate(_code, _value, _errIdentifierCode, _felicaErrInfo);
                if (errorResult) {
                    break;
                }
                
                if ((i + 1) == _notifyRetryCount) {
                    ListProviderMainThread.this.setCancel();
                    
                    _listener.errorUpdate(
                        UpdateNotificationListener.CODE_CANCEL_COMPLETED,
                        0, null, null);
                }
                
                SystemClock.sleep(_notifyRetryInterval);
            }
        }
    }
    
    /**
     * Waits until the build thread has ended, then retries completionUpdate. If the build is
     * cancelled by then, it sends CODE_CANCEL_COMPLETED instead and stops; after every attempt is
     * refused, nothing more is sent.
     */
    protected class NotifyCompletionThread extends Thread {
        
        private int _code;
        
        public NotifyCompletionThread(int code) {
            _code = code;
        }

        @Override
        public void run() {
            try {
                while (ListProviderMainThread.this.isAlive()) {
                    ListProviderMainThread.this.join(COMPLETION_WAIT);
                }
            } catch (InterruptedException ie) {
                // Do nothing.
            }

            try {
                this.notifyCompletion();
            } catch (Exception e) {
                // NOP
            }
        }

        protected void notifyCompletion() {
            for (int i = 0; i < _notifyRetryCount; i++) {
                if (_cancel) {
                    _listener.errorUpdate(
                        UpdateNotificationListener.CODE_CANCEL_COMPLETED,
                        0, null, null);
                    break;
                }
                
                boolean completionResult = _listener.completionUpdate(_code);
                if (completionResult) {
                    break;
                }
                
                SystemClock.sleep(_notifyRetryInterval);
            }
        }
    }

    /**
     * Passed to the network children. Each receiveRatio call adds 5 to progress whatever callCnt
     * is, and each session call adds 5; a refusal from the listener can cancel the build from
     * inside these callbacks.
     */
    protected class NetworkAccessImpl implements NetworkAccessListener {
        
        public void receiveRatio(int callCnt) {
            ListProviderMainThread.this.notifyUpdateProgress(PERCENTAGE_DATA, 0);
        }
        
        public void session() {
            ListProviderMainThread.this.notifyUpdateProgress(PERCENTAGE_SESSION, 0);
        }
    }
    
    /**
     * Produced by preparation: the time-zone name from settings and the current time parsed in
     * that zone.
     */
    static class SystemDateInfo {
        
        public String timeZone = null;
        
        public Date date = null;
    }

    /**
     * Both flags default to false and are set only when the chip may be read; they decide whether
     * the FeliCa and GPAS children are submitted.
     */
    static class ChipAvailableState {

        public boolean isAvailableFelica = false;
        
        public boolean isAvailableUicc = false;
    }
    
    /**
     * Defaults to no fetch, which skips the network child.
     */
    static class CommunicationTerms {

        public boolean isRunCommunication = false;
        
        public String lastUpdateDate = null;
    }

    /**
     * A search result carrying visible, cached and private flags. Equality and hash use only the
     * service id, so version and flags are ignored when items are compared or hashed, and toString
     * gives the id for dumps.
     */
    public static class ExServiceItem extends BaseServiceItem {
        
        public boolean isView;
        
        public boolean isCache;
        
        public boolean isPrivacy;

        public ExServiceItem(String serviceId, String serviceVersion, 
            boolean isView, boolean isCache, boolean isPrivacy) {
            super(serviceId, serviceVersion);
            
            this.isView = isView;
            this.isCache = isCache;
            this.isPrivacy = isPrivacy;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equals = false;
            
            if (obj instanceof ExServiceItem) {
                ExServiceItem item = (ExServiceItem)obj;
                
                equals = serviceId.equals(item.serviceId);
            }
            
            return equals;
        }

        @Override
        public int hashCode() {
            return serviceId.hashCode();
        }

        @Override
        public String toString() {
            return serviceId;
        }
    }

    /**
     * viewServiceIdList feeds the display list; dbUpdateList holds visible or cached items whose
     * stored rows are kept or refreshed.
     */
    static class MergedServiceIdData {
        
        public List<ExServiceItem> viewServiceIdList = new ArrayList<ExServiceItem>();
        
        public List<ExServiceItem> dbUpdateList = new ArrayList<ExServiceItem>();
    }

    /**
     * Ids to delete from the store, and service rows downloaded for adding or updating.
     */
    static class DbUpdateData {
        
        public List<ExServiceItem> dbDeleteList = null;
        
        public List<ServiceItem> downloadService = null;
    }

    /**
     * Copies every field of a stored row and adds isSave, which getDbUpdateData sets when a wanted
     * item matches the row; rows left unmarked become deletions.
     */
    static class ServiceItemUpdateCheck extends ServiceItem {
        
        public boolean isSave;

        public ServiceItemUpdateCheck(ServiceItem si, boolean isSave) {
            super(si.serviceId, si.serviceVersion, si.serviceName,
                si.serviceProviderName, si.cooperativeKind, si.packageName,
                si.hashValue, si.applicationKind, si.applicationUrl,
                si.webUrl, si.displayPriority, si.iconData);

            this.isSave = isSave;
        }
    }

    /**
     * Candidate entries for one package name, each checked against every signature of the
     * installed package.
     */
    static class ApplicationSearchData {
        List<ApplicationItem> appItemList = new ArrayList<ApplicationItem>();
    }

    /**
     * All identification entries that share one system and area key, switched visible together.
     */
    static class AreaSearchData {
        
        public List<ExServiceItem> viewItemList = new ArrayList<ExServiceItem>();
    }

    /**
     * The three per-source lists that mergeSearchResult combines; run() fills each one before
     * merging.
     */
    public static class SearchResultData {

        public List<ExServiceItem> areaServiceIdList = null;
        
        public List<ExServiceItem> multipurposeServiceIdList = null;
        
        public List<ExServiceItem> appServiceIdList = null;
    }

    /**
     * Checked exception that carries listener arguments from the steps back to run(); the
     * three-argument form leaves feInfo null.
     */
    static class NotifyErrorException extends Exception {

        private static final long serialVersionUID = 1L;
        
        public int eCode;
        
        public int value;
        
        public String eId;

        public FelicaErrorInfo feInfo;
        
        public NotifyErrorException(int eCode, int value, String eId) {
            super();
            
            this.eCode = eCode;
            this.value = value;
            this.eId = eId;
        }

        public NotifyErrorException(int eCode, int value, String eId, FelicaErrorInfo feInfo) {
            this(eCode, value, eId);

            this.feInfo = feInfo;
        }
    }
}
