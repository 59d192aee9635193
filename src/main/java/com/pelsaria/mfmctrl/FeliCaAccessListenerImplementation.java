/*
 * Captures the first outcome of a FeliCa access and lets a caller wait for it. errorResult,
 * finishResult and setCancel each record a Result and wake waiters only if nothing has been
 * recorded yet. stop blocks until one of them has run, then returns that Result.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.chip.FelicaAccessListener;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnlib.FunctionCodeInterface;

	public class FeliCaAccessListenerImplementation implements FelicaAccessListener,
																   FunctionCodeInterface {
	    public enum Code {
	    	FINISH,
	    	ERROR,
	    	CANCEL
	    }

	    /**
	     * Only the code is set for FINISH and CANCEL. The error fields are filled only for ERROR.
	     */
	    public class Result {
	    	public Code         code;
	    	public int          errorType;
	    	public String       errorIdentifierCode;
	    	public int          pId;
	    	public FelicaErrorInfo felicaErrInfo;
	    	
	    	public Result(Code rc) {
	    		code = rc;
	    	}
		}
		
		private static final long WAIT_TIME = 50;
		private boolean            chk        = false;
		private Result             result     = null;
	
	    public Result stop() throws InterruptedException {
	    	synchronized (this) {
				while (chk == false) {
					// The wait re-checks chk every 50 ms until a result is recorded. There is no
					// overall timeout, so stop returns only after one of the three recording
					// methods has run.
					this.wait(WAIT_TIME);
				}
			}
	    	
	    	return result;
	    }

		//最初の結果通知のみ保持する
	    public synchronized void errorResult(int errorType, String errorIdentifierCode, int pId, FelicaErrorInfo felicaErrInfo) {
	    	// A later call after the first recorded result is ignored, so the first outcome always
	    	// wins.
	    	if (chk == false) {
	    		result = new Result(Code.ERROR);
	    		result.errorType          = errorType;
	    		result.errorIdentifierCode= errorIdentifierCode;
	    		result.pId                = pId;
	    		result.felicaErrInfo      = felicaErrInfo;
	
	    		chk = true;
	    		this.notifyAll();
	    	}
	    }
	
	    public synchronized void finishResult() {
	    	if (chk == false) {
	    		result = new Result(Code.FINISH);
	    		
				chk = true;
	    		this.notifyAll();
	    	}
	    }
	
	    public synchronized void setCancel() {
	    	if (chk == false) {
	    		result = new Result(Code.CANCEL);
	    		
				chk = true;
	    		this.notifyAll();
	    	}
	    }

		public int getClassCode() {
			return 2;
		}
	
		public int getFunctionCode() {
			return 17;
		}
	}
