/*
 * Stand-in part of the Open Mobile API stand-in (see SEService): one simulated UICC in place of
 * the phone's SIM card. Its data file lists the card's contactless applications (AID, payment or
 * not, life cycle state, contactless activation state) and whether the card is initialised. It
 * holds a GlobalPlatform Contactless Registry Service that answers GET STATUS and SET STATUS
 * (GlobalPlatform Card Specification, Amendment C) and keeps activation changes for the process.
 */
package org.simalliance.openmobileapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The simulated card. Data file (JSON, on the classpath):
 * {"reader": "SIM1", "initialised": true, "applications": [
 * {"aid": "A0000000031010", "payment": true, "lifeCycle": "07", "activation": "01"}, ...]}
 * activation: 01 activated, 00 deactivated, 80 non-activatable.
 */
public class SimulatedUicc {

    /** The data file used unless a test names another. */
    public static final String DEFAULT_FILE = "org/simalliance/openmobileapi/uicc.json";

    /** AID of the Contactless Registry Service. */
    static final byte[] CRS_AID = hex("A00000015143525300");

    /** AID of the issuer security domain. */
    private static final byte[] ISD_AID = hex("A000000151000000");

    /** Card life cycle states: OP_READY (not yet initialised) and SECURED. */
    private static final byte CARD_OP_READY = 0x01;
    private static final byte CARD_SECURED = 0x0F;

    /** Largest response data field of a short APDU. */
    private static final int MAX_RESPONSE_DATA = 256;

    private static SimulatedUicc card;

    private final String readerName;

    private final byte cardLifeCycleState;

    private final List<Application> applications = new ArrayList<Application>();

    private static class Application {
        byte[] aid;
        boolean payment;
        byte lifeCycle;
        byte activation;
    }

    private SimulatedUicc(JSONObject data) throws JSONException {
        readerName = data.getString("reader");
        cardLifeCycleState = data.getBoolean("initialised") ? CARD_SECURED : CARD_OP_READY;
        JSONArray list = data.getJSONArray("applications");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Application app = new Application();
            app.aid = hex(item.getString("aid"));
            app.payment = item.getBoolean("payment");
            app.lifeCycle = hex(item.getString("lifeCycle"))[0];
            app.activation = hex(item.getString("activation"))[0];
            applications.add(app);
        }
    }

    /**
     * Puts the card from the given classpath data file into the slot (tests choose a card with
     * this). Activation changes made on the card before are dropped.
     */
    public static synchronized void use(String resourceName) {
        InputStream in = SimulatedUicc.class.getClassLoader().getResourceAsStream(resourceName);
        if (in == null) {
            throw new IllegalArgumentException("no UICC data file " + resourceName);
        }
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            card = new SimulatedUicc(new JSONObject(text.toString("UTF-8")));
        } catch (IOException | JSONException ex) {
            throw new IllegalArgumentException("bad UICC data file " + resourceName, ex);
        }
    }

    /**
     * @return the card in the slot, the default one if none was chosen
     */
    static synchronized SimulatedUicc get() {
        if (card == null) {
            use(DEFAULT_FILE);
        }
        return card;
    }

    String getReaderName() {
        return readerName;
    }

    boolean isSelectable(byte[] aid) {
        return Arrays.equals(CRS_AID, aid);
    }

    /**
     * Answers a command APDU (CLA INS P1 P2 [Lc data] [Le]) sent to the registry.
     */
    synchronized byte[] process(Channel channel, byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = new byte[0];
        if (apdu.length > 5) {
            int lc = apdu[4] & 0xFF;
            if (apdu.length < 5 + lc) {
                return sw(0x6700);
            }
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        }
        if (ins == 0xF2 && p1 == 0x80) {
            // GET STATUS of the issuer security domain: the card's life cycle state
            byte[] isd = concat(tlv(0x4F, ISD_AID), tlv(0x9F70, new byte[] {cardLifeCycleState}));
            return concat(tlv(0xE3, isd), sw(0x9000));
        }
        if (cardLifeCycleState == CARD_OP_READY) {
            // the registry is not personalised before the card is initialised
            return sw(0x6985);
        }
        if (ins == 0xF2 && p1 == 0x40) {
            return getStatus(channel, (p2 & 0x01) != 0);
        }
        if (ins == 0xF0 && p1 == 0x01) {
            return setStatus(p2, data);
        }
        if (ins == 0xF2 || ins == 0xF0) {
            return sw(0x6A86);
        }
        return sw(0x6D00);
    }

    /**
     * GET STATUS of the applications: one template 61 {4F AID, 9F70 life cycle and contactless
     * activation state, DF20 application type 00 normal / 01 payment} per application; SW 6310
     * when more follow (asked for with P2 "next occurrence").
     */
    private byte[] getStatus(Channel channel, boolean next) {
        int index = next ? channel.nextStatusIndex : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; index < applications.size(); index++) {
            Application app = applications.get(index);
            byte[] template = tlv(0x61, concat(tlv(0x4F, app.aid),
                tlv(0x9F70, new byte[] {app.lifeCycle, app.activation}),
                tlv(0xDF20, new byte[] {(byte) (app.payment ? 0x01 : 0x00)})));
            if (out.size() + template.length > MAX_RESPONSE_DATA) {
                break;
            }
            out.write(template, 0, template.length);
        }
        channel.nextStatusIndex = index;
        int status = index < applications.size() ? 0x6310 : 0x9000;
        return concat(out.toByteArray(), sw(status));
    }

    /**
     * SET STATUS of the contactless activation state: P2 01 activate, 00 deactivate; data 4F AID.
     */
    private byte[] setStatus(int p2, byte[] data) {
        if (p2 != 0x00 && p2 != 0x01) {
            return sw(0x6A86);
        }
        if (data.length < 2 || data[0] != 0x4F || data.length != 2 + (data[1] & 0xFF)) {
            return sw(0x6A80);
        }
        byte[] aid = Arrays.copyOfRange(data, 2, data.length);
        for (Application app : applications) {
            if (Arrays.equals(app.aid, aid)) {
                if (app.activation == (byte) 0x80) {
                    return sw(0x6985);
                }
                app.activation = (byte) p2;
                return sw(0x9000);
            }
        }
        return sw(0x6A88);
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xFF);
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
