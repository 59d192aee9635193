package com.pelsaria.cmnctrl.net;

import java.util.Map;

/**
 * One HTTP request for NetworkAccess.
 */
public class NetworkAccessRequestData {

    public String url;

    /** "GET", "POST" or "PUT" */
    public String method;

    /** request headers; null values are not sent */
    public Map<String, String> header;

    /** connect timeout in ms */
    public int sessionTimeout;

    /** read timeout in ms */
    public int readTimeout;

    /** parameters (GET, sent as the query) or body (POST, PUT); may be null */
    public byte[] body;

    public NetworkAccessRequestData(String url, String method, Map<String, String> header,
        int sessionTimeout, int readTimeout, byte[] body) {
        this.url = url;
        this.method = method;
        this.header = header;
        this.sessionTimeout = sessionTimeout;
        this.readTimeout = readTimeout;
        this.body = body;
    }
}
