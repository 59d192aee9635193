package com.pelsaria.gpaslib.model;

/**
 * GpasType2Session
 * 
 * Session of terminal provider identification code 02.
 */
public class GpasType2Session extends GpasSessionImpl {

    public GpasType2Session(GpasContainer gpasContainer) {
        super(gpasContainer);
    }
}
