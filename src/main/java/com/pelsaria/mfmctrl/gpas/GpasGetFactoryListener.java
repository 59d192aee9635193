package com.pelsaria.mfmctrl.gpas;

/**
 * Implemented by callers of initializeGpas and notified on both success and failure.
 */
public interface GpasGetFactoryListener {
	
	/**
	 * Notify that Gpas.getFactory has completed.
	 */
	public void notifyComplete();

}
