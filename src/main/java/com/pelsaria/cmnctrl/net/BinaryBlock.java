package com.pelsaria.cmnctrl.net;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads fixed-length fields one after another from a byte array. Lengths count bytes.
 */
public class BinaryBlock {

    private final byte[] data;

    private final String charset;

    private int pos = 0;

    public BinaryBlock(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    /** Reads n ASCII decimal digits as a number. */
    public int getDigitValue(int n) {
        byte[] b = getByteArray(n);
        int value = 0;
        for (int i = 0; i < n; i++) {
            if (b[i] < '0' || b[i] > '9') {
                throw new NumberFormatException("not a digit at " + (pos - n + i));
            }
            value = value * 10 + (b[i] - '0');
        }
        return value;
    }

    /** Reads n bytes as text in the block's charset. */
    public String getStringValue(int n) throws UnsupportedEncodingException {
        return new String(getByteArray(n), charset);
    }

    /** Reads n raw bytes. */
    public byte[] getByteArray(int n) {
        if (n < 0 || n > data.length - pos) {
            throw new ArrayIndexOutOfBoundsException("read of " + n + " bytes at " + pos + " of " + data.length);
        }
        byte[] b = Arrays.copyOfRange(data, pos, pos + n);
        pos += n;
        return b;
    }
}
