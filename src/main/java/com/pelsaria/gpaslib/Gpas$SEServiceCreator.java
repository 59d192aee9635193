package com.pelsaria.gpaslib;

import android.content.Context;

import com.pelsaria.gpaslib.common.GpasLog;
import com.pelsaria.gpaslib.model.GpasContainer;

import org.simalliance.openmobileapi.SEService;

/**
 * SEServiceCreator class
 * 
 * This class is used for callback interface of SE Service creation.
 * 
 */
public class Gpas$SEServiceCreator implements SEService.CallBack {

  private Gpas gpas;
  private GpasContainer gpasContainer;

  /**
   * This object doubles as the SEService callback. getSEService and serviceConnected are both
   * synchronized on it, so wait and notifyAll share one monitor.
   */
  protected Gpas$SEServiceCreator(Gpas gpas) {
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
