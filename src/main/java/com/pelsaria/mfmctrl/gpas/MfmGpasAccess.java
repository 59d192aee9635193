/*
 * Wraps the GPAS library for reading and changing contactless services on the UICC. initializeGpas
 * starts factory creation, and the inner GpasGetFactoryClient receives either the Gpas object or
 * an error, stores it and then signals the caller's GpasGetFactoryListener. After that signal,
 * openUiccSession opens the UICC session that getAidList, getPaymentAidList and
 * enablePaymentService all need. closeUiccSession and deinitializeGpas release that state.
 * Failures become GpasAccessException, whose error identifier code is the string returned by the
 * log output.
 */
package com.pelsaria.mfmctrl.gpas;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.gpaslib.Gpas;
import com.pelsaria.gpaslib.GpasContactlessService;
import com.pelsaria.gpaslib.GpasEventListener;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.GpasPaymentServiceManager;
import com.pelsaria.gpaslib.GpasSession;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;

public class MfmGpasAccess implements FunctionCodeInterface {

	private static MfmGpasAccess mga = null;

	private MfmAppContext context = null;

	private Gpas gpas = null;

	private GpasSession uicc = null;

	private GpasAccessException latestGpasAccessException;

	GpasGetFactoryClient ggfcListener;

	private MfmGpasAccess(MfmAppContext context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance; later calls return it and ignore their context
	 * argument until deleteInstance clears the static field.
	 */
	public static MfmGpasAccess getInstance(MfmAppContext context) {
		if (mga == null) {
			mga = new MfmGpasAccess(context);
		}
		return mga;
	}

	public static void deleteInstance() {
		mga = null;
	}

	/**
	 * The Gpas object is not returned here; it is assigned only in GpasGetFactoryClient.finished,
	 * so the caller must wait for notifyComplete before calling openUiccSession.
	 */
	public void initializeGpas(GpasGetFactoryListener listener){
		try{
			// Both setting values are cast, so a value of another type, or a null timeout being
			// unboxed, throws and is handled by the generic catch below.
			String config = (String) context.sgMgr.getSgValue(16777345);
			int gpasAccessTimeout = (Integer) context.sgMgr.getSgValue(127);
			ggfcListener = new GpasGetFactoryClient(listener);
			Gpas.getFactory(context.androidContext, config, gpasAccessTimeout, ggfcListener);
        } catch (GpasException ge) {
            // A failure while starting is stored and signalled to the listener directly, so the
            // caller gets the same completion signal as on the callback path, and openUiccSession
            // later rethrows the stored exception.
            latestGpasAccessException = new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
				    .out(LogMgr.CatExp.WAR, this, ge), ge);
			listener.notifyComplete();
        } catch (Exception e) {
            latestGpasAccessException = new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
			    .out(LogMgr.CatExp.WAR, this, e), e);
			listener.notifyComplete();
		}
	}

	/**
	 * Needs gpas, which is set only after a successful factory callback; a session opened here
	 * replaces the uicc field used by the service methods.
	 */
	public void openUiccSession() throws GpasAccessException {
		if(gpas == null) {
			// The stored failure from initialization is thrown instead of opening a session; before
			// initialization has ended there is none.
			throw latestGpasAccessException != null ? latestGpasAccessException
			    : new GpasAccessException("Instance of gpas is null.", GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
		}
		try {
			int uiccAccessTimeout = (Integer) context.sgMgr
			    .getSgValue(128);
			uicc = gpas.getGpasSession(Gpas.READER_IDENTIFICATION_CODE_UICC,
					uiccAccessTimeout);
		} catch (GpasException ge) {
			// An uninitialized secure element gets its own errorId, TYPE_UICC_UNINITIALIZE (0), so
			// callers can tell it apart from the general access error (1).
			if(GpasException.TYPE_SE_UNINITIALIZED == ge.getType()) { // UICC 未初期化
                throw new GpasAccessException(GpasAccessException.TYPE_UICC_UNINITIALIZE, context.logMgr.out(LogMgr.CatExp.WAR, this, ge), ge);
             }
             throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
			    .out(LogMgr.CatExp.WAR, this, ge), ge);
		} catch (Exception e) {
		    throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
    		    .out(LogMgr.CatExp.WAR, this, e), e);
		}
	}
	
	public List<String> getAidList() throws GpasAccessException{
	    if(uicc==null){
	        throw new GpasAccessException("Instance of uicc is null.",GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
	    }
	    List<String> aidList = new ArrayList<String>();
	    try {
            List<GpasContactlessService> gcsList = uicc.getGpasContactlessServiceList();
            // Each AID is given as a hex string; an empty service list yields an empty list, not
            // an exception.
            for (GpasContactlessService gcs : gcsList) {
                String aid = CommonUtil.binToHexString(gcs.getAid());
                aidList.add(aid);
            }
        } catch (GpasException ge) {
            throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr.out(LogMgr.CatExp.WAR, this, ge), ge);
        }
        return aidList;
	}
	
	public void closeUiccSession() {
		if (uicc != null) {
			try {
				uicc.close();
			} catch (GpasException ge) {
				context.logMgr.out(LogMgr.CatExp.WAR, this, ge);
			}
			// uicc is cleared even when close throws, so later service calls fail with "Instance
			// of uicc is null." instead of using the old session.
			uicc = null;
		}
	}

	public void deinitializeGpas() {
	    // Detaching the listener first means a factory result arriving after this point is shut
	    // down in finished rather than stored in gpas.
	    if(ggfcListener!=null){
	        ggfcListener.deleteListener();
	        ggfcListener = null;
	    }
		if (gpas != null) {
			try {
				gpas.shutdown();
			} catch (GpasException ge) {
				context.logMgr.out(LogMgr.CatExp.WAR, this, ge);
			}
			// These fields are reset only when gpas existed, so a stored initialization failure
			// survives a deinitialize that follows a failed start.
			latestGpasAccessException = null;
			uicc = null;
			gpas = null;
		}
	}

    public void enablePaymentService(String aid) throws GpasAccessException {
        if(uicc==null){
            throw new GpasAccessException("Instance of uicc is null.",GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
        }
        try {
            byte[] aidByte = CommonUtil.hexStringToBin(aid);
            GpasPaymentServiceManager gpsm = uicc.getGpasPaymentServiceManager();
            // The hex AID is converted back to bytes here; any non-GPAS exception from this block
            // is wrapped with the general access errorId.
            gpsm.exclusiveActivate(aidByte);
        } catch (GpasException ge) {
            throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr.out(LogMgr.CatExp.WAR, this, ge), ge);
        } catch (Exception e) {
            throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr.out(LogMgr.CatExp.WAR, this, e), e);
        }
    }
	
    public List<PaymentData> getPaymentAidList() throws GpasAccessException{
        if(uicc==null){
            throw new GpasAccessException("Instance of uicc is null.",GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
        }
        List<PaymentData> aidList = new ArrayList<PaymentData>();
        try {
            List<GpasContactlessService> gcsList = uicc.getGpasContactlessServiceList();
            for (GpasContactlessService gcs : gcsList) {
                // Only payment-type services are listed; all other service types are skipped.
                if(GpasContactlessService.TYPE_SERVICE_PAYMENT == gcs.getServiceType()){
                    boolean activated = false;
                    // Only the masked bits of the activation state are compared, so other bits in
                    // the state value do not affect the activated flag.
                    if(GpasContactlessService.STATE_CL_ACTIVATED==(gcs.getContactlessActivationState()&GpasContactlessService.STATE_CL_MASK)){
                        activated = true;
                    }
                    String aid = CommonUtil.binToHexString(gcs.getAid());
                    aidList.add(new PaymentData(aid,activated));
                }
            }
        } catch (GpasException ge) {
            throw new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr.out(LogMgr.CatExp.WAR, this, ge), ge);
        }
        return aidList;
    }

	@Override
	public int getClassCode() {
		return 1;
	}

	@Override
	public int getFunctionCode() {
		return 0x26;
	}

	/**
	 * Bridges GPAS factory callbacks to the caller's listener; a null _listener means
	 * deinitializeGpas has detached it.
	 */
	protected class GpasGetFactoryClient implements GpasEventListener {

		GpasGetFactoryListener _listener;

		public GpasGetFactoryClient(GpasGetFactoryListener listener) {
			_listener = listener;
		}

		/**
		 * set null to _listener
		 */
		public void deleteListener() {
		    _listener = null;
		}
		
		@Override
		public void errorOccurred(GpasException ge) {
			if (_listener != null) {
				// The error is stored for openUiccSession to rethrow; nothing is stored once the
				// listener has been detached.
				latestGpasAccessException = new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
					.out(LogMgr.CatExp.WAR, MfmGpasAccess.this, ge), ge);
				_listener.notifyComplete();
			}
		}

		@Override
		public void finished(Object obj) {
			if (_listener != null) {
            	try {
					// If the cast fails, gpas stays null and the failure is stored; the listener
					// is notified in both cases.
					gpas = (Gpas)obj;
            	} catch (Exception e) {
            		latestGpasAccessException = new GpasAccessException(GpasAccessException.TYPE_GPAS_ACCESS_ERROR, context.logMgr
	            		.out(LogMgr.CatExp.WAR, MfmGpasAccess.this, e), e);
				}
				_listener.notifyComplete();
			} else { //listener==null なので shutdown だけ実行
        		try {
                    Gpas tempGpas = (Gpas)obj;
                    // Shutdown failures are ignored, because nobody is waiting for this result any
                    // more.
                    tempGpas.shutdown();
				} catch (Exception e) {
                }
			}
		}
	}
}
