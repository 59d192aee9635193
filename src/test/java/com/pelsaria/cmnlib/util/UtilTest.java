/*
 * Checks the input validators in DataCheckerUtil, the parsing and formatting of DateFormatter, and
 * the hex conversions in CommonUtil. Each case is either accepted or must be rejected with a
 * specific exception.
 */
package com.pelsaria.cmnlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.text.ParseException;
import java.text.ParsePosition;

public class UtilTest {

    /**
     * A functional interface of its own lets the lambdas below throw the checked
     * DataCheckerException.
     */
    private interface Check {
        void run() throws DataCheckerException;
    }

    /**
     * fail() throws AssertionError, which the catch does not take, so an input that passes the
     * check fails the test.
     */
    private static void rejects(Check c) {
        try {
            c.run();
            fail();
        } catch (DataCheckerException e) {
            // expected
        }
    }

    @Test
    public void dataCheckerAcceptsAndRejects() throws Exception {
        DataCheckerUtil.checkAlphaNumberFormat("ja");
        // A hyphen and dots pass this check, but checkAlphaNumberFormat rejects "a-b" further
        // down.
        DataCheckerUtil.checkAlphaSignFormat("1.0.2-b");
        DataCheckerUtil.checkDecNumberFormat("0123");
        DataCheckerUtil.checkHexNumberFormat("0aF9");
        DataCheckerUtil.checkUrlCharFormat("http://127.0.0.1:18080/a?b=1&c=%20");
        DataCheckerUtil.checkEqualLength(8, 8);
        // Equal length passes here; 4 against a limit of 3 is rejected.
        DataCheckerUtil.checkLessEqualLength(3, 3);
        DataCheckerUtil.checkFixValue("2", new String[]{"1", "2"});

        rejects(() -> DataCheckerUtil.checkAlphaNumberFormat(""));
        rejects(() -> DataCheckerUtil.checkAlphaNumberFormat("a-b"));
        rejects(() -> DataCheckerUtil.checkAlphaSignFormat("1 0"));
        rejects(() -> DataCheckerUtil.checkDecNumberFormat("12a"));
        rejects(() -> DataCheckerUtil.checkHexNumberFormat("0G"));
        rejects(() -> DataCheckerUtil.checkUrlCharFormat("http://a/b c"));
        rejects(() -> DataCheckerUtil.checkEqualLength(7, 8));
        rejects(() -> DataCheckerUtil.checkLessEqualLength(4, 3));
        rejects(() -> DataCheckerUtil.checkFixValue("3", new String[]{"1", "2"}));
        // A null value is rejected with DataCheckerException, like any value not in the list.
        rejects(() -> DataCheckerUtil.checkFixValue(null, new String[]{"1"}));
    }

    @Test
    public void dateFormatterRejectsWhatIsNoDate() throws Exception {
        DateFormatter df = new DateFormatter("yyyyMMddHHmm", "UTC");
        // The pattern yyyyMMddHHmm in UTC round-trips unchanged.
        assertEquals("202501150900", df.format(df.parse("202501150900")));
        assertNotNull(df.parse("202501150900", new ParsePosition(0)));
        // With a ParsePosition, a date that cannot exist comes back as null. All zeros and month
        // 13 give null instead of rolling over into another date.
        assertNull(df.parse("000000000000", new ParsePosition(0)));
        assertNull(df.parse("202513011200", new ParsePosition(0)));
        try {
            // Without a ParsePosition, text that does not match throws ParseException.
            df.parse("abc");
            fail();
        } catch (ParseException e) {
            // expected
        }
    }

    @Test
    public void hexConversions() {
        byte[] data = {0x00, (byte) 0xAB, 0x7F, (byte) 0xFF};
        // Output is upper case, and 0x00 keeps both digits.
        assertEquals("00AB7FFF", CommonUtil.binToHexString(data));
        assertArrayEquals(data, CommonUtil.hexStringToBin("00ab7fFF"));
        // The result is left-padded with zeros to the given width: 3 becomes "0003".
        assertEquals("FE00", CommonUtil.intToHexString(0xFE00, 4));
        assertEquals("0003", CommonUtil.intToHexString(3, 4));
        try {
            // An odd number of digits cannot form whole bytes and throws IllegalArgumentException.
            CommonUtil.hexStringToBin("ABC");
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
