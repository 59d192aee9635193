package com.pelsaria.gpaslib;

import java.util.List;

/**
 * 
 * GpasSession
 * 
 * This interface provide the communication method with GPCARD.
 * 
 */
public interface GpasSession {
	/**
	 * These bounds and the 2000 ms default match the library init timeout in Gpas. Nothing in
	 * Gpas.getGpasSession enforces them; the value is stored as given.
	 */
	public static final long MIN_GP_CARD_ACCESS_TIMEOUT = 0L;
	public static final long MAX_GP_CARD_ACCESS_TIMEOUT = 60000L;
	public static final long DEFAULT_GP_CARD_ACCESS_TIMEOUT = 2000L;

	/**
	 * getIccid
	 * 
	 * Return the ICCID.
	 * 
	 * @return ICCID value.
	 */
	public String getIccid();

	/**
	 * close
	 * 
	 * Close the Communication with SE.
	 * 
	 * @throws GpasException If an error is occurred, it throws a exception including the error type.
	 */
	public void close() throws GpasException;

	/**
	 * getGpCardAccessTimeout.
	 * 
	 * Return the timeout value for access GPCARD
	 * 
	 * @return the timeout value for access GPCARD
	 */
	public long getGpCardAccessTimeout();

	/**
	 * setGpCardAccessTimeout.
	 * 
	 * Set the timeout value for access GPCARD
	 * 
	 * @param gpCardAccessTimeout Timeout value for access GPCARD
	 */
	public void setGpCardAccessTimeout(long gpCardAccessTimeout);

	/**
	 * getGpasApduManager.
	 * 
	 * Return GpasApduManager instance for use to communication between SE and Terminal.
	 * 
	 * @return GpasApduManager instance
	 * 
	 * @throws GpasException If an error is occurred, it throws a exception including the error type.
	 */
	public GpasApduManager getGpasApduManager() throws GpasException;

	/**
	 * getGpasPaymentServiceManager
	 * 
	 * Return GpasPaymentServiceManager instance for use to exclusive activate payment application.
	 * 
	 * @return GpasPaymentServiceManager instance
	 * @throws GpasException If an error is occurred, it throws a exception including the error type.
	 */
	public GpasPaymentServiceManager getGpasPaymentServiceManager() throws GpasException;

	/**
	 * getGpasContactlessServiceList
	 * 
	 * Return contactless services list of registered in secure element.
	 * 
	 * @return Contactless services
	 * @throws GpasException If an error is occurred, it throws a exception including the error type.
	 */
	public List getGpasContactlessServiceList() throws GpasException;

	/**
	 * getGpasContactlessService
	 * 
	 * Return GpasContactlessService selected by AID.
	 * 
	 * @param aid AID of the service
	 * @return target Contactless services
	 * @throws GpasException If an error is occurred, it throws a exception including the error type.
	 */
	public GpasContactlessService getGpasContactlessService(byte[] aid) throws IllegalArgumentException, GpasException;
}
