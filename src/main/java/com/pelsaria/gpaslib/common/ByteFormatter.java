package com.pelsaria.gpaslib.common;

/**
 * ByteFormatter
 * 
 * Formats bytes as upper-case hex text for logs and toString.
 */
public class ByteFormatter {

    protected ByteFormatter() {
    }

    /**
     * @param value a byte
     * @return two hex digits, e.g. "0A"
     */
    public static String format(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * @param values bytes, may be empty or null
     * @return two hex digits per byte, "" for an empty array, "null" for null
     */
    public static String format(byte[] values) {
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(values.length * 2);
        for (byte value : values) {
            sb.append(format(value));
        }
        return sb.toString();
    }
}
