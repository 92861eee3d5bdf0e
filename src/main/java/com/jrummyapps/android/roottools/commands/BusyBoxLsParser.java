package com.jrummyapps.android.roottools.commands;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Parser for BusyBox {@code ls -l} output.
 */
public class BusyBoxLsParser extends ModernLsParser {

    public BusyBoxLsParser(boolean directoryItself) {
        super(directoryItself);
    }

    /**
     * Unlike the base class, this never tries the yyyy-MM-dd form. Only the month-day-time and
     * month-day-year forms are accepted.
     */
    @Override
    protected long parseDate(String dateString) throws ParseException {
        // BusyBox ls -l can use different date formats:
        // 1. "Jun 24 13:05" (recent files)
        // 2. "Jun 24  2020" (older files with year)

        // Try time format (for recent files)
        Matcher timeMatcher = timePattern.matcher(dateString);
        if (timeMatcher.matches()) {
            String month = timeMatcher.group(1);
            String day = timeMatcher.group(2);
            String time = timeMatcher.group(3);

            String dateWithYear = month + " " + day + " " + time;
            Date parsed = timeFormat.parse(dateWithYear);

            // Add current year if only time is provided
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsed);
            // The year starts from currentYear, fixed when LsOutputParser was loaded, not from the
            // date string, and moves back one year if that would put the date in the future.
            cal.set(Calendar.YEAR, currentYear);
            if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                cal.add(Calendar.YEAR, -1);
            }
            return cal.getTime().getTime();
        }

        // Try year format (for older files)
        Matcher yearMatcher = yearPattern.matcher(dateString);
        if (yearMatcher.matches()) {
            String month = yearMatcher.group(1);
            String day = yearMatcher.group(2);
            String year = yearMatcher.group(3);

            String dateWithYear = month + " " + day + " " + year;
            return yearFormat.parse(dateWithYear).getTime();
        }

        throw new ParseException("Unknown date string: " + dateString, 0);
    }
}
