package com.pelsaria.gpaslib.model;

/**
 * GpasType3Session
 * 
 * Session of terminal provider identification code 03.
 */
public class GpasType3Session extends GpasSessionImpl {

    public GpasType3Session(GpasContainer gpasContainer) {
        super(gpasContainer);
    }
}
