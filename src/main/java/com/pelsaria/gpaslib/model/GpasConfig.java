package com.pelsaria.gpaslib.model;

import com.pelsaria.gpaslib.GpasException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * GpasConfig
 * 
 * Configuration of the terminal, read from its JSON string, e.g.
 * {"terminalProvider":"01","gpasEnvironment":"01","readers":{"1":"SIM1"},"debug":false}
 * readers maps the reader identification codes of Gpas (1 UICC, 2 SmartMX, 3 secure SD card)
 * to the reader names of the open mobile API.
 */
public class GpasConfig {

    private String terminalProviderIdentificationCode;

    private String gpasEnvironmentIdentificationCode;

    private Map<Integer, String> readerNames = new HashMap<Integer, String>();

    private boolean debug;

    /**
     * @param config configuration JSON string of the terminal
     * @throws GpasException TYPE_INVALID_FORMAT if it is not such JSON, TYPE_INVALID_CODE if a
     *           reader identification code is not a number
     */
    public GpasConfig(String config) throws GpasException {
        try {
            JSONObject json = new JSONObject(config);
            terminalProviderIdentificationCode =
                json.optString("terminalProvider", null);
            gpasEnvironmentIdentificationCode =
                json.optString("gpasEnvironment", null);
            JSONObject readers = json.optJSONObject("readers");
            if (readers != null) {
                Iterator<String> codes = readers.keys();
                while (codes.hasNext()) {
                    String code = codes.next();
                    readerNames.put(Integer.valueOf(code), readers.getString(code));
                }
            }
            debug = json.optBoolean("debug", false);
        } catch (JSONException ex) {
            throw new GpasException(GpasException.ID_GET_FACTORY_ERROR,
                GpasException.TYPE_INVALID_FORMAT, ex);
        } catch (NumberFormatException ex) {
            throw new GpasException(GpasException.ID_GET_FACTORY_ERROR,
                GpasException.TYPE_INVALID_CODE, ex);
        }
    }

    /**
     * @return "01", "02" or "03" for a supported terminal; null if not configured
     */
    public String getTerminalProviderIdentificationCode() {
        return terminalProviderIdentificationCode;
    }

    /**
     * @return "01" for a supported GPAS environment; null if not configured
     */
    public String getGpasEnvironmentIdentificationCode() {
        return gpasEnvironmentIdentificationCode;
    }

    /**
     * @param readerIdentificationCode Gpas.READER_IDENTIFICATION_CODE_*
     * @return the reader name, null if the code is not configured
     */
    public String getReaderName(int readerIdentificationCode) {
        return readerNames.get(readerIdentificationCode);
    }

    /**
     * @return true to write the library's log to logcat
     */
    public boolean isDebug() {
        return debug;
    }

    @Override
    public String toString() {
        return "GpasConfig{terminalProviderIdentificationCode=" + terminalProviderIdentificationCode
            + ",gpasEnvironmentIdentificationCode=" + gpasEnvironmentIdentificationCode
            + ",readerNames=" + readerNames + ",debug=" + debug + "}";
    }
}
