package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date parsing and formatting with English month names ("dd/MMM/yyyy" reads "15/Jan/2024"). */
public final class DateUtils {
    /** Returns null when the text does not parse. */
    public static Date parse(String text, String pattern) {
        try {
            // A new formatter is made per call because SimpleDateFormat holds mutable state and
            // cannot be shared across threads. Locale.US keeps month names English.
            return text == null ? null : new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Never null: a text that does not parse gives the epoch, which counts as long past. */
    public static Date parseDate(String text, String pattern) {
        Date date = parse(text, pattern);
        return date != null ? date : new Date(0);
    }

    public static String format(Date date, String pattern) {
        // The date must not be null, or format throws.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
