package sy.bank.cbs.helpers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Date texts the server sends, tried in this order; the whole text must match one of them.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final String BILL_PATTERN = "yyyy/MM/dd";

    /**
     * Parsing and formatting share one zone without daylight saving, so the date never shifts and
     * a local midnight skipped by a clock change still parses.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Turns the server's date text into the date shown on a bill, e.g. "2021-03-07 10:15:00"
     * becomes "2021/03/07". The time is dropped. Text that matches no known pattern, null
     * included, is returned unchanged. Digits are always Latin, whatever the app language.
     */
    public static String getDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }

        // Spaces around the text are ignored for matching, but unmatched text is returned with
        // them.
        String text = serverDate.trim();
        for (String pattern : SERVER_PATTERNS) {
            // SimpleDateFormat keeps mutable state, so a fresh one per pattern lets getDate run on
            // several threads at once.
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
            // into the next year.
            parser.setLenient(false);
            parser.setTimeZone(ZONE);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(text, position);
            // The whole text must be used, so "2021-03-07 10:15" is not taken as the date-only
            // pattern; it matches nothing and comes back unchanged.
            if (date != null && position.getIndex() == text.length()) {
                SimpleDateFormat formatter = new SimpleDateFormat(BILL_PATTERN, Locale.US);
                formatter.setTimeZone(ZONE);
                return formatter.format(date);
            }
        }
        return serverDate;
    }
}
