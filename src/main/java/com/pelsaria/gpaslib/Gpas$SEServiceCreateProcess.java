package com.pelsaria.gpaslib;

import com.pelsaria.gpaslib.common.GpasLog;

/**
 * SEServiceCreateProcess class
 */
public class Gpas$SEServiceCreateProcess implements Runnable {
  /**
   * gpas
   */
  private Gpas gpas;

  /**
   * SEServiceCreateProcess constructor
   * 
   * @param gpas Gpas instance.
   */
  protected Gpas$SEServiceCreateProcess(Gpas gpas) {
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
