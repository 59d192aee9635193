package com.pelsaria.gpaslib;

/**
 * GpasApduManager
 * 
 * Describe Apdu manager functions.
 * 
 */
public interface GpasApduManager
{
    /**
     * close
     * 
     * Finalize process.
     * 
     * @throws GpasException If an error is happened, it throws a exception including the error type.
     */
    public void close() throws GpasException;

    /**
     * open
     * 
     * Initialize process for use to communication between SE and Terminal.
     * 
     * @param aid Applet ID
     * @throws IllegalArgumentException Illegal argument is specified.
     * @throws GpasException If an error is happened, it throws a exception including the error type.
     */
    public void open(byte[] aid) throws IllegalArgumentException, GpasException;

    /**
     * process
     * 
     * transmit APDU command.
     * 
     * @param command APDU command is to be transmitted.
     * 
     * @return Response APDU
     * 
     * @throws IllegalArgumentException Illegal argument is specified.
     * @throws GpasException If an error is happened, it throws a exception including the error type.
     * 
     */
    public GpasApduResponse process(GpasApduCommand command) throws IllegalArgumentException, GpasException;
}
