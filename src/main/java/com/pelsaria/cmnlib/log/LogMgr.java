package com.pelsaria.cmnlib.log;

import android.content.Context;
import android.util.Log;

import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.CommonAppException;
import com.pelsaria.cmnlib.ExceptionCodeInterface;
import com.pelsaria.cmnlib.FunctionCodeInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Log manager. Writes entries to logcat, makes the error identifier codes shown to users, and
 * keeps the ERR entries as the error report that the app uploads.
 */
public class LogMgr implements FunctionCodeInterface {

    /** category of an entry */
    public enum CatExp {
        /** error */
        ERR,
        /** warning */
        WAR
    }

    /** logcat tag */
    protected static final String TAG = "MFM";

    /** file name of the kept error report (app files dir) */
    protected static final String ERR_REPORT_FILE = "errreport.txt";

    protected AppContext context;

    // ---- Error report. sendErrReport / deleteErrReport / stopSendingErrReport
    // upload and clear it. ----
    /**
     * The error report: one line per ERR entry ("yyyyMMddHHmmss code ERR exception"), oldest
     * first. Guard every use with synchronized (errReport).
     */
    protected final List<String> errReport = new ArrayList<String>();
    /**
     * The same lines on disk, so a report outlives the process; validateErrReport(true) reads it
     * back. Null when there is no Android context.
     */
    protected final File errReportFile;

    public LogMgr(AppContext context) {
        this.context = context;
        File f = null;
        try {
            f = new File(context.androidContext.getFilesDir(), ERR_REPORT_FILE);
        } catch (Exception e) {
        }
        errReportFile = f;
    }

    /**
     * Logs an exception and returns a new error identifier code for it. A CommonAppException that
     * has no code yet keeps this one. Never throws.
     */
    public String out(CatExp cat, FunctionCodeInterface src, Throwable t) {
        String code = getErrIdentifierCode(null, src, t);
        try {
            if (t instanceof CommonAppException
                    && ((CommonAppException) t).getErrIdentifierCode() == null) {
                ((CommonAppException) t).setErrIdentifierCode(code);
            }
            String line = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + " " + code + " " + cat + " " + String.valueOf(t).replace('\n', ' ');
            if (cat == CatExp.ERR) {
                Log.e(TAG, line, t);
                keepErrReport(line);
            } else {
                Log.w(TAG, line, t);
            }
        } catch (Throwable e) {
        }
        return code;
    }

    /**
     * Makes an error identifier code without a log manager:
     * "FF-CCCC-EEEE" = function code, class code of the source, exception code of the throwable
     * (0 when one does not name it). Never throws.
     *
     * @param ctxOrNull Android context, may be null (not needed for the code)
     */
    public static String getErrIdentifierCode(Context ctxOrNull, FunctionCodeInterface src, Throwable t) {
        int func = 0;
        int cls = 0;
        int exc = 0;
        try {
            if (src != null) {
                func = src.getFunctionCode();
                cls = src.getClassCode();
            }
            if (t instanceof ExceptionCodeInterface) {
                exc = ((ExceptionCodeInterface) t).getExceptionCode();
            }
        } catch (Throwable e) {
        }
        return String.format(Locale.US, "%02X-%04X-%04X", func & 0xFF, cls & 0xFFFF, exc & 0xFFFF);
    }

    /**
     * @param check true: read back the report that earlier runs kept, so it can be sent;
     *              false: no start-up check (only this run's entries are kept)
     */
    public void validateErrReport(boolean check) {
        if (!check || errReportFile == null || !errReportFile.exists()) {
            return;
        }
        synchronized (errReport) {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(
                        new FileInputStream(errReportFile), "UTF-8"));
                try {
                    errReport.clear();
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.length() > 0) {
                            errReport.add(line);
                        }
                    }
                } finally {
                    r.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "error report not readable", e);
            }
        }
    }

    /** Adds one line to the error report, in memory and on disk. */
    protected void keepErrReport(String line) {
        synchronized (errReport) {
            errReport.add(line);
            if (errReportFile == null) {
                return;
            }
            try {
                Writer w = new OutputStreamWriter(new FileOutputStream(errReportFile, true), "UTF-8");
                try {
                    w.write(line + "\n");
                } finally {
                    w.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "error report not written", e);
            }
        }
    }

    // ---- Upload ----
    /** SG ids of the upload: URL (String), connect and read timeout in ms (Integer) */
    private static final int SG_ERR_REPORT_URL = 200;
    private static final int SG_ERR_REPORT_SESSION_TIMEOUT = 201;
    private static final int SG_ERR_REPORT_READ_TIMEOUT = 202;

    /** finished() results */
    public static final int SEND_RESULT_OK = 0;
    public static final int SEND_RESULT_ERROR = 1;

    /** the upload in progress, null when none */
    private NetworkAccess sendingNetwork = null;
    /** listener of the upload in progress; null after stopSendingErrReport */
    private LogMgrEventListener sendingListener = null;

    /**
     * Uploads a copy of the error report (POST, text lines) in the background and then calls
     * listener.finished(result, errIdentifierCode) once: SEND_RESULT_OK with null, or
     * SEND_RESULT_ERROR with the code of the failure. The report may be deleted right after this
     * returns.
     */
    public void sendErrReport(LogMgrEventListener listener) {
        final StringBuilder body = new StringBuilder();
        synchronized (errReport) {
            for (String line : errReport) {
                body.append(line).append('\n');
            }
        }
        final NetworkAccess network = new NetworkAccess(context);
        synchronized (this) {
            sendingNetwork = network;
            sendingListener = listener;
        }
        new Thread("ErrReportSend") {
            @Override
            public void run() {
                int result = SEND_RESULT_OK;
                String errId = null;
                try {
                    byte[] data = body.toString().getBytes("UTF-8");
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("user-agent", context.userAgent);
                    header.put("content-type", "text/plain; charset=UTF-8");
                    NetworkAccessRequestData req = new NetworkAccessRequestData(
                            (String) context.sgMgr.getSgValue(SG_ERR_REPORT_URL), "POST", header,
                            ((Integer) context.sgMgr.getSgValue(SG_ERR_REPORT_SESSION_TIMEOUT)).intValue(),
                            ((Integer) context.sgMgr.getSgValue(SG_ERR_REPORT_READ_TIMEOUT)).intValue(), data);
                    NetworkAccessResponseData res = network.connect(req);
                    if (res.code / 100 != 2) {
                        throw new IOException("error report upload answered " + res.code);
                    }
                } catch (Exception e) {
                    result = SEND_RESULT_ERROR;
                    errId = (e instanceof CommonAppException && ((CommonAppException) e).getErrIdentifierCode() != null)
                            ? ((CommonAppException) e).getErrIdentifierCode()
                            : out(CatExp.WAR, LogMgr.this, e);
                }
                LogMgrEventListener l;
                synchronized (LogMgr.this) {
                    l = (sendingNetwork == network) ? sendingListener : null;
                    if (sendingNetwork == network) {
                        sendingNetwork = null;
                        sendingListener = null;
                    }
                }
                if (l != null) {
                    l.finished(result, errId);
                }
            }
        }.start();
    }

    /** Deletes the error report, in memory and on disk. */
    public void deleteErrReport() {
        synchronized (errReport) {
            errReport.clear();
            if (errReportFile != null) {
                errReportFile.delete();
            }
        }
    }

    /** Cancels the upload in progress; its listener is not called. */
    public void stopSendingErrReport() {
        NetworkAccess network;
        synchronized (this) {
            network = sendingNetwork;
            sendingNetwork = null;
            sendingListener = null;
        }
        if (network != null) {
            network.cancel();
        }
    }

    @Override
    public int getClassCode() {
        return 1;
    }

    @Override
    public int getFunctionCode() {
        return 1;
    }
}
