package se.syletor.android.application;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateRepresentationUtil {
    private static String JUST_NOW = "Just now",
            MIN_AGO = "minute ago",
            MINS_AGO = "minutes ago",
            HOUR_AGO = "hour ago",
            HOURS_AGO = "hours ago",
            DAYS_AGO = "days ago",
            WEEKS_AGO = "weeks ago",
            MORE_THAN_A_YEAR = "More than a year ago."
            ;

    /**
     * Durations in milliseconds: MINS = 60,000, HOURS = 3,600,000, DAYS = 86,400,000, WEEKS =
     * 604,800,000.
     */
    private static long SECS = 1000,
            MINS = SECS * 60,
            HOURS = MINS * 60,
            DAYS = HOURS * 24,
            WEEKS = DAYS * 7
            ;


    /**Returns a string describing the relative time between the compared date and the present time in UTC.
     * 
     * @param compareDate the compared date
     * @return The string describing the relative time of the compared date
     */
    public static String getRelativeToNowString(Date compareDate) {
        String relativeTimeString = "-";
        // Both times are epoch milliseconds, which are already UTC, so neither is shifted.
        long currentTime = System.currentTimeMillis();
        long compareTime = compareDate.getTime();
        long timeDiff = currentTime - compareTime;

        // Integer division truncates before Math.round. For example, 119,999 ms gives 1, so "1
        // minute ago". A negative difference (a future date) gives "Just now".
        if(Math.round(timeDiff / MINS) < 1) {
            relativeTimeString = JUST_NOW;
        }
        else if(Math.round(timeDiff / MINS) < 2) {
            relativeTimeString = getRelativeMins(timeDiff) + " " + MIN_AGO;
        }
        else if(timeDiff / MINS < 60) {
            relativeTimeString = getRelativeMins(timeDiff) + " " + MINS_AGO;
        }
        else if(timeDiff / MINS < 120) {
            relativeTimeString = getRelativeHours(timeDiff) + " " + HOUR_AGO;
        }
        else if(timeDiff / HOURS < 24){
            relativeTimeString = getRelativeHours(timeDiff) + " " + HOURS_AGO;
        }
        else if(timeDiff / DAYS < 13){
            relativeTimeString = getRelativeDays(timeDiff) + " " + DAYS_AGO;
        }
        else if(timeDiff / WEEKS < 52) {
            relativeTimeString = getRelativeWeeks(timeDiff) + " " + WEEKS_AGO;
        }
        else if(timeDiff/WEEKS >= 52) {
            relativeTimeString = MORE_THAN_A_YEAR;
        }

        return relativeTimeString;
    }

    /**
     * Converts a time difference in milliseconds to whole minutes
     * @param timeDiff
     */
    private static int getRelativeMins( long timeDiff) {
        // The long quotient widens to float, so Math.round(float) is used and returns an int.
        return Math.round(timeDiff/MINS);
    }

    /**
     * Converts a time difference in milliseconds to whole hours
     * @param timeDiff
     */
    private static int getRelativeHours(long timeDiff) {
        return Math.round(timeDiff/HOURS);
    }
    /**
     * Converts a time difference in milliseconds to whole days
     * @param timeDiff
     */
    private static int getRelativeDays(long timeDiff) {
        return Math.round(timeDiff/DAYS);
    }
    /**
     * Converts a time difference in milliseconds to whole weeks
     * @param timeDiff
     */
    private static int getRelativeWeeks(long timeDiff) {
        return Math.round(timeDiff/WEEKS);
    }

    

    /**
     * Returns the time in UTC time.
     * @param time current system time
     * @return the time converted in UTC time
     */
    public static long getUtcTime(long time) {
        Calendar c = Calendar.getInstance() ;
        c.setTimeInMillis(time);
        
        TimeZone tz = c.getTimeZone();

        // Example: UTC+5:30 gives 19,800,000 ms, which splits into 5 hours and 30 minutes. For
        // negative offsets both parts are negative, since Java's % keeps the sign.
        int offset = tz.getRawOffset();
        // Daylight time is checked for the present moment, not for the given time.
        if(tz.inDaylightTime(new Date()))
            offset += tz.getDSTSavings();
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;

        c.add(Calendar.HOUR_OF_DAY, (-offsetHrs));
        c.add(Calendar.MINUTE, (-offsetMins));

        return c.getTime().getTime();
    }
    
}
