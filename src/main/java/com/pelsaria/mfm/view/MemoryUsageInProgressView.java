/*
 * Shows a processing screen while all FeliCa memory usage is read, then leaves it for the next
 * state chosen from the result. The constructor stamps the screen event, sets the progress layout
 * and starts the read with a CreateMemoryUsageInfoListener; a start failure is logged and sent to
 * the fatal error state at once. The listener's completion path passes the usage data on only when
 * it is non-null and the code is 100, while its error path maps result codes to specific states
 * and sends any other code to the fatal error state. onActivityDestroy stops the read so no
 * callback acts after the screen is gone.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_MemoryInfo;
import com.pelsaria.mfm.MfmTransferData_Pid;
import com.pelsaria.mfm.MfmTransferStateData;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.MemoryUsageListener;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;

public class MemoryUsageInProgressView extends BaseWindowView implements FunctionCodeInterface {


    public MemoryUsageInProgressView(Activity activity){

        super(activity);
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_4_4);

    	activity.setContentView(R.layout.win_processing);

    	try{

            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        	// A fresh listener is created for each start, and it calls back into this view through
        	// the outer instance.
        	cfl.startAllFelicaMemoryUsage(new CreateMemoryUsageInfoListener());

    	}catch(ControlFunctionLibraryException e){
            String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,this,e);
            transferFatalError(errorId);

        }

    }


    protected class CreateMemoryUsageInfoListener implements MemoryUsageListener{

    	public void startingMemoryUsage(){

    	}

    	public void completionMemoryUsage(int resultCd, MemoryUsageInfomation[] memoryInfo){

        	try{
        		// Both conditions are required: null data or any code other than 100 goes to the
        		// fatal error path with a new exception logged for an error ID.
        		if(memoryInfo != null && 100 == resultCd){
        			MfmTransferData_MemoryInfo meminfo = new MfmTransferData_MemoryInfo();
        			meminfo.memoryInfo = memoryInfo;
	                transferState(MfmStateId.COMMANDID_TRANS_MEMORY_MAIN,meminfo);
	            }else{

	            	String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,MemoryUsageInProgressView.this,new Exception());
	            	transferFatalError(errorId);

	            }
        	}catch(Exception e){
            	// Any exception while building or transferring the data is logged and turned into
            	// a fatal error transfer.
            	String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,MemoryUsageInProgressView.this,e);
            	transferFatalError(errorId);

            }


    	}

    	public void errorMemoryUsage(int resultCd, int targetSystemCd,String errorId, FelicaErrorInfo felicaErrInfo){
    		try{
    			// Codes 6, 7 and 8 each forward the error ID and FeliCa error info in a transfer
    			// data object; code 1 forwards only the target system code; code 2 sends no data.
    			switch(resultCd){

    			case 2:
    				transferState(MfmStateId.COMMANDID_TRANS_MEMORY_FELICALOCKED);
    				break;

    			case 1:
    				MfmTransferData_Pid pdata = new MfmTransferData_Pid();
    				pdata.pid =targetSystemCd;
    				transferState(MfmStateId.COMMANDID_TRANS_MEMORY_FELICAINUSE,pdata);
    				break;

    			case 6:
    				MfmTransferStateData mpiData = new MfmTransferStateData();
    				mpiData.errorId = errorId;
    				mpiData.felicaErrInfo = felicaErrInfo;
    				transferState(MfmStateId.COMMANDID_TRANS_MFC_PERM_INSPECT,mpiData);
    				break;

    			case 7:
    				MfmTransferStateData ftoData = new MfmTransferStateData();
    				ftoData.errorId = errorId;
    				ftoData.felicaErrInfo = felicaErrInfo;
    				transferState(MfmStateId.COMMANDID_TRANS_FELICA_TIMEOUT, ftoData);
    				break;

    			case 8:
    				MfmTransferStateData moData = new MfmTransferStateData();
    				moData.errorId = errorId;
    				moData.felicaErrInfo = felicaErrInfo;
    				transferState(MfmStateId.COMMANDID_TRANS_MFC_OTHER_ERROR, moData);
    				break;
    			// Unlisted codes use the error ID supplied by the callback instead of logging a
    			// new one.
    			default:
    				transferFatalError(errorId);
    				break;
    			}
    		}catch(Exception e){
            	// Logged under a new ID so the fatal error screen gets an ID even when the
            	// original routing fails.
            	String tmpErrorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,MemoryUsageInProgressView.this,e);
            	transferFatalError(tmpErrorId);

            }


    	}


    }

    /**
     * Stops the read started in the constructor so its listener does not transfer after
     * destruction.
     */
    public void onActivityDestroy() {
        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        cfl.stopAllFelicaMemoryUsage();
    }


    public int getClassCode() {
        return 17;
    }

    public int getFunctionCode() {
        return 16;
    }
}
