/*
 * Validates received strings and lengths with static checks that return quietly on success and
 * otherwise throw a DataCheckerException whose message shows the failing value. The five character
 * checks share one helper, so each differs only in its pattern and the wording of its message.
 */
package com.pelsaria.cmnlib.util;

import java.util.regex.Pattern;

/**
 * Checks of received data. Each check throws DataCheckerException when the value fails.
 * The character checks reject null and empty text.
 */
public class DataCheckerUtil {

    private static final Pattern ALPHA_NUMBER = Pattern.compile("[0-9A-Za-z]+");
    /** printable ASCII without space: letters, digits and symbols */
    private static final Pattern ALPHA_SIGN = Pattern.compile("[\\x21-\\x7E]+");
    private static final Pattern DEC_NUMBER = Pattern.compile("[0-9]+");
    private static final Pattern HEX_NUMBER = Pattern.compile("[0-9A-Fa-f]+");
    /** characters allowed in a URL (RFC 3986, with % escapes) */
    private static final Pattern URL_CHAR = Pattern.compile("[0-9A-Za-z\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    private DataCheckerUtil() {
    }

    /**
     * matches() tests the whole string rather than a prefix, so "ab!" fails the alphanumeric
     * check; null is tested first, so it never reaches the matcher, and its message reads "null".
     */
    private static void check(Pattern p, String value, String what) throws DataCheckerException {
        if (value == null || !p.matcher(value).matches()) {
            throw new DataCheckerException("not " + what + ": " + value);
        }
    }

    public static void checkAlphaNumberFormat(String value) throws DataCheckerException {
        check(ALPHA_NUMBER, value, "alphanumeric");
    }

    public static void checkAlphaSignFormat(String value) throws DataCheckerException {
        check(ALPHA_SIGN, value, "letters/digits/symbols");
    }

    public static void checkDecNumberFormat(String value) throws DataCheckerException {
        check(DEC_NUMBER, value, "decimal");
    }

    public static void checkHexNumberFormat(String value) throws DataCheckerException {
        check(HEX_NUMBER, value, "hex");
    }

    public static void checkUrlCharFormat(String value) throws DataCheckerException {
        check(URL_CHAR, value, "URL characters");
    }

    /**
     * Compares counts only, since the caller passes the measured length: actual 7 with expected 8
     * fails.
     */
    public static void checkEqualLength(int actual, int expected) throws DataCheckerException {
        if (actual != expected) {
            throw new DataCheckerException("length " + actual + " is not " + expected);
        }
    }

    /**
     * A length equal to the limit passes: actual 8 with max 8 returns, while 9 throws.
     */
    public static void checkLessEqualLength(int actual, int max) throws DataCheckerException {
        if (actual > max) {
            throw new DataCheckerException("length " + actual + " exceeds " + max);
        }
    }

    /**
     * @param allowed the values accepted
     */
    public static void checkFixValue(String value, String[] allowed) throws DataCheckerException {
        // Calls equals on each allowed entry in turn and returns at the first match, so an empty
        // array rejects every value and a null value matches no non-null entry.
        for (String a : allowed) {
            if (a.equals(value)) {
                return;
            }
        }
        throw new DataCheckerException("value not allowed: " + value);
    }
}
