/*
 * Starts an asynchronous read of one service's memory usage from the control library as soon as
 * the view is built, and shows the processing layout while it runs. The inner listener gets the
 * outcome. On success, makeDetailInfo assembles the detail data and it is handed to the details
 * state. On an error code, the listener picks a state, and errorData carries the error id and
 * FeliCa detail for the codes that have them. Each listener path ends in a transferState or
 * transferFatalError call, and onActivityDestroy stops the read.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_ServiceDetailInfo;
import com.pelsaria.mfm.MfmTransferData_ServiceId;
import com.pelsaria.mfm.MfmTransferStateData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.MemoryUsageListener;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.util.MfmUtil;

/**
 * Shows a processing screen while the memory usage of one service is read, then moves to the
 * service details (state 21) or to the error state of the result.
 */
public class ServiceDetailInProgressView extends BaseWindowView implements FunctionCodeInterface {

    /**
     * Id and version of the service whose details are prepared; makeDetailInfo reads them after
     * the asynchronous read completes.
     */
    private final MfmTransferData_ServiceId serviceData;

    public ServiceDetailInProgressView(Activity activity, MfmTransferData_ServiceId data) {
        super(activity);
        serviceData = data;

        // The layout is set before the read starts, so a fatal error raised from the catch below
        // happens with the processing screen already in place.
        activity.setContentView(R.layout.win_processing);

        // If the read cannot start, it is logged and the screen goes straight to the fatal error.
        try {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            // Returns at once; the outcome arrives later through the listener callbacks.
            cfl.startSelectedServiceMemoryUsage(data.serviceId, new ServiceMemoryUsageListener());
        } catch (ControlFunctionLibraryException e) {
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }
    }

    /**
     * Collects what the details screen shows. Without memory data (101: the service has no
     * FeliCa area) the system and block fields stay empty.
     */
    private MfmTransferData_ServiceDetailInfo makeDetailInfo(MemoryUsageInfomation[] memoryInfo)
            throws ControlFunctionLibraryException {
        // The name, provider and icon lookups below can throw ControlFunctionLibraryException,
        // which propagates to the listener's catch and ends in the fatal error.
        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        MfmTransferData_ServiceDetailInfo info = new MfmTransferData_ServiceDetailInfo();
        info.serviceId = serviceData.serviceId;
        info.serviceVersion = serviceData.serviceVersion;
        // The kind is judged from the service id alone, with the same MfmUtil check that
        // ServiceFilter uses.
        info.serviceKind = MfmUtil.serviceKindJudgment(
                (MfmAppContext) MfmAppData.getInstance().appContext, serviceData.serviceId);
        info.serviceName = cfl.getServiceName(serviceData.serviceId);
        info.serviceProviderName = cfl.getServiceProviderName(serviceData.serviceId);
        // Only the first entry is used; with two entries, the system code and blocks of index 0
        // are taken and the rest are ignored.
        if (memoryInfo != null && memoryInfo.length > 0) {
            info.systemCode = memoryInfo[0].systemCode;
            info.blocks = memoryInfo[0].useBlocks;
        }
        byte[] icon = cfl.getIconData(serviceData.serviceId);
        // With no icon data, or data that BitmapFactory cannot decode, imageBitmap stays null and
        // the details screen shows its default icon.
        if (icon != null) {
            info.imageBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        return info;
    }

    /**
     * Packs the library's error id and FeliCa error detail for the states reached by result codes
     * 6, 7 and 8.
     */
    private static MfmTransferStateData errorData(String errorId, FelicaErrorInfo felicaErrInfo) {
        MfmTransferStateData data = new MfmTransferStateData();
        data.errorId = errorId;
        data.felicaErrInfo = felicaErrInfo;
        return data;
    }

    /**
     * Callbacks for the read started in the constructor; they reach the view's state transitions
     * through the outer instance.
     */
    protected class ServiceMemoryUsageListener implements MemoryUsageListener {

        /**
         * Nothing is needed at start, because the processing layout is already shown.
         */
        public void startingMemoryUsage() {
        }

        public void completionMemoryUsage(int resultCd, MemoryUsageInfomation[] memoryInfo) {
            try {
                if (100 == resultCd || 101 == resultCd) {
                    // A 100 passes the memory data on, while a 101 passes null, so the system and
                    // block fields stay unset even if memoryInfo has entries.
                    transferState(MfmStateId.COMMANDID_TRANS_DETAIL_MAIN, makeDetailInfo(100 == resultCd ? memoryInfo : null));
                } else {
                    // Any other completion code comes without an error id, so a fresh Exception is
                    // logged to obtain one for the fatal error.
                    String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,
                            ServiceDetailInProgressView.this, new Exception());
                    transferFatalError(errorId);
                }
            } catch (Exception e) {
                // Anything thrown while building the info or changing state is logged, and its new
                // id is used for the fatal error.
                String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,
                        ServiceDetailInProgressView.this, e);
                transferFatalError(errorId);
            }
        }

        /**
         * 1 in use → 22, 2 locked → 23, 3 DB full → 25, 4 DB file → 26, 6/7/8 → 60/61/62 with the
         * error id and FeliCa error; any other code goes fatal with the given error id.
         */
        public void errorMemoryUsage(int resultCd, int pid, String errorId, FelicaErrorInfo felicaErrInfo) {
            try {
                switch (resultCd) {
                    case 1:
                        transferState(MfmStateId.COMMANDID_TRANS_DETAIL_FELICAINUSE);
                        break;
                    case 2:
                        transferState(MfmStateId.COMMANDID_TRANS_DETAIL_FELICALOCKED);
                        break;
                    case 3:
                        transferState(MfmStateId.COMMANDID_TRANS_DETAIL_MEMFULL);
                        break;
                    case 4:
                        transferState(MfmStateId.COMMANDID_TRANS_DETAIL_DATABROKEN);
                        break;
                    case 6:
                        transferState(MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT, errorData(errorId, felicaErrInfo));
                        break;
                    case 7:
                        transferState(MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT, errorData(errorId, felicaErrInfo));
                        break;
                    case 8:
                        transferState(MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR, errorData(errorId, felicaErrInfo));
                        break;
                    default:
                        // Codes without a case of their own, such as 5, reuse the error id the
                        // library gave instead of logging anew.
                        transferFatalError(errorId);
                        break;
                }
            } catch (Exception e) {
                // A failure in the transition itself is logged under a new id, which replaces the
                // one the library passed in.
                String tmpErrorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,
                        ServiceDetailInProgressView.this, e);
                transferFatalError(tmpErrorId);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // Stops the background read when the activity is destroyed.
        ControlFunctionLibrary.getInstance().stopSelectedServiceMemoryUsage();
    }

    /**
     * Fixed codes reported through FunctionCodeInterface; the function code is the same one
     * ServiceDetailMainView returns.
     */
    public int getClassCode() {
        return 19;
    }

    public int getFunctionCode() {
        return 16;
    }
}
