package com.pelsaria.gpaslib.model;

/**
 * GpasType1Session
 * 
 * Session of terminal provider identification code 01.
 */
public class GpasType1Session extends GpasSessionImpl {

    public GpasType1Session(GpasContainer gpasContainer) {
        super(gpasContainer);
    }
}
