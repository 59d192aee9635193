package com.pelsaria.mfmctrl;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.cmnlib.util.DateFormatter;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmctrl.database.UpdateInfoItem;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmctrl.net.VersionUpConfirmInfo;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmnotice.NoticeManager;
import com.pelsaria.mfmnotice.data.NoticeDataManager;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

/**
 * Background thread that performs the regular version-up confirmation.
 */
public class VersionUpCheckThread extends Thread implements FunctionCodeInterface {

    /**
     * Guards _cancel and _db, which are shared between this thread and setCancel.
     */
    public final Object THREAD_LOCK = new Object();
    public static final long MAX_DIFFERENCE_MINUTES = 99999999L;
    private static final String NULL_DB_MSG = "The acquisition result from a database is NULL.";
    private static final long MILLISECOND_TO_MINUTE = (1000L * 60L);

    private MfmAppContext _context = null;
    private VersionUpCheckListener _listener = null;
    private boolean _cancel = false;
    private String _timeZone;
    private int _offlineCheckInterval;
    private int _offlineCheckActualInterval;
    private int _offlineCheckActualCnt;
    private int _offlineCheckMaxCnt;
    private NetworkAccess _network;
    private MfmDatabaseAccess _db;
    private boolean _isCountCheck = false;
    private VersionUpCheckListener.CompleteCode notifyCompCode = null;
    private VersionUpCheckListener.ErrorCode notifyErrCode = null;
    private String notifyErrId = null;

    /**
     * Constructor
     *
     * @param context Application context
     * @param listener Notification reception class
     */
    public VersionUpCheckThread(MfmAppContext context, VersionUpCheckListener listener){
        _context = context;
        _listener = listener;
    }

    /**
     * Main processing of a thread
     */
    public void run(){
        String errIdentifierCode;
        _network = null;
        try {
            //Processing next line is executed prior to exclusive processing of starting.
            getSgData();
            UpdateInfoItem item;
            // Start of exclusive processing
            synchronized (THREAD_LOCK){
                checkCancelled ();
                item = getUpdateInfo();
                if (item == null) {
                    errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this,
                            new Exception(NULL_DB_MSG));
                    sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, errIdentifierCode);
                    return;
                }
                // The field takes the count before the increment, while the saved record holds it
                // plus one. For example, a stored 3 leaves the field at 3 and writes 4.
                // Confirmation info built later reads the field, not the record.
                _offlineCheckActualCnt = item.offlineCheckActualCnt++;
                _offlineCheckMaxCnt = item.offlineCheckMaxCnt;
                _db.updateUpdateInfoItem(item);
            }
            // End of exclusive processing
            // A reference time becomes the time which cut off second parts to a uniform thing.
            Calendar systemCalendar = Calendar.getInstance();
            // An unknown time zone ID gives GMT, so both calendars and both formatters must use
            // the same _timeZone.
            systemCalendar.setTimeZone(TimeZone.getTimeZone(_timeZone));
            systemCalendar.setTime(CommonUtil.getSystemTime());
            // Seconds and milliseconds are cleared so this time matches the minute precision of
            // the yyyyMMddHHmm dates saved and compared later.
            systemCalendar.set(Calendar.SECOND, 0);
            systemCalendar.set(Calendar.MILLISECOND, 0);
            checkCancelled ();
            VersionUpConfirmInfo vi = checkUpdate(systemCalendar, item);
            // The check is not due, so the request ends as no upgrade without any network access.
            if(vi==null){
                sendOnComplete(VersionUpCheckListener.CompleteCode.NO_UPGRADE);
                return;
            }
            checkCancelled ();
            MfmDataParser parser = new MfmDataParser(_context);
            NetworkAccessRequestData request;
            try {
                request = parser.createVersionUpCheck(vi);
            }catch(DataParseException e){
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, e.getErrIdentifierCode());
                return;
            }
            checkCancelled ();
            //Preparation of communication execution
            _network = new NetworkAccess(_context);
            //Start of communication
            NetworkAccessResponseData response = _network.connect(request);
            checkCancelled ();
            VersionUpConfirmInfo rvi;
            UpdateInfoItem rItem;
            try {
                rvi = parser.parseVersionUpCheck(response);
                DateFormatter df = new DateFormatter("yyyyMMddHHmm");
                df.setTimeZone(_timeZone);
                String nowTime = df.format(systemCalendar.getTime());
                // The record takes the current minute as its new last check date, but it is saved
                // only in the no-upgrade branch.
                rItem = createUpdateInfoItem(rvi, nowTime);
                NoticeManager noticeMgr = NoticeManager.getInstance(_context);
                noticeMgr.setPushInfoSendingMode(rvi.isPreventPush()? NoticeDataManager.PUSH_INFO_SENDING_PREVENTED : NoticeDataManager.PUSH_INFO_SENDING_ALLOWED);
                AnalysisManager.setEnabled(! rvi.isPreventLogs());
            }catch(DataParseException e){
                // Parse errors with ids 0 to 2 are reported as network errors, and the rest as
                // other errors.
                switch(e.getErrorId()) {
                    case 0:
                    case 1:
                    case 2:
                        sendOnError(VersionUpCheckListener.ErrorCode.ERROR_NETWROK_ACCESS, e.getErrIdentifierCode());
                        break;
                    default:
                        sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, e.getErrIdentifierCode());
                        break;
                }
                return;
            }

            checkCancelled();

            // A called application of determination
            if(VersionUpConfirmInfo.NECESSARY_UPDATE_FORCE== rvi.versionupInfo){
                // Required Doing force ratification
                sendOnComplete(VersionUpCheckListener.CompleteCode.UPGRADE_AVAILABLE_FORCE);
            }
            else if(VersionUpConfirmInfo.NECESSARY_UPDATE_OPTIONAL== rvi.versionupInfo){
                // What must be done for selection ratification
                sendOnComplete(VersionUpCheckListener.CompleteCode.UPGRADE_AVAILABLE_OPTIONAL);
            }else {
                // What is not required
                rItem.offlineCheckActualCnt = 0;
                // The cancel check and the write share the lock, so setCancel cannot close the
                // database between them.
                synchronized (THREAD_LOCK){
                    checkCancelled ();
                    if(_db!=null){
                        _db.updateUpdateInfoItem(rItem);
                    }
                }
                checkCancelled ();
                sendOnComplete(VersionUpCheckListener.CompleteCode.NO_UPGRADE);
            }
        }catch(NetworkAccessException e){
            checkNetworkAccessException(e);
        }catch(DatabaseAccessException e){
            checkDatabaseAccessException(e);
        }catch(SgMgrException e){
            sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, e.getErrIdentifierCode());
        }catch(NumberFormatException e){
            errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, errIdentifierCode);
        }catch(CancellationException ignore){
        }catch(Exception e){
            errIdentifierCode = _context.logMgr.out(LogMgr.CatExp.ERR, this, e);
            sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, errIdentifierCode);
        }finally{
            // The close is done under the lock and the field is cleared, because setCancel may
            // close the same connection. Whichever runs first closes it, and the other sees null.
            synchronized (THREAD_LOCK){
                if(_db!=null){
                    _db.close();
                    _db = null;
                }
            }
            try {
                // If the thread was cancelled, this throws before the notification thread starts.
                // The CancellationException is caught below and only logged as a warning.
                checkCancelled();
                Notification.startThread(_context, new Runnable() {
                    public void run() {
                        sendNotification();
                    }
                });
            } catch (Exception e) {
                _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
            }
        }
    }

    /** Operation of each value when beginning is done. */
    private void getSgData() throws SgMgrException, NumberFormatException{
        _timeZone = (String)_context.sgMgr.getSgValue(16777240);
        _offlineCheckInterval = Integer.parseInt(((MfmSgMgr)_context.sgMgr).getOfflineCheckInterval());
        _offlineCheckActualInterval = Integer.parseInt(((MfmSgMgr)_context.sgMgr).getOfflineCheckActualInterval());
        _offlineCheckActualCnt = Integer.parseInt(((MfmSgMgr)_context.sgMgr).getOfflineActualJudgmentCount());
        _offlineCheckMaxCnt = Integer.parseInt(((MfmSgMgr)_context.sgMgr).getOfflineMaxJudgmentCount());
    }

    private UpdateInfoItem getUpdateInfo() throws DatabaseAccessException, CancellationException {
        _db = new MfmDatabaseAccess(_context);
        return _db.getUpdateInfoItem();
    }

    /**
     * Regular confirmation used judgments needed expiry, version up
     * @param systemCalendar Calendar class of a standard
     * @param item Collection pull-out report
     * @return Object created based on a confirmation condition
     */
    private VersionUpConfirmInfo checkUpdate(Calendar systemCalendar,UpdateInfoItem item){
        VersionUpConfirmInfo vi = null;

        //"000000000000" is a case of nondelivery.
        if("000000000000".equals(item.lastCheckDate)){
            //In order to do a degree confirmation, the start is judged by flag setting.
            _isCountCheck = true;
            item.offlineCheckInterval = _offlineCheckInterval;
            vi = createVersionUpConfirmInfo(item, _offlineCheckActualInterval);
        }else{
            // The count check is remembered even when the time check is not yet due. It makes the
            // check run anyway and is passed to onError.
            if(item.offlineCheckActualCnt>item.offlineCheckMaxCnt){
                _isCountCheck = true;
            }
            //The last check date string is converted into Date type.
            //If it cannot be parsed, null is returned.
            DateFormatter df = new DateFormatter("yyyyMMddHHmm");
            df.setTimeZone(_timeZone);
            ParsePosition pp = new ParsePosition(0);
            Date date = df.parse(item.lastCheckDate,pp);
            if(date == null){
                item.offlineCheckInterval = _offlineCheckInterval;
                vi = createVersionUpConfirmInfo(item, _offlineCheckActualInterval);
            }else{
                //To standardize the date, being converted into Calendar type is converted.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone(_timeZone));
                calendar.setTime(date);
                // Both values are whole minutes since the epoch. The system time has no seconds,
                // and the stored date has minute precision, so the difference counts exact
                // minutes.
                long systemMinute = systemCalendar.getTimeInMillis()/MILLISECOND_TO_MINUTE;
                long lastMinite = calendar.getTimeInMillis()/MILLISECOND_TO_MINUTE;
                //Error when the last confirmation lies in the future.
                if(lastMinite > systemMinute){
                    item.offlineCheckInterval = _offlineCheckInterval;
                    vi = createVersionUpConfirmInfo(item, _offlineCheckActualInterval);
                }else{
                    // A check is due only once the stored interval has fully passed. For example,
                    // with interval 60 and last minute 1000, minute 1061 is due with 61 elapsed,
                    // but minute 1060 is not.
                    if(item.offlineCheckInterval + lastMinite < systemMinute){
                        //The elapsed time exceeds the maximum difference
                        if(MAX_DIFFERENCE_MINUTES<systemMinute - lastMinite){
                            //Maximum confirmation time
                            item.offlineCheckInterval = _offlineCheckInterval;
                            vi = createVersionUpConfirmInfo(item, _offlineCheckActualInterval);
                        }else {
                            //Actual elapsed time
                            vi = createVersionUpConfirmInfo(item, (int)(systemMinute - lastMinite));
                        }
                    }
                    //Confirmation required by the count check.
                    if(vi == null&&_isCountCheck){
                        // This branch is reached only when the elapsed minutes are at most
                        // item.offlineCheckInterval, so the int cast cannot overflow here.
                        vi = createVersionUpConfirmInfo(item, (int)(systemMinute - lastMinite));
                    }
                }
            }
        }
        return vi;
    }

    /** In order to check network access
     * @param e When this is thrown away,the error is decided for the analysis with thrown object.*/
    private void checkNetworkAccessException(NetworkAccessException e) {
        switch (e.getErrorId()) {
            case 3:
                //Processed as communication error.
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_NETWROK_ACCESS, e.getErrIdentifierCode());
                break;
            case 4:
                //Processed as communication error.
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_NETWROK_ACCESS, e.getErrIdentifierCode());
                break;
            // No result is recorded for this case, so the listener gets no callback.
            case 5:
                // No processing
                break;
            default:
                //When there is a problem, it is processed as communication error.
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_NETWROK_ACCESS, e.getErrIdentifierCode());
                break;
        }
    }

    /**　In order to store it to the database
     * @param e When this is thrown away,the error is decided for the analysis with thrown object.*/
    private void checkDatabaseAccessException(DatabaseAccessException e){
        switch(e.getErrorId()){
            case 0:
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_MEMORY_FULL, e.getErrIdentifierCode());
                break;
            case 1:
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_FILE_FAILURE, e.getErrIdentifierCode());
                break;
            default:
                sendOnError(VersionUpCheckListener.ErrorCode.ERROR_OTHER, e.getErrIdentifierCode());
                break;
        }
    }

    /** Cancels the thread */
    public void setCancel() {
        // The listener is dropped so no callback follows a cancel. The network and database are
        // also released, so a blocking connect or query can end.
        synchronized (THREAD_LOCK) {
            _cancel = true;
            //No notification is sent after cancellation.
            _listener = null;
            if (_network != null) {
                _network.cancel();
            }
            if (_db != null) {
                _db.close();
                _db = null;
            }
        }
    }

    /** When this is executed, it throw away CancellationException at the time that the processing stop is instructed. */
    private void checkCancelled () throws CancellationException {
        // Every step that reads or clears shared state calls this under THREAD_LOCK, so a cancel
        // takes effect at the next check.
        synchronized (THREAD_LOCK) {
            if (_cancel) {
                throw new CancellationException();
            }
        }
    }

    /**
     * Results are only recorded here. They are delivered after the database is closed, through
     * sendNotification on the thread started in run's finally block.
     */
    private void sendOnComplete(VersionUpCheckListener.CompleteCode code) {
        //NOTE : It doesn't notify directly from a thread. 
        notifyCompCode = code;
    }

    private void sendOnError(VersionUpCheckListener.ErrorCode code, String errIdentifierCode) {
        notifyErrCode = code;
        notifyErrId = errIdentifierCode;
    }

    /** In order to generate UpdateInfoItem 
     * @param vi Version up confirmation information 
     * @param lastCheckDate Former confirmation time 
     * @return it created 
    */
    protected UpdateInfoItem createUpdateInfoItem(VersionUpConfirmInfo vi, String lastCheckDate) {
        return new UpdateInfoItem(vi.offlineCheckInterval, lastCheckDate, vi.offlineCheckActualCnt, vi.offlineCheckMaxCnt);
    }
    /**
     * Method to create VersionUpConfirmInfo instance.
     * @param ui Collection pull-out report 
     * @param actualOfflineCheckInterval Elapsed time (minute) from the final confirmation 
     * @return VersionUpConfirmInfo instance 
     */
    protected VersionUpConfirmInfo createVersionUpConfirmInfo(UpdateInfoItem ui, int actualOfflineCheckInterval){
        // The counts come from the fields set in run, not from ui. Only the interval is taken from
        // the record.
        return new VersionUpConfirmInfo(_offlineCheckActualCnt,
                _offlineCheckMaxCnt,
                ui.offlineCheckInterval,
                actualOfflineCheckInterval);
    }

    /** Notification send */
    private void sendNotification() {
        try {
            // The listener is read once into a local, so setCancel clearing the field between the
            // null check and the call cannot cause a NullPointerException.
            VersionUpCheckListener listener = _listener;
            if (listener != null) {
                // If both codes were set, completion wins, and no callback is made when neither is
                // set.
                if (notifyCompCode != null) {
                    listener.onComplete(notifyCompCode);
                } else if (notifyErrCode != null) {
                    listener.onError(notifyErrCode, notifyErrId, _isCountCheck);
                }
            }
        } catch (Exception e) {
            _context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        } finally {
            // The listener is cleared after any outcome, so each thread delivers at most one
            // notification.
            _listener = null;
        }
    }

    /** In order to acquire a class code of this instance. */
    public int getClassCode() {
        return 22;
    }

    /** In order to acquire a function code */
    public int getFunctionCode() {
        return 17;
    }
}
