package com.pelsaria.cmnlib.util;

import java.util.Date;
import java.util.Locale;

/**
 * Common helpers: hex text and the system time.
 */
public class CommonUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CommonUtil() {
    }

    /**
     * @return the bytes as upper-case hex text, two characters a byte
     */
    public static String binToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * @param hex hex text of even length, either case
     * @return its bytes
     * @throws IllegalArgumentException odd length or a non-hex character
     */
    public static byte[] hexStringToBin(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            ret[i] = (byte) ((hi << 4) | lo);
        }
        return ret;
    }

    /**
     * @return value as upper-case hex, zero-padded to digits
     */
    public static String intToHexString(int value, int digits) {
        return String.format(Locale.US, "%0" + digits + "X", value);
    }

    /**
     * @return now
     */
    public static Date getSystemTime() {
        return new Date();
    }
}
