package com.pelsaria.cmnlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A strict (non-lenient) date format with a time zone given by id.
 * parse(String) throws ParseException and parse(String, ParsePosition) returns null for text
 * that is not a real date in the pattern.
 */
public class DateFormatter extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    public DateFormatter(String pattern) {
        super(pattern, Locale.US);
        setLenient(false);
    }

    public DateFormatter(String pattern, String timeZoneId) {
        this(pattern);
        setTimeZone(timeZoneId);
    }

    /**
     * @param timeZoneId time zone id, e.g. "UTC"
     */
    public void setTimeZone(String timeZoneId) {
        setTimeZone(TimeZone.getTimeZone(timeZoneId));
    }

    /**
     * @return now, formatted
     */
    public String getSystemTime() {
        return format(new Date());
    }
}
