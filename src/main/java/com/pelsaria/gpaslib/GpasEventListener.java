package com.pelsaria.gpaslib;

/**
 * GpasEventListener
 * 
 * This is the interface for the asynchronous process when creating a Gpas
 * instance.
 * 
 */
public interface GpasEventListener {

  /**
   * finished
   * 
   * When the asynchronous process finished successfully ,this function will be
   * called.
   * 
   * @param result The process result, the type of the return value depend on each
   *        method, and the return value may be null.
   * 
   */
  public void finished(final Object result);

  /**
   * errorOccurred
   * 
   * When the asynchronous process occurs an error , this function will be called.
   * 
   * @param gex The exception including the error type.
   */
  public void errorOccurred(GpasException gex);

}
