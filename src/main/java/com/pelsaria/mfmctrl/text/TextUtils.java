package com.pelsaria.mfmctrl.text;

import com.pelsaria.mfmlib.MfmAppContext;

/**
 * API code and version of the service-list server interface this client speaks; sent as the
 * acd / acv request parameters.
 */
public class TextUtils {

    private static final String API_CODE = "01";

    private static final String API_CODE_VERSION = "01";

    public TextUtils(MfmAppContext context) {
        super();
    }

    public String getApiCode() {
        return API_CODE;
    }

    public String getApiCodeVersion() {
        return API_CODE_VERSION;
    }
}
