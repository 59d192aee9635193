package com.pelsaria.cmnctrl.net;

import java.util.Map;

/**
 * One HTTP response from NetworkAccess.
 */
public class NetworkAccessResponseData {

    /** HTTP status code */
    public int code;

    /** whole body; empty, never null */
    public byte[] data;

    /** response headers, names in lower case */
    public Map<String, String> header;

    public NetworkAccessResponseData(int code, byte[] data, Map<String, String> header) {
        this.code = code;
        this.data = data;
        this.header = header;
    }
}
