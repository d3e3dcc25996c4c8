/*
 * Turns a UTC timestamp string into a short relative age such as "3 hours ago", and falls back to
 * a dd/MM/yyyy date once the gap reaches a year. getTimeDifference parses the string and measures
 * the gap; formTimeDifferenceString picks the largest whole unit that fits.
 */
package com.garratia.bolla.view.Helpers;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeHelper {
    /**
     * Returns "" when the string doesn't match the pattern, because the ParseException is
     * swallowed. The absolute difference makes a future timestamp read as "ago" too.
     */
    public static String getTimeDifference( String dateAsString ) {
        String result = "";
        try {

            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            Log.d("ghazy" , "time zone = " +timeZone.getDisplayName());
            // The trailing Z is quoted as a literal, so the zone comes from setTimeZone below, not
            // from the text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("Etc"));
            Date dateTime =sdf.parse(dateAsString);
            Date now = calendar.getTime();
            long timeDiff = Math.abs(now.getTime() - dateTime.getTime());
            result = formTimeDifferenceString(dateTime, timeDiff);
        }
        catch( ParseException ex )
        {
        }

        return result;

    }

    /**
     * Units are tried from largest to smallest with whole-number division, taking 365-day years
     * and 30-day months. So 400 days gives a date, 360 days "12 months ago", 45 days "1 month ago"
     * and 20 days "2 Weeks ago".
     */
    private static String formTimeDifferenceString( Date startDate, long timeDiff ){
        String timeAgo = "";
        long days = TimeUnit.MILLISECONDS.toDays( timeDiff );
        if (days > 0) {
            long years = days / 365;
            if (years >= 1) {
                // A new SimpleDateFormat uses the device's default zone, so the shown date may
                // differ from the parsed UTC day.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                timeAgo = dateFormat.format(startDate);
            } else {
                long months = days / 30;
                if (months > 0)
                    timeAgo = months + (months == 1 ? " month ago" : " months ago");
                else {
                    long weeks = days / 7;
                    if ( weeks > 0 )
                        timeAgo = weeks + (weeks == 1 ? " week ago" : " Weeks ago");
                    else
                        timeAgo = days + (days == 1 ? " day ago" : " days ago");
                }
            }
        } else {
            // Under one day the code falls through hours, minutes and seconds in turn. A gap under
            // one second leaves timeAgo as an empty string.
            long hours = TimeUnit.MILLISECONDS.toHours( timeDiff );
            if (hours > 0)
                timeAgo = hours + (hours == 1 ? " hour ago" : " hours ago");
            else {
                long minutes = TimeUnit.MILLISECONDS.toMinutes( timeDiff );
                if (minutes > 0)
                    timeAgo = minutes + (minutes == 1 ? " minute ago" : " minutes ago");
                else {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
                    if ( seconds > 0 )
                        timeAgo = seconds + (seconds == 1 ? " second ago" : " seconds ago");
                }
            }
        }
        return timeAgo;
    }
}
