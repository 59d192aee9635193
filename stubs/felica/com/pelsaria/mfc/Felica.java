package com.pelsaria.mfc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the phone's FeliCa middleware (the on-device FeliCa client service), written for
 * devices and tests without it. It simulates one chip whose content comes from a JSON data file
 * on the class path: by default chip.json beside this class (stubs/felica/com/pelsaria/mfc);
 * setChipResource picks another one.
 *
 * <pre>
 * {
 *   "idm": "012E4CD6B1A2C3D4",    IDm, 16 hex digits
 *   "icCode": "0120",             IC code, hex
 *   "issued": true,               false: the chip is not issued yet
 *   "use": "free",                answer to activate: free | inUse | locked | permission | timeout | error
 *   "pid": 4321,                  process id of the other application (use = inUse)
 *   "access": "ok",               answer to every chip call once activated: ok | timeout | error
 *   "errorType": 0,               detail number carried by those errors
 *   "systems": [
 *     { "code": "FE00", "nodes": 12, "used": 120, "free": 380,
 *       "areas": [ { "code": "1300133F", "privacy": false, "used": 8, "free": 2 } ],
 *       "blocks": { "1317/0": "D2040000000000000000000000000000" } }   service code (hex) / block no: 16 bytes
 *   ]
 * }
 * </pre>
 * A block that is not in the file cannot be read (its BlockData fails).
 */
public class Felica {

    /** the default chip file, beside this class */
    public static final String DEFAULT_CHIP_RESOURCE = "chip.json";

    /** Answers to connect. Both come on the main thread, as a service connection's do. */
    public interface ConnectionListener {
        void connected(Felica felica);

        void failed(FelicaException e);
    }

    /** Answers to activate, from a middleware thread. */
    public interface EventListener {
        void finished();

        void errorOccurred(FelicaException e);
    }

    private static String chipResource = DEFAULT_CHIP_RESOURCE;

    private static Chip chip = null;

    private static boolean active = false;

    private boolean connected = true;

    private Felica() {
    }

    /**
     * Chooses the chip file (a class-path resource, relative to this class unless it starts with
     * "/"; null = the default) and puts the chip back to its initial state: the file is read again
     * on the next call and nobody is using the chip.
     */
    public static synchronized void setChipResource(String name) {
        chipResource = (name == null) ? DEFAULT_CHIP_RESOURCE : name;
        chip = null;
        active = false;
    }

    /**
     * Connects to the middleware. The answer comes later on the main thread: connected with the
     * handle, or failed when the chip file cannot be read.
     */
    public static void connect(Context context, final ConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    chip();
                } catch (FelicaException e) {
                    listener.failed(e);
                    return;
                }
                listener.connected(new Felica());
            }
        });
    }

    /** Ends the connection; the handle cannot be used afterwards. Releases the chip. */
    public void disconnect() {
        synchronized (Felica.class) {
            if (connected) {
                connected = false;
                active = false;
            }
        }
    }

    /**
     * Asks for the use of the chip. The answer comes on a middleware thread: finished once the
     * application holds the chip, else errorOccurred with the reason the chip file gives.
     */
    public void activate(final EventListener listener) {
        FelicaException error = null;
        synchronized (Felica.class) {
            try {
                checkConnected();
                Chip c = chip();
                if ("inUse".equals(c.use)) {
                    error = new FelicaException(FelicaException.ID_USED_BY_OTHER_APP, c.errorType, c.pid,
                            "FeliCa is in use by process " + c.pid);
                } else if ("locked".equals(c.use)) {
                    error = new FelicaException(FelicaException.ID_LOCKED, c.errorType, "FeliCa is locked");
                } else if ("permission".equals(c.use)) {
                    error = new FelicaException(FelicaException.ID_PERMISSION, c.errorType, "permission denied");
                } else if ("timeout".equals(c.use)) {
                    error = new FelicaException(FelicaException.ID_TIMEOUT, c.errorType, "FeliCa timeout");
                } else if ("error".equals(c.use)) {
                    error = new FelicaException(FelicaException.ID_OTHER, c.errorType, "FeliCa error");
                } else {
                    active = true;
                }
            } catch (FelicaException e) {
                error = e;
            }
        }
        final FelicaException result = error;
        new Thread(new Runnable() {
            public void run() {
                if (result == null) {
                    listener.finished();
                } else {
                    listener.errorOccurred(result);
                }
            }
        }, "felica-middleware").start();
    }

    /** Gives the chip back. Harmless when it is not held. */
    public void inactivate() {
        synchronized (Felica.class) {
            active = false;
        }
    }

    public byte[] getIDm() throws FelicaException {
        return access().idm.clone();
    }

    public byte[] getICCode() throws FelicaException {
        return access().icCode.clone();
    }

    public boolean isIssued() throws FelicaException {
        return access().issued;
    }

    /** @return the codes of the chip's systems, in chip order */
    public int[] getSystemCodeList() throws FelicaException {
        Chip c = access();
        int[] codes = new int[c.systems.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = c.systems.get(i).info.getSystemCode();
        }
        return codes;
    }

    public SystemInformation getSystemInformation(int systemCode) throws FelicaException {
        return system(access(), systemCode).info;
    }

    public AreaInformation[] getAreaInformation(int systemCode) throws FelicaException {
        List<AreaInformation> areas = system(access(), systemCode).areas;
        return areas.toArray(new AreaInformation[areas.size()]);
    }

    /**
     * Reads the blocks of a system, one result per block in list order. A block that is not on
     * the chip gives a failed BlockData; it does not stop the others.
     */
    public BlockData[] read(int systemCode, BlockList blockList) throws FelicaException {
        ChipSystem system = system(access(), systemCode);
        BlockData[] result = new BlockData[blockList.size()];
        for (int i = 0; i < result.length; i++) {
            Block b = blockList.get(i);
            byte[] bytes = system.blocks.get(blockKey(b.getServiceCode(), b.getBlockNo()));
            result[i] = new BlockData(bytes);
        }
        return result;
    }

    private void checkConnected() throws FelicaException {
        if (!connected) {
            throw new FelicaException(FelicaException.ID_OTHER, 0, "not connected");
        }
    }

    /** The chip, for a call that needs the chip held; fails as the chip file's "access" says. */
    private Chip access() throws FelicaException {
        synchronized (Felica.class) {
            checkConnected();
            if (!active) {
                throw new FelicaException(FelicaException.ID_OTHER, 0, "FeliCa is not activated");
            }
            Chip c = chip();
            if ("timeout".equals(c.access)) {
                throw new FelicaException(FelicaException.ID_TIMEOUT, c.errorType, "FeliCa timeout");
            } else if ("error".equals(c.access)) {
                throw new FelicaException(FelicaException.ID_OTHER, c.errorType, "FeliCa error");
            }
            return c;
        }
    }

    private static ChipSystem system(Chip c, int systemCode) throws FelicaException {
        for (ChipSystem s : c.systems) {
            if (s.info.getSystemCode() == systemCode) {
                return s;
            }
        }
        throw new FelicaException(FelicaException.ID_ILLEGAL_ARGUMENT, 0,
                "no system " + Integer.toHexString(systemCode));
    }

    private static String blockKey(int serviceCode, int blockNo) {
        return Integer.toHexString(serviceCode) + "/" + blockNo;
    }

    private static synchronized Chip chip() throws FelicaException {
        if (chip == null) {
            chip = load(chipResource);
        }
        return chip;
    }

    private static Chip load(String name) throws FelicaException {
        InputStream in = Felica.class.getResourceAsStream(name);
        if (in == null) {
            throw new FelicaException(FelicaException.ID_OTHER, 0, "no chip file " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), "UTF-8"));

            Chip c = new Chip();
            c.idm = hex(json.getString("idm"));
            c.icCode = hex(json.getString("icCode"));
            c.issued = json.optBoolean("issued", true);
            c.use = json.optString("use", "free");
            c.pid = json.optInt("pid", 0);
            c.access = json.optString("access", "ok");
            c.errorType = json.optInt("errorType", 0);

            JSONArray systems = json.optJSONArray("systems");
            for (int i = 0; systems != null && i < systems.length(); i++) {
                JSONObject js = systems.getJSONObject(i);
                ChipSystem s = new ChipSystem();
                s.info = new SystemInformation(Integer.parseInt(js.getString("code"), 16),
                        js.optInt("nodes"), js.optInt("used"), js.optInt("free"));
                JSONArray areas = js.optJSONArray("areas");
                for (int j = 0; areas != null && j < areas.length(); j++) {
                    JSONObject ja = areas.getJSONObject(j);
                    s.areas.add(new AreaInformation((int) Long.parseLong(ja.getString("code"), 16),
                            ja.optBoolean("privacy"), ja.optInt("used"), ja.optInt("free")));
                }
                JSONObject blocks = js.optJSONObject("blocks");
                if (blocks != null) {
                    Iterator<String> keys = blocks.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String[] parts = key.split("/");
                        byte[] bytes = hex(blocks.getString(key));
                        if (bytes.length != 16) {
                            throw new JSONException("block " + key + " is not 16 bytes");
                        }
                        s.blocks.put(blockKey(Integer.parseInt(parts[0], 16), Integer.parseInt(parts[1])), bytes);
                    }
                }
                c.systems.add(s);
            }
            return c;
        } catch (IOException | JSONException | RuntimeException e) {
            throw new FelicaException(FelicaException.ID_OTHER, 0, "bad chip file " + name + ": " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The chip as the file describes it. */
    private static class Chip {
        byte[] idm;
        byte[] icCode;
        boolean issued;
        String use;
        int pid;
        String access;
        int errorType;
        final List<ChipSystem> systems = new ArrayList<ChipSystem>();
    }

    private static class ChipSystem {
        SystemInformation info;
        final List<AreaInformation> areas = new ArrayList<AreaInformation>();
        final Map<String, byte[]> blocks = new HashMap<String, byte[]>();
    }
}
