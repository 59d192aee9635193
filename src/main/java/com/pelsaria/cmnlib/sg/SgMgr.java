package com.pelsaria.cmnlib.sg;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings ("SG"): values by id, read from a settings file that ships as a raw resource.
 * <br>File format, one entry a line: {@code key type value}; type S = String, I = Integer,
 * H = int[] of comma-separated hex numbers. Blank lines and lines starting with # are skipped.
 * Numeric keys are the SG ids; named keys serve the typed getters.
 * <br>The loaded data is process-wide, and loaded on first use when loadSg was not called.
 * A subclass names the file (getSgResId). loadSg does not use the log manager.
 */
public class SgMgr implements FunctionCodeInterface {

    protected AppContext context;

    /** loaded settings, shared by every instance */
    private static volatile Map<String, Object> sgData = null;

    public SgMgr(AppContext context) {
        this.context = context;
    }

    /**
     * @return raw resource id of the settings file (0: none)
     */
    protected int getSgResId() {
        return 0;
    }

    /**
     * Reads the settings file.
     * @throws SgMgrException the file is missing or malformed
     */
    public void loadSg() throws SgMgrException {
        try {
            InputStream in = context.androidContext.getResources().openRawResource(getSgResId());
            try {
                sgData = parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
            } finally {
                in.close();
            }
        } catch (SgMgrException e) {
            throw e;
        } catch (Exception e) {
            throw newException("SG load failed", e);
        }
    }

    private Map<String, Object> parse(BufferedReader r) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 3);
            if (f.length < 2) {
                throw newException("SG line malformed: " + line, null);
            }
            String value = f.length > 2 ? f[2] : "";
            if (f[1].equals("S")) {
                map.put(f[0], value);
            } else if (f[1].equals("I")) {
                map.put(f[0], Integer.valueOf(value));
            } else if (f[1].equals("H")) {
                String[] items = value.split(",");
                int[] list = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    list[i] = Integer.parseInt(items[i].trim(), 16);
                }
                map.put(f[0], list);
            } else {
                throw newException("SG type unknown: " + line, null);
            }
        }
        return map;
    }

    /**
     * @return the value under key; its class follows the file's type
     * @throws SgMgrException the settings lack key, or cannot be loaded
     */
    protected Object getValue(String key) throws SgMgrException {
        Map<String, Object> map = sgData;
        if (map == null) {
            loadSg();
            map = sgData;
        }
        if (!map.containsKey(key)) {
            throw newException("SG id not found: " + key, null);
        }
        return map.get(key);
    }

    /**
     * @param id SG id
     * @return its value (String, Integer or int[])
     * @throws SgMgrException the settings lack the id
     */
    public Object getSgValue(int id) throws SgMgrException {
        return getValue(String.valueOf(id));
    }

    /**
     * @return platform kind (request parameter pt)
     */
    public String getPlatformKind() throws SgMgrException {
        return (String) getValue("platformKind");
    }

    /**
     * @return application id (request parameter ai)
     */
    public String getAppId() throws SgMgrException {
        return (String) getValue("appId");
    }

    /** An SgMgrException that already carries its error identifier code. */
    protected SgMgrException newException(String message, Throwable cause) {
        SgMgrException e = new SgMgrException(message, cause);
        e.setErrIdentifierCode(LogMgr.getErrIdentifierCode(null, this, e));
        return e;
    }

    @Override
    public int getClassCode() {
        return 2;
    }

    @Override
    public int getFunctionCode() {
        return 1;
    }
}
