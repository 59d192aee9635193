package com.pelsaria.gpaslib;

import com.pelsaria.gpaslib.common.ByteFormatter;

/**
 * GpasContactlessService
 * 
 * Describe the information about the "CONTACTLESS_SERVICE" on the GPCARD.
 * 
 * */
public class GpasContactlessService {

	/**
     * Normal service type
     */
    public static final int TYPE_SERVICE_NORMAL = 0x00;

    /**
     * Payment service type
     */
    public static final int TYPE_SERVICE_PAYMENT = 0x01;

    /**
     * The contactless activation state : "non-activatable"
     */
    public static final byte STATE_CL_NON_ACTIVATABLE = (byte)0x80;

    /**
     * The contactless activation state : "activated"
     */
    public static final byte STATE_CL_ACTIVATED = (byte)0x01;

    /**
     * The contactless activation state : "deactivated"
     */
    public static final byte STATE_CL_DEACTIVATED = (byte)0x00;

    /**
     * The contactless activation state : only flag
     */
    public static final byte STATE_CL_MASK = (byte)0x81;

    /**
     * The service life cycle state : "selectable"
     */
    public static final byte STATE_LIFE_CYCLE_SELECTABLE = (byte)0x07;

    /**
     * The service life cycle state : "application specific state"
     */
    public static final byte STATE_LIFE_CYCLE_APPLICATION_SPECIFIC_STATE = (byte)0x07;

    /**
     * The service life cycle state : "installed"
     */
    public static final byte STATE_LIFE_CYCLE_INSTALLED = (byte)0x03;

    /**
     * The service life cycle state : "locked"
     */
    public static final byte STATE_LIFE_CYCLE_LOCKED = (byte)0x83;

    /**
     * The service AID.
     */
    private byte[] aid;

    /**
     * The service type.
     */
    private int serviceType;

    /**
     * The service life cycle state.
     */
    private byte lifeCycleState;

    /**
     * The service contactless activation state.
     */
    private byte contactlessActivationState;

    /**
     * GpasContactlessService constructor.
     * 
     * @param aid AID.
     * @param serviceType Service type.
     * @param lifeCycleState Service life cycle state.
     * @param contactlessActivationState Contactless activation state.
     */
    public GpasContactlessService(byte[] aid, int serviceType, byte lifeCycleState, byte contactlessActivationState){
        // Confirm AID be not null, prevent mutable
        if(aid == null){
            // A null AID becomes an empty array, so getAid never returns null.
            this.aid = new byte[0];
        }else{
        // The clone keeps later changes to the caller's array out of this object.
        this.aid = aid.clone();
        }

        // Not checked against TYPE_SERVICE_NORMAL or TYPE_SERVICE_PAYMENT; any int is kept.
        this.serviceType = serviceType;
        
        this.lifeCycleState = lifeCycleState;
        
        // Stored as given, so bits outside STATE_CL_MASK may be present.
        this.contactlessActivationState = contactlessActivationState;
    }
    
    /**getAid
     * Return the AID value of GpasContactlessService.
     * 
     * @return AID value
     */
    public byte[] getAid(){
        // Returns the array held by this object.
        return aid;
    }

    /**getServiceType
     * Return the service type of GpasContactlessService.
     * 
     * @return The GpasContactlessService.TYPE_SERVICE_NORMAL or GpasContactlessService.TYPE_SERVICE_PAYMENT
     */
    public int getServiceType(){
        return serviceType;
    }

    /**getLifeCycleState
     * Return the life cycle state of GpasContactlessService.
     * 
     * @return The GpasContactlessService.STATE_LIFE_CYCLE_XXXX
     */
    public byte getLifeCycleState(){
        return lifeCycleState;
    }

    /**getContactlessActivationState
     * Return the state of set of flag at the contactless activation state.
     * 
     * @return The GpasContactlessService.STATE_CL_XXXX
     */
    public byte getContactlessActivationState(){
        // Raw byte. Masking with STATE_CL_MASK keeps only the flag bits; for example, 0x05 & 0x81
        // gives 0x01, STATE_CL_ACTIVATED.
        return contactlessActivationState;
    }

    /**
     * toString()
     * 
     * @return the string of this instance.
     */
    @Override
    public String toString() {
        StringBuffer logString = new StringBuffer();
        logString.append("GpasContactlessService{");
        logString.append("aid=" + ByteFormatter.format(aid) + ",");
        logString.append("serviceType=" + String.valueOf(serviceType) + ",");
        // Single bytes are wrapped in one-element arrays to reuse the byte-array formatting.
        logString.append("lifeCycleState=" + ByteFormatter.format(new byte[]{lifeCycleState}) + ",");
        logString.append("contactlessActivationState=" + ByteFormatter.format(new byte[]{contactlessActivationState}));
        logString.append("}");
        return logString.toString();
    }
}
