package com.pelsaria.gpaslib;

import android.content.Context;

import com.pelsaria.gpaslib.common.GpasLog;
import com.pelsaria.gpaslib.model.GpasConfig;
import com.pelsaria.gpaslib.model.GpasContainer;
import com.pelsaria.gpaslib.model.GpasSessionImpl;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * 
 * Gpas
 * 
 * This class provide the method for creating a GpasSession.
 * 
 */
public abstract class Gpas {

  /**
   * GPAS_VERSION
   * 
   * Version number of this library
   */
  private static final String GPAS_VERSION = "1.3.0";

  /**
   * Minimum timeout value to initialize GPAS library [msec]
   */
  public static final long MIN_GPAS_LIB_INIT_TIMEOUT = 0L;

  /**
   * Maximum timeout value to initialize GPAS library [msec]
   */
  public static final long MAX_GPAS_LIB_INIT_TIMEOUT = 60000L;

  /**
   * Default timeout value to initialize GPAS library [msec]
   */
  public static final long DEFAULT_GPAS_LIB_INIT_TIMEOUT = 2000L;

  /**
   * READER_IDENTIFICATION_CODE_UICC
   * 
   * This indicates the Reader of UICC.
   */
  public static final int READER_IDENTIFICATION_CODE_UICC = 1;

  /**
   * READER_IDENTIFICATION_CODE_SMARTMX
   * 
   * This indicates the Reader of SmartMX.
   */
  public static final int READER_IDENTIFICATION_CODE_SMARTMX = 2;

  /**
   * READER_IDENTIFICATION_CODE_SECURE_SD_CARD
   * 
   * This indicates the Reader of SecureSdCard.
   */
  public static final int READER_IDENTIFICATION_CODE_SECURE_SD_CARD = 3;

  /**
   * seService
   * 
   * This is Secure Element Service instance.
   */
  protected SEService seService;

  /**
   * gpasContainer
   * 
   * This is GPAS container instance.
   */
  protected GpasContainer gpasContainer;

  /**
   * seServiceCreator
   * 
   * This is a class of callback interface of SE Service creation.
   */
  protected SEServiceCreator seServiceCreator;

  /**
   * Gpas constructor
   * 
   */
  public Gpas() {
    // seService stays null until SEServiceCreator.serviceConnected stores it from the worker
    // thread. Until then isSeServiceNotConnected reports true and getGpasSession fails with
    // TYPE_GPAS_LIB_SHUTDOWN.
    seService = null;
    gpasContainer = null;
    // The creator keeps a reference to this instance so its callback can write seService back
    // here.
    seServiceCreator = new SEServiceCreator(this);
  }

  /**
   * getVersion
   * 
   * Return library version, this method might be called incorrectly without
   * GpasLib initialization.
   * 
   * @return the library version.
   */
  public static final String getVersion() {
    // Reads only a constant, so it works before getFactory has ever been called.
    return GPAS_VERSION;
  }

  /**
   * getFactory
   * 
   * Create the Gpas instance matching the configuration.
   * The creation of the SEService object will be started on another thread, it
   * will occur a callback to GpasEventListener#finished(Object) with the Gpas
   * instance when the creation is finished.
   * However, when occurring exception , you need to handle the exception.
   * 
   * @param context Context instance.
   * @param gpasLibInitTimeout Timeout value to initialize GPAS library.
   * @param listener GpasEventListener instance.
   * @param config Configuration JSON string of Terminal.
   * @throws GpasException If an error is occurred, it throws a exception
   *           including the error
   *           type.
   */
  public static final synchronized void getFactory(
    Context context,
    String config,
    long gpasLibInitTimeout,
    GpasEventListener listener)
    throws GpasException {

    // Parameter check
    if (context == null) {
      // These checks sit outside the try block, so they escape as IllegalArgumentException and are
      // not wrapped into GpasException.
      IllegalArgumentException ex =
        new IllegalArgumentException("context value is null");
      throw ex;
    } else if (config == null) {
      IllegalArgumentException ex =
        new IllegalArgumentException("config value is null");
      throw ex;
    } else if (listener == null) {
      IllegalArgumentException ex =
        new IllegalArgumentException("listener is null");
      throw ex;
    }

    // Create GpasContainer
    GpasContainer workContainer = new GpasContainer();
    // Every failure below leaves as a GpasException. Linkage errors become
    // TYPE_GPAS_LIBRARY_UNSUPPORTED, GpasException passes through, and anything else becomes
    // TYPE_INTERNAL_ERROR.
    try {

      // The config must be in the container before the identification codes are read below. A
      // parse failure that is not a GpasException is reported as TYPE_INTERNAL_ERROR.
      workContainer.setConfig(new GpasConfig(config));
      GpasLog.log(workContainer, 1);

      GpasLog.log(workContainer, 4, "GpasContainer created.");
      GpasLog.log(workContainer, 1, workContainer);

      GpasConfig gpasConfig = workContainer.getConfig();
      String terminalProviderCode =
        gpasConfig.getTerminalProviderIdentificationCode();
      // Only the exact strings "01", "02" and "03" pass, so "1" or " 01" are rejected. A null code
      // throws NullPointerException here, which ends up as TYPE_INTERNAL_ERROR.
      if ((!terminalProviderCode.equals("01"))
        && (!terminalProviderCode.equals("02"))
        && (!terminalProviderCode.equals("03"))) {
        GpasException ex =
          new GpasException(
            GpasException.ID_GET_FACTORY_ERROR,
            GpasException.TYPE_TERMINAL_PROVIDER_IDENTIFICATION_CODE_UNSUPPORTED,
            "Terminal provider identification code " + terminalProviderCode
              + " is not supported");
        throw ex;
      }
      String gpasEnvironmentCode =
        gpasConfig.getGpasEnvironmentIdentificationCode();
      if (!gpasEnvironmentCode.equals("01")) {
        GpasException ex =
          new GpasException(
            GpasException.ID_GET_FACTORY_ERROR,
            GpasException.TYPE_GPAS_IDENTIFICATION_CODE_UNSUPPORTED,
            "Gpas environment identification code " + gpasEnvironmentCode
              + " is not supported");
        throw ex;
      }

      // Select Gpas class name by gpasEnvironmentCode and
      // terminalProviderCode
      String gpasClassName;
      // Each accepted terminal provider code maps to one GpasType class. A new code must be added
      // both to the check above and to this chain.
      if (terminalProviderCode.equals("01")
        && gpasEnvironmentCode.equals("01")) {
        // The class is loaded by name through reflection, so renaming a GpasType class breaks this
        // without a compile error. It then surfaces as ClassNotFoundException, reported as
        // TYPE_INTERNAL_ERROR.
        gpasClassName = "com.pelsaria.gpaslib.model.GpasType1";

      } else if (terminalProviderCode.equals("02")
        && gpasEnvironmentCode.equals("01")) {
        gpasClassName = "com.pelsaria.gpaslib.model.GpasType2";

      } else if (terminalProviderCode.equals("03")
        && gpasEnvironmentCode.equals("01")) {
        gpasClassName = "com.pelsaria.gpaslib.model.GpasType3";

      } else {
        GpasException ex =
          new GpasException(
            GpasException.ID_GET_FACTORY_ERROR,
            GpasException.TYPE_ENVIRONMENT_SPECIFIC_PARAMETER_UNSUPPORTED,
            "Terminal provider identification code "
              + terminalProviderCode
              + "and Gpas environment identification code "
              + gpasEnvironmentCode + " are not supported");
        throw ex;
      }

      // GpasType[N]
      Gpas gpas = (Gpas) Class.forName(gpasClassName).newInstance();
      GpasLog.log(workContainer, 4, "Gpas ClassName = "
        + gpasClassName);

      // Store parameters
      workContainer.setContext(context);
      // Stored as given; SEServiceCreator clamps it to 0..60000 ms when it waits.
      workContainer.setGpasLibInitTimeout(gpasLibInitTimeout);
      workContainer.setListener(listener);

      // Set GpasContainer to Gpas
      gpas.gpasContainer = workContainer;

      // Start creation of SEService asynchronously
      Runnable runnable =
        new SEServiceCreateProcess(gpas);
      // getFactory returns before the SEService exists. The outcome arrives only through
      // listener.finished or listener.errorOccurred, called on this new thread rather than the
      // caller's.
      Thread thread = new Thread(runnable);
      thread.start();

    } catch (NoClassDefFoundError ex) {
      // Raised when a class this code links against, such as the open mobile API, cannot be loaded
      // on the device.
      GpasLog.log(workContainer, 2, "openmobileapi not found");
      GpasException gex =
        new GpasException(
          GpasException.ID_GET_FACTORY_ERROR,
          GpasException.TYPE_GPAS_LIBRARY_UNSUPPORTED,
          ex);
      throw gex;

    } catch (GpasException ex) { // Pass through GpasException.
      GpasLog.log(workContainer, 2, ex);
      throw ex;

    } catch (Throwable ex) {
      // Anything else, including reflection failures and a loaded class that is not a Gpas,
      // becomes an internal error.
      GpasException gex =
        new GpasException(
          GpasException.ID_UNKNOWN_ERROR,
          GpasException.TYPE_INTERNAL_ERROR,
          ex);
      GpasLog.log(workContainer, 2, gex);
      throw gex;

    }
  }

  /**
   * getGpasSession
   * 
   * Create GpasSession instance.
   * 
   * @param readerIdentificationCode NFC reader identification code.
   *          Acquired from each GPAS method.
   * @param gpCardAccessTimeout GPCARD access timeout value.
   * @return the GpasSession instance.
   * @throws IllegalArgumentException Illegal argument is specified.
   * @throws GpasException If an error is occurred, it throws a exception
   *           including the error
   *           type.
   */
  public GpasSession getGpasSession(int readerIdentificationCode,
    long gpCardAccessTimeout) throws IllegalArgumentException, GpasException {

    GpasLog.log(gpasContainer, 1, "readerIdentificationCode = "
      + String.valueOf(readerIdentificationCode), "gpCardAccessTimeout = "
      + String.valueOf(gpCardAccessTimeout));

    // True both while the asynchronous SEService creation is still running and after shutdown has
    // cleared seService.
    if (isSeServiceNotConnected()) {
      GpasException gex =
        new GpasException(
          GpasException.ID_ILLEGAL_STATE_ERROR,
          GpasException.TYPE_GPAS_LIB_SHUTDOWN,
          "SEService is not connected");

      GpasLog.log(gpasContainer, 2, gex);

      throw gex;
    }

    try {

      // Get Reader
      Reader reader = getReader(readerIdentificationCode);
      // createGpasSession runs only after the reader and timeout are in the container. Each call
      // overwrites the values left by the previous call.
      gpasContainer.setReader(reader);

      // Save parameter values of getGpasSession() method
      gpasContainer.setGpCardAccessTimeout(gpCardAccessTimeout);

      // Create GpasSessionImpl instance
      GpasSessionImpl gpasSessionImpl = createGpasSession();

      // Initialize GpasSessionImpl instance
      gpasSessionImpl.open();

      return gpasSessionImpl;

    } catch (IllegalArgumentException ex) {
      GpasLog.log(gpasContainer, 2, ex);
      throw ex;

    } catch (GpasException ex) { // Pass through GpasException.
      GpasLog.log(gpasContainer, 2, ex);
      throw ex;

    } catch (Throwable ex) { // Unknown error
      GpasException gex =
        new GpasException(
          GpasException.ID_UNKNOWN_ERROR,
          GpasException.TYPE_INTERNAL_ERROR,
          ex);

      GpasLog.log(gpasContainer, 2, gex);

      throw gex;
    }
  }

  /**
   * shutdown
   * 
   * Shut down process.
   * 
   * @throws GpasException If an error is occurred, it throws a exception
   *           including the error
   *           type.
   */
  public void shutdown() throws GpasException {

    GpasLog.log(gpasContainer, 1);

    if (isSeServiceNotConnected()) {
      // Nothing to do
      return;
    }

    // seService is set to null afterwards, so a second shutdown returns early. A later
    // getGpasSession then reports TYPE_GPAS_LIB_SHUTDOWN.
    seService.shutdown();
    seService = null;
  }

  // ----------< Private, protected methods >----------

  /**
   * getReader
   * 
   * @param readerIdentificationCode NFC reader identification code.
   * @return the Reader instance.
   * @throws IllegalArgumentException The code has no reader name.
   * @throws GpasException The reader is not found or its SE is absent.
   */
  private Reader getReader(int readerIdentificationCode)
    throws IllegalArgumentException, GpasException {

    GpasLog.log(gpasContainer, 1,
      "readerIdentificationCode = " + String.valueOf(readerIdentificationCode));

    // Convert code to reader name
    GpasConfig gpasConfig = gpasContainer.getConfig();
    // The config maps READER_IDENTIFICATION_CODE_* values to reader names. null means the config
    // lists no reader for the code.
    String readerName = gpasConfig.getReaderName(readerIdentificationCode);
    if (readerName == null) {
      throw new IllegalArgumentException("Reader is not exists");
    }

    // Get Reader
    Reader reader = null;
    Reader[] readers = seService.getReaders();

    // Output attached readers debug information
    StringBuffer readerNames = new StringBuffer();
    // Matching is by exact name. The loop stops at the first match, so the debug list shows only
    // the readers up to and including it.
    for (Reader tmp : readers) {
      String tmpReaderName = tmp.getName();
      readerNames.append("[");
      readerNames.append(tmpReaderName);
      readerNames.append("]");

      if (readerName.equals(tmpReaderName)) {
        reader = tmp;
        break;
      }
    }
    GpasLog.log(gpasContainer, 4,
      "Readers connected to this device = " + readerNames.toString());

    // A reader found by name is still rejected below with TYPE_SE_ABSENT if its secure element is
    // not present.
    if (reader == null) {
      // Reader not found
      GpasException gex =
        new GpasException(
          GpasException.ID_GET_GPAS_SESSION_ERROR,
          GpasException.TYPE_READER_NOT_FOUND,
          "Reader not found");
      throw gex;
    }

    // Check Secure Element present or not
    if (!reader.isSecureElementPresent()) {
      // SE is absent
      GpasException gex =
        new GpasException(
          GpasException.ID_GET_GPAS_SESSION_ERROR,
          GpasException.TYPE_SE_ABSENT,
          readerName + " SE is not present");
      throw gex;
    }
    return reader;

  }

  /**
   * isSeServiceNotConnected
   * 
   * @return the result whether SEService is connected or not.
   */
  private boolean isSeServiceNotConnected() {
    boolean result = false;

    GpasLog.log(gpasContainer, 1);

    if ((seService == null) || !seService.isConnected()) { // SEService is
                                                           // not connected
      GpasLog.log(gpasContainer, 4, "SEService is not connected");
      result = true;

    } else { // SEService is connected
      GpasLog.log(gpasContainer, 4, "SEService is connected");
      result = false;
    }

    return result;
  }

  /**
   * createGpasSession
   * 
   * @return the GpasSessionImpl instance.
   */
  protected abstract GpasSessionImpl createGpasSession() throws GpasException;

  // ----------< Override methods >----------

  /**
   * toString()
   * 
   * @return the string of this instance.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("GPAS_VERSION = " + GPAS_VERSION);
    sb.append(",seService = ");

    // Reports "connected" whenever seService is non-null; isConnected is not consulted here.
    if (seService != null) {
      sb.append("connected,Gpas = created");
    } else {
      sb.append("not connected,Gpas = not created");
    }

    sb.append(",gpasContainer = " + gpasContainer);

    return sb.toString();
  }

  /**
   * SEServiceCreateProcess class
   */
  protected static class SEServiceCreateProcess implements Runnable {
    /**
     * gpas
     */
    private Gpas gpas;

    /**
     * SEServiceCreateProcess constructor
     * 
     * @param gpas Gpas instance.
     */
    protected SEServiceCreateProcess(Gpas gpas) {
      this.gpas = gpas;
    }

    /**
     * run
     * 
     */
    @Override
    public void run() {

      // Acquire listener from container to use often
      GpasEventListener listener = gpas.gpasContainer.getListener();

      // getSEService blocks this worker thread until the service connects or the timeout ends.
      // Exactly one of finished or errorOccurred is then called.
      try {
        // Create SEService and store to gpas field.
        gpas.seServiceCreator.getSEService(gpas.gpasContainer.getContext(),
          gpas.gpasContainer.getGpasLibInitTimeout(), gpas.gpasContainer);

        // SEService creation finished successfully.
        listener.finished(gpas);

      } catch (GpasException ex) { // Exception
        // Output exception log
        GpasLog.log(gpas.gpasContainer, 2, ex);

        // Callback exception to application.
        listener.errorOccurred(ex);

        return;

      } catch (Throwable ex) { // Unknown error occurred, might not occur.
        // Generate exception
        GpasException gex =
          new GpasException(
            GpasException.ID_UNKNOWN_ERROR,
            GpasException.TYPE_INTERNAL_ERROR,
            ex);

        // Output exception log
        GpasLog.log(gpas.gpasContainer, 2, gex);

        // Callback exception to application.
        listener.errorOccurred(gex);

        return;

      } finally {
        // Return default timeout value to initialize GpasLibrary.
        gpas.gpasContainer.setGpasLibInitTimeout(Gpas.DEFAULT_GPAS_LIB_INIT_TIMEOUT);
        // Runs on success and failure alike. The timeout goes back to the 2000 ms default and the
        // container stops holding the application's listener.
        gpas.gpasContainer.setListener(null);
      }

    }// run()

  }// SEServiceCreateProcess class

  /**
   * SEServiceCreator class
   * 
   * This class is used for callback interface of SE Service creation.
   * 
   */
  protected static class SEServiceCreator implements SEService.CallBack {

    private Gpas gpas;
    private GpasContainer gpasContainer;

    /**
     * This object doubles as the SEService callback. getSEService and serviceConnected are both
     * synchronized on it, so wait and notifyAll share one monitor.
     */
    protected SEServiceCreator(Gpas gpas) {
      this.gpas = gpas;
      gpasContainer = null;
    }

    public synchronized void getSEService(Context context,
      long gpasLibInitTimeout, GpasContainer container) throws GpasException {

      gpasContainer = container;

      GpasLog.log(gpasContainer, 1,
        "gpasLibInitTimeout = " + String.valueOf(gpasLibInitTimeout),
        "gpasContainer = " + gpasContainer);

      try {
        // Confirm timeout
        if (gpasLibInitTimeout < Gpas.MIN_GPAS_LIB_INIT_TIMEOUT) { // below
                                                                   // minimum
          GpasLog.log(gpasContainer, 4, "specified timeout "
            + gpasLibInitTimeout + " is less than minimum value "
            + Gpas.MIN_GPAS_LIB_INIT_TIMEOUT);

          // A negative value becomes 0, which skips the wait below entirely.
          gpasLibInitTimeout = Gpas.MIN_GPAS_LIB_INIT_TIMEOUT;

        } else if (Gpas.MAX_GPAS_LIB_INIT_TIMEOUT < gpasLibInitTimeout) { // beyond
                                                                          // maximum
          GpasLog.log(gpasContainer, 4, "specified timeout "
            + gpasLibInitTimeout + " is greater than maximum value "
            + Gpas.MAX_GPAS_LIB_INIT_TIMEOUT);

          // For example, 90000 becomes 60000.
          gpasLibInitTimeout = Gpas.MAX_GPAS_LIB_INIT_TIMEOUT;
        }

        GpasLog.log(gpasContainer, 4,
          "set timeout = " + String.valueOf(gpasLibInitTimeout));

        // Create SEService, serviceConnected() stores it and wakes this thread
        SEService service = new SEService(context, this);
        // Object.wait(0) would block with no limit, so 0 means "don't wait". The check below then
        // fails unless seService is already set.
        if (0L != gpasLibInitTimeout) {
          // wait releases this monitor, letting serviceConnected run and store the service. A
          // notifyAll wakeup and an expired timeout both fall through to the null check.
          this.wait(gpasLibInitTimeout);
        }

        // Finish waiting
        if (gpas.seService == null) { // SEService creation was failed.
          // A null service after waiting, for whatever reason the wait ended, is reported as an init
          // timeout. The binding made above is released.
          service.shutdown();
          GpasException gex =
            new GpasException(
              GpasException.ID_IO_ERROR,
              GpasException.TYPE_GPAS_LIB_INIT_TIMEOUT_OCCURRED,
              "SEService creation timeout occurred");
          throw gex;
        }

      } catch (SecurityException ex) {
        // The required uses-permission is not defined.
        GpasLog.log(gpasContainer, 4, "uses-permission not defined");
        GpasException gex =
          new GpasException(
            GpasException.ID_GET_FACTORY_ERROR,
            GpasException.TYPE_USES_PERMISSION_NOT_DEFINED,
            ex);
        throw gex;

      } catch (InterruptedException ex) { // this Thread was interrupted.
        GpasLog.log(gpasContainer, 4,
          "interruption occurred during creating SEService");

        GpasException gex =
          new GpasException(
            GpasException.ID_GET_FACTORY_ERROR,
            GpasException.TYPE_GET_FAILED,
            ex);
        throw gex;
      }
    }

    public synchronized void serviceConnected(SEService seService) {
      GpasLog.log(gpasContainer, 1);
      GpasLog.log(gpasContainer, 4, "SEService connected");

      // Stored before notifyAll so the waiting thread sees it on its null check.
      gpas.seService = seService;
      this.notifyAll();
    }

  }// SEServiceCreator class

}// Gpas class
