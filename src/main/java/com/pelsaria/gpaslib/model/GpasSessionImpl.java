/*
 * Drives the card's contactless registry over one Open Mobile API logical channel. open() opens a
 * session on the container's reader, selects the registry by its AID and rejects a card whose life
 * cycle byte is the op-ready or locked value. The service list and exclusive activation then send
 * GET STATUS and SET STATUS APDUs. Every command goes through transmit(), which needs the channel
 * that only a successful open() sets. Every reply goes through checkStatus(), which turns any
 * status word other than 9000 (or one extra accepted word) into a GpasException carrying the
 * caller's error id. parseTemplates() and the nested TlvReader decode replies into one
 * tag-to-value map per template, and toService() turns each application map into a
 * GpasContactlessService.
 */
package com.pelsaria.gpaslib.model;

import com.pelsaria.gpaslib.GpasApduCommand;
import com.pelsaria.gpaslib.GpasApduManager;
import com.pelsaria.gpaslib.GpasApduResponse;
import com.pelsaria.gpaslib.GpasContactlessService;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.GpasPaymentServiceManager;
import com.pelsaria.gpaslib.GpasSession;
import com.pelsaria.gpaslib.common.ByteFormatter;
import com.pelsaria.gpaslib.common.GpasLog;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * GpasSessionImpl
 * 
 * Session with the GPCARD through the reader in the container. It talks to the card's
 * Contactless Registry Service (GlobalPlatform Card Specification, Amendment C): GET STATUS lists
 * the contactless services, SET STATUS changes their contactless activation state.
 */
public abstract class GpasSessionImpl implements GpasSession {

    /** AID of the Contactless Registry Service. */
    private static final byte[] CRS_AID = {
        (byte) 0xA0, 0x00, 0x00, 0x01, 0x51, 0x43, 0x52, 0x53, 0x00 };

    /**
     * GET STATUS and SET STATUS share class byte 80; the INS, P1 and P2 constants below choose the
     * command and what it reports.
     */
    private static final byte CLA_GP = (byte) 0x80;
    private static final byte INS_GET_STATUS = (byte) 0xF2;
    private static final byte INS_SET_STATUS = (byte) 0xF0;
    /** GET STATUS P1: issuer security domain (card life cycle), applications. */
    private static final byte P1_ISSUER_SECURITY_DOMAIN = (byte) 0x80;
    private static final byte P1_APPLICATIONS = 0x40;
    /** GET STATUS P2: TLV response, first or next occurrence. */
    private static final byte P2_FIRST_TLV = 0x02;
    private static final byte P2_NEXT_TLV = 0x03;
    /** SET STATUS P1: contactless activation state. */
    private static final byte P1_CONTACTLESS_ACTIVATION = 0x01;
    /** GET STATUS data: Lc, search for every AID (4F 00), Le. */
    private static final byte[] GET_STATUS_ALL = {0x02, 0x4F, 0x00, 0x00};

    /**
     * Status words are compared as one int built from SW1 and SW2. 6310 is accepted only while
     * listing applications, where it means another GET STATUS NEXT is needed.
     */
    private static final int SW_OK = 0x9000;
    private static final int SW_MORE_DATA = 0x6310;

    /**
     * Outer template tags: open() expects E3 templates and the service list expects 61 templates.
     * parseTemplates rejects any other top-level tag.
     */
    private static final int TAG_ISSUER_SECURITY_DOMAIN_TEMPLATE = 0xE3;
    private static final int TAG_APPLICATION_TEMPLATE = 0x61;
    private static final int TAG_AID = 0x4F;
    /** Life cycle state; for applications followed by the contactless activation state. */
    private static final int TAG_LIFE_CYCLE_STATE = 0x9F70;
    /** Application type: 00 normal, 01 payment (GpasContactlessService.TYPE_SERVICE_*). */
    private static final int TAG_APPLICATION_TYPE = 0xDF20;

    /** Card life cycle states. */
    private static final byte CARD_OP_READY = 0x01;
    private static final byte CARD_LOCKED = 0x7F;

    protected GpasContainer gpasContainer;

    /**
     * Copied from the container when the session is built; setGpCardAccessTimeout changes only
     * this copy.
     */
    private long gpCardAccessTimeout;

    /**
     * Non-null from a successful openSession until close() or a failed open(). close() and
     * getGpasPaymentServiceManager test it to decide whether the session is open.
     */
    private Session session = null;

    /**
     * Set only by open(). transmit() refuses every command while it is null, so no APDU can be
     * sent before open() or after close().
     */
    private Channel channel = null;

    protected GpasSessionImpl(GpasContainer gpasContainer) {
        this.gpasContainer = gpasContainer;
        gpCardAccessTimeout = gpasContainer.getGpCardAccessTimeout();
    }

    /**
     * open
     * 
     * Opens a session on the container's reader and a channel to the registry, then checks that
     * the card is initialised and not locked.
     * 
     * @throws GpasException TYPE_OPEN_SESSION_FAILED, TYPE_OPEN_CHANNEL_FAILED,
     *           TYPE_SE_UNINITIALIZED, TYPE_SE_LOCKED or an access error
     */
    public void open() throws GpasException {
        GpasLog.log(gpasContainer, 1);
        try {
            // getReader() must already hold a reader. An IOException here leaves session null, so
            // there is nothing to close.
            session = gpasContainer.getReader().openSession();
        } catch (IOException ex) {
            throw new GpasException(GpasException.ID_GET_GPAS_SESSION_ERROR,
                GpasException.TYPE_OPEN_SESSION_FAILED, ex);
        }
        // The outer try sends every later failure, including the wrapped channel exceptions, to
        // the cleanup below. The cleanup closes the session and clears both fields, so a later
        // close() reports not opened instead of touching a half-open session.
        try {
            try {
                // SecurityException and NoSuchElementException are wrapped as well, so they reach
                // the cleanup as GpasException.
                channel = session.openLogicalChannel(CRS_AID);
            } catch (IOException | SecurityException | NoSuchElementException ex) {
                throw new GpasException(GpasException.ID_GET_GPAS_SESSION_ERROR,
                    GpasException.TYPE_OPEN_CHANNEL_FAILED, ex);
            }
            // GET STATUS with P1 80 asks for the issuer security domain; only 9000 is accepted
            // here.
            GpasApduResponse response = transmit(GpasException.ID_GET_GPAS_SESSION_ERROR,
                new GpasApduCommand(CLA_GP, INS_GET_STATUS, P1_ISSUER_SECURITY_DOMAIN,
                    P2_FIRST_TLV, GET_STATUS_ALL));
            checkStatus(GpasException.ID_GET_GPAS_SESSION_ERROR, response, SW_OK);
            List<Map<Integer, byte[]>> templates =
                parseTemplates(response.getResponseDataField(), TAG_ISSUER_SECURITY_DOMAIN_TEMPLATE);
            // Only the first E3 template is read. An empty reply gives an empty list and ends in
            // the lifecycle-tag error below, as does a template without 9F70.
            byte[] state = templates.isEmpty() ? null : templates.get(0).get(TAG_LIFE_CYCLE_STATE);
            if (state == null || state.length == 0) {
                throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                    GpasException.TYPE_APPLICATION_LIFECYCLE_STATE_TAG_NOT_FOUND);
            }
            // Only the first byte of the life cycle value is compared. The op-ready and locked
            // values each throw, and any other value lets open() return normally.
            if (state[0] == CARD_OP_READY) {
                throw new GpasException(GpasException.ID_GET_GPAS_SESSION_ERROR,
                    GpasException.TYPE_SE_UNINITIALIZED, "SE is not initialized");
            } else if (state[0] == CARD_LOCKED) {
                throw new GpasException(GpasException.ID_GET_GPAS_SESSION_ERROR,
                    GpasException.TYPE_SE_LOCKED, "SE is locked");
            }
        } catch (GpasException ex) {
            session.close();
            session = null;
            channel = null;
            throw ex;
        }
    }

    @Override
    public void close() throws GpasException {
        GpasLog.log(gpasContainer, 1);
        // Closing twice, or closing without open(), is reported as an illegal state rather than
        // ignored.
        if (session == null) {
            throw new GpasException(GpasException.ID_ILLEGAL_STATE_ERROR,
                GpasException.TYPE_SESSION_NOT_OPENED, "session is not opened");
        }
        // The channel is closed first, then the session. Both fields are cleared so transmit() and
        // getGpasPaymentServiceManager see the session as closed.
        channel.close();
        session.close();
        channel = null;
        session = null;
    }

    /**
     * Not read by this library: nothing asks for it.
     */
    @Override
    public String getIccid() {
        return null;
    }

    @Override
    public long getGpCardAccessTimeout() {
        return gpCardAccessTimeout;
    }

    @Override
    public void setGpCardAccessTimeout(long gpCardAccessTimeout) {
        this.gpCardAccessTimeout = gpCardAccessTimeout;
    }

    /**
     * Not provided by this library.
     */
    @Override
    public GpasApduManager getGpasApduManager() throws GpasException {
        throw new GpasException(GpasException.ID_GET_APDU_MANAGER_ERROR,
            GpasException.TYPE_FUNCTION_NOT_SUPPORTED, "APDU manager is not supported");
    }

    @Override
    public GpasPaymentServiceManager getGpasPaymentServiceManager() throws GpasException {
        GpasLog.log(gpasContainer, 1);
        // The open check happens only here. The returned manager works through transmit(), so if
        // the session is closed later its calls fail with TYPE_SESSION_NOT_OPENED under the
        // exclusive-activate error id.
        if (session == null) {
            throw new GpasException(GpasException.ID_GET_PAYMENT_SERVICE_MANAGER_ERROR,
                GpasException.TYPE_SESSION_NOT_OPENED, "session is not opened");
        }
        return new GpasPaymentServiceManager() {
            @Override
            public void exclusiveActivate(byte[] serviceAid) throws GpasException {
                activateExclusively(serviceAid);
            }
        };
    }

    /**
     * @return every contactless service registered on the card (GpasContactlessService)
     */
    @Override
    public List getGpasContactlessServiceList() throws GpasException {
        GpasLog.log(gpasContainer, 1);
        List<GpasContactlessService> services = new ArrayList<GpasContactlessService>();
        // One command object is reused for every round. The first send uses P2 02, and after each
        // 6310 reply P2 is switched to 03 so the card continues where it stopped.
        GpasApduCommand command =
            new GpasApduCommand(CLA_GP, INS_GET_STATUS, P1_APPLICATIONS, P2_FIRST_TLV,
                GET_STATUS_ALL);
        while (true) {
            GpasApduResponse response =
                transmit(GpasException.ID_GET_CONTACTLESS_SERVICE_ERROR, command);
            // The templates of every reply are added before the status word decides whether to
            // stop.
            int sw = checkStatus(GpasException.ID_GET_CONTACTLESS_SERVICE_ERROR, response,
                SW_MORE_DATA);
            for (Map<Integer, byte[]> template : parseTemplates(response.getResponseDataField(),
                TAG_APPLICATION_TEMPLATE)) {
                services.add(toService(template));
            }
            // Only 9000 ends the loop. For example, a 6310 reply with two templates followed by a
            // 9000 reply with one gives a list of three services.
            if (sw == SW_OK) {
                return services;
            }
            command.setP2(P2_NEXT_TLV);
        }
    }

    @Override
    public GpasContactlessService getGpasContactlessService(byte[] aid)
        throws IllegalArgumentException, GpasException {
        // A null aid is rejected before any card access.
        if (aid == null) {
            throw new IllegalArgumentException("aid is null");
        }
        // Each lookup fetches the whole list from the card again; the first service whose AID
        // equals aid byte for byte is returned.
        for (Object service : getGpasContactlessServiceList()) {
            if (Arrays.equals(aid, ((GpasContactlessService) service).getAid())) {
                return (GpasContactlessService) service;
            }
        }
        throw new GpasException(GpasException.ID_GET_CONTACTLESS_SERVICE_ERROR,
            GpasException.TYPE_SERVICE_NOT_FOUND, "service not found");
    }

    /**
     * Activates the payment service and deactivates every other activated payment service.
     */
    private void activateExclusively(byte[] serviceAid) throws GpasException {
        GpasLog.log(gpasContainer, 1, "serviceAid = " + ByteFormatter.format(serviceAid));
        // The list is read once and used both to find the target and to decide which services to
        // deactivate.
        List<GpasContactlessService> services = getGpasContactlessServiceList();
        GpasContactlessService target = null;
        // The loop does not stop at a match, so if two entries had the same AID the last one would
        // become the target.
        for (GpasContactlessService service : services) {
            if (Arrays.equals(service.getAid(), serviceAid)) {
                target = service;
            }
        }
        if (target == null) {
            throw new GpasException(GpasException.ID_EXCLUSIVE_ACTIVATE_PAYMENT_SERVICE_ERROR,
                GpasException.TYPE_SERVICE_NOT_FOUND, "service not found");
        }
        if (target.getServiceType() != GpasContactlessService.TYPE_SERVICE_PAYMENT) {
            throw new GpasException(GpasException.ID_EXCLUSIVE_ACTIVATE_PAYMENT_SERVICE_ERROR,
                GpasException.TYPE_ILLEGAL_SERVICE_TYPE_ERROR, "not a payment service");
        }
        // A SET STATUS is sent only to other payment services whose masked activation state equals
        // STATE_CL_ACTIVATED. They are switched off before the target is switched on, so if one of
        // these commands fails, checkStatus throws and the target is never activated.
        for (GpasContactlessService service : services) {
            if (service != target
                && service.getServiceType() == GpasContactlessService.TYPE_SERVICE_PAYMENT
                && (service.getContactlessActivationState() & GpasContactlessService.STATE_CL_MASK)
                    == GpasContactlessService.STATE_CL_ACTIVATED) {
                setContactlessActivationState(service.getAid(),
                    GpasContactlessService.STATE_CL_DEACTIVATED);
            }
        }
        setContactlessActivationState(target.getAid(), GpasContactlessService.STATE_CL_ACTIVATED);
    }

    private void setContactlessActivationState(byte[] aid, byte state) throws GpasException {
        // The data field is laid out as Lc, tag 4F, AID length, AID. For an 8-byte AID, param is
        // 11 bytes starting 0A 4F 08. The requested state travels in P2.
        byte[] param = new byte[aid.length + 3];
        param[0] = (byte) (aid.length + 2);
        param[1] = (byte) TAG_AID;
        param[2] = (byte) aid.length;
        System.arraycopy(aid, 0, param, 3, aid.length);
        GpasApduResponse response =
            transmit(GpasException.ID_EXCLUSIVE_ACTIVATE_PAYMENT_SERVICE_ERROR,
                new GpasApduCommand(CLA_GP, INS_SET_STATUS, P1_CONTACTLESS_ACTIVATION, state, param));
        checkStatus(GpasException.ID_EXCLUSIVE_ACTIVATE_PAYMENT_SERVICE_ERROR, response, SW_OK);
    }

    private GpasContactlessService toService(Map<Integer, byte[]> template) throws GpasException {
        byte[] aid = template.get(TAG_AID);
        byte[] state = template.get(TAG_LIFE_CYCLE_STATE);
        byte[] type = template.get(TAG_APPLICATION_TYPE);
        if (aid == null) {
            throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                GpasException.TYPE_AID_TAG_NOT_FOUND);
        } else if (state == null || state.length == 0) {
            throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                GpasException.TYPE_APPLICATION_LIFECYCLE_STATE_TAG_NOT_FOUND);
        } else if (state.length < 2) {
            throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                GpasException.TYPE_CONTACTLESS_ACCESS_STATUS_TAG_NOT_FOUND);
        } else if (type == null || type.length == 0) {
            throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                GpasException.TYPE_APPLICATION_TYPE_TAG_NOT_FOUND);
        }
        // type[0] is masked to an unsigned value. state[0] is the life cycle byte and state[1] the
        // contactless activation byte, which is why a one-byte 9F70 value is rejected with the
        // contactless-status error.
        return new GpasContactlessService(aid, type[0] & 0xFF, state[0], state[1]);
    }

    /**
     * The id argument lets each caller report its own error id, both when the session is not
     * opened and when the transfer fails with an IOException.
     */
    private GpasApduResponse transmit(int id, GpasApduCommand command) throws GpasException {
        if (channel == null) {
            throw new GpasException(id, GpasException.TYPE_SESSION_NOT_OPENED,
                "session is not opened");
        }
        // Command and response are logged at level 4 around the transfer.
        GpasLog.log(gpasContainer, 4, command);
        try {
            GpasApduResponse response = new GpasApduResponse(channel.transmit(command.getCommand()));
            GpasLog.log(gpasContainer, 4, response);
            return response;
        } catch (IOException ex) {
            throw new GpasException(id, GpasException.TYPE_SE_ACCESS_FAILED, ex);
        }
    }

    /**
     * @param also a status word accepted besides 9000
     * @return the status word
     * @throws GpasException TYPE_SE_ACCESS_FAILED for any other status word
     */
    private static int checkStatus(int id, GpasApduResponse response, int also)
        throws GpasException {
        byte[] sw1Sw2 = response.getSw1Sw2();
        // SW1 and SW2 are combined big-endian, so 63 10 gives 0x6310. A reply without exactly two
        // status bytes becomes -1, which matches neither accepted word and so always throws.
        int sw = (sw1Sw2.length == 2) ? ((sw1Sw2[0] & 0xFF) << 8) | (sw1Sw2[1] & 0xFF) : -1;
        if (sw != SW_OK && sw != also) {
            throw new GpasException(id, GpasException.TYPE_SE_ACCESS_FAILED,
                "SW1SW2 = " + ByteFormatter.format(sw1Sw2));
        }
        return sw;
    }

    /**
     * Reads a sequence of BER-TLV templates with the given tag, each into a map from its inner
     * tags to their values.
     */
    private static List<Map<Integer, byte[]>> parseTemplates(byte[] data, int templateTag)
        throws GpasException {
        // Empty data gives an empty list. Every top-level tag must equal templateTag, so one stray
        // object fails the whole reply. Inside a template, a repeated tag keeps only its last
        // value.
        List<Map<Integer, byte[]>> templates = new ArrayList<Map<Integer, byte[]>>();
        TlvReader outer = new TlvReader(data);
        while (outer.hasNext()) {
            int tag = outer.readTag();
            byte[] value = outer.readValue();
            if (tag != templateTag) {
                throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                    GpasException.TYPE_APPLICATION_TEMPLATE_TAG_NOT_FOUND,
                    "tag " + Integer.toHexString(tag));
            }
            Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();
            TlvReader inner = new TlvReader(value);
            while (inner.hasNext()) {
                int innerTag = inner.readTag();
                fields.put(innerTag, inner.readValue());
            }
            templates.add(fields);
        }
        return templates;
    }

    /**
     * BER-TLV reader: tags of up to three bytes, lengths of up to two bytes (81 xx, 82 xx xx).
     */
    private static class TlvReader {
        /**
         * The reader keeps a cursor into one array; each read advances pos and never moves it
         * back.
         */
        private final byte[] data;
        private int pos = 0;

        TlvReader(byte[] data) {
            this.data = data;
        }

        boolean hasNext() {
            return pos < data.length;
        }

        int readTag() throws GpasException {
            int tag = next(GpasException.TYPE_TLV_READ_TAG_FAILED);
            // A first byte whose low five bits are all set starts a multi-byte tag, and bytes are
            // appended while bit 8 of the last one is set. So 9F 70 gives 0x9F70 and DF 20 gives
            // 0xDF20.
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    // The check runs before each extra byte. Two-byte tags pass and a third byte
                    // is read, but a fourth is rejected, so tags have at most three bytes.
                    if (tag > 0xFFFF) {
                        throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                            GpasException.TYPE_TLV_UNSUPPORTED_DATA, "tag too long");
                    }
                    b = next(GpasException.TYPE_TLV_READ_TAG_FAILED);
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            return tag;
        }

        byte[] readValue() throws GpasException {
            int length = next(GpasException.TYPE_TLV_READ_LENGTH_FAILED);
            // The short form is one byte up to 7F. 81 takes the next byte and 82 the next two
            // big-endian, so 82 01 04 means 260 bytes. 80, and 83 and above, are refused.
            if (length == 0x81) {
                length = next(GpasException.TYPE_TLV_READ_LENGTH_FAILED);
            } else if (length == 0x82) {
                length = (next(GpasException.TYPE_TLV_READ_LENGTH_FAILED) << 8)
                    | next(GpasException.TYPE_TLV_READ_LENGTH_FAILED);
            } else if (length > 0x7F) {
                throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                    GpasException.TYPE_TLV_UNSUPPORTED_DATA, "length form " + length);
            }
            // Checked by subtraction before copying, so a declared length beyond the remaining
            // bytes fails with TYPE_TLV_READ_VALUE_FAILED instead of running off the array.
            if (data.length - pos < length) {
                throw new GpasException(GpasException.ID_PARSE_TLV_ERROR,
                    GpasException.TYPE_TLV_READ_VALUE_FAILED, "value too short");
            }
            byte[] value = Arrays.copyOfRange(data, pos, pos + length);
            pos += length;
            return value;
        }

        private int next(int failureType) throws GpasException {
            if (pos >= data.length) {
                throw new GpasException(GpasException.ID_PARSE_TLV_ERROR, failureType,
                    "data ends early");
            }
            // Masked so each byte reads as 0 to 255, which the tag and length tests rely on.
            return data[pos++] & 0xFF;
        }
    }
}
