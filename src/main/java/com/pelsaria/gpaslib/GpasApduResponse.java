package com.pelsaria.gpaslib;

import com.pelsaria.gpaslib.common.ByteFormatter;

/**
 * GpasApduResponse
 * 
 * To use to receive APDU, this class describe the response APDU.
 * 
 * */
public class GpasApduResponse
{

    /**
     * response
     * 
     * The response APDU bytes.
     */
    private byte[]         response;
    
    /**
     * responseDataField
     * 
     * The response data field of APDU.
     */
    private byte[]          responseDataField;

    /**
     * sw1Sw2
     * 
     * Status bytes.
     */
    private byte[]          sw1Sw2;
    
    /**
     * GpasApduResponse constructor
     * 
     * @param responseBytes APDU response.
     */
    public GpasApduResponse(byte[] responseBytes) {
        response = null;
        responseDataField = null;
        sw1Sw2 = null;
        
        // A valid response holds at least SW1 and SW2.
        if ((responseBytes != null) && (2 <= responseBytes.length)) {
            // Copy to prevent mutable
            response = responseBytes.clone();

            // The last two bytes are SW1 and SW2; everything before them is the data field. For
            // example, 5 bytes give 3 data bytes and 2 status bytes, and exactly 2 bytes give an
            // empty data field.
            sw1Sw2 = new byte[2];
            responseDataField = new byte[response.length - sw1Sw2.length];

            // Set data field, then SW1, SW2
            System.arraycopy(response, 0, responseDataField,0, responseDataField.length);
            System.arraycopy(response, responseDataField.length, sw1Sw2,0, sw1Sw2.length);

        } else { // Maybe this response bytes is broken.
        	// Null or shorter than 2 bytes leaves all three arrays empty rather than null. Callers
        	// must check getSw1Sw2().length before reading status bytes.
        	response = new byte[0];
        	sw1Sw2 = new byte[0];
        	responseDataField = new byte[0];
        }

    }

    /**
     * getResponseDataField
     * 
     * Return the response data field.
     * 
     * @return responseDataField.
     */
    public byte[] getResponseDataField() {
        // Returns the array held by this object.
        return responseDataField;
    }

    /**
     * getSw1Sw2
     * 
     * Return SW1 and SW2 concatenated into one byte array.
     * 
     * @return SW1SW2
     */
    public byte[] getSw1Sw2() {
        return sw1Sw2;
    }

    /**
     * toString()
     * 
     * @return the string of this instance.
     */
    @Override
    public String toString() {
        StringBuffer logString = new StringBuffer();
        logString.append("GpasApduResponse{");
        logString.append("responseDataField=" + ByteFormatter.format(responseDataField) + ",");
        logString.append("sw1Sw2=" + ByteFormatter.format(sw1Sw2) + ",");
        logString.append("response=" + ByteFormatter.format(response) + "}");

        return logString.toString();
    }
}
