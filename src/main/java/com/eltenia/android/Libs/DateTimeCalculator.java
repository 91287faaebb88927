/*
 * Turns date strings and elapsed seconds into display text. Dates are "yyyy-MM-dd" or "yyyy-MM-dd
 * HH:mm:ss" in the device's first configured locale. getCalculateDateTime compares a date with
 * today through getDateToTimeStamp. Two relative-time methods map elapsed seconds onto seconds,
 * minutes, hours or days string resources. getCounter formats a second count as HH:mm:ss.
 * Instances come from the constructor or from get.
 */
package com.eltenia.android.Libs;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import com.eltenia.android.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DateTimeCalculator {

    private final Context mContext;

    /**
     * Day limits: a date within 7 days of today is shown as a weekday name, and 6 or more offline
     * days fall back to the plain offline text.
     */
    private final int minDayName;
    private final int minOfflineDay;

    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat currentDateTimeFormat;
    private final SimpleDateFormat dateDayShortNameFormat;

    public static final Companion Companion = new Companion(null);

    // Kotlin callers write DateTimeCalculator.get(context), as on a companion object.
    public static DateTimeCalculator get(Context context) {
        return Companion.get(context);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public DateTimeCalculator(Context mContext) {
        this.mContext = mContext;
        this.minDayName = 7;
        this.minOfflineDay = 6;
        Resources res1 = this.mContext.getResources();
        // Each format uses the first locale of the current configuration, so weekday names follow
        // the device language.
        Locale locale = ConfigurationCompat.getLocales(res1.getConfiguration()).get(0);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        Resources res2 = this.mContext.getResources();
        locale = ConfigurationCompat.getLocales(res2.getConfiguration()).get(0);
        this.currentDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        Resources res3 = this.mContext.getResources();
        locale = ConfigurationCompat.getLocales(res3.getConfiguration()).get(0);
        this.dateDayShortNameFormat = new SimpleDateFormat("EE", locale);
    }


    public static final class Companion {

        /**
         * Builds a new Lazy on every call, so nothing is kept between calls here.
         */
        public final DateTimeCalculator get(Context context) {
            return LazyKt.lazy(new DateTimeCalculatorFactory(context)).getValue();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Expects a date and a time separated by a space. Today's dates return "HH:mm", such as
     * "14:05" from "14:05:33". Dates within 7 days either side return a short weekday name; others
     * return the date part unchanged.
     */
    public final String getCalculateDateTime(String dateTime) {
        try {
            if(dateTime.length() > 0) {

                List<String> splitDate = StringsKt.split(dateTime, new String[]{" "}, false, 0);
                String onlyDate = splitDate.get(0);
                // Input without a time part throws IndexOutOfBoundsException, which the catch
                // below turns into "".
                String onlyTime = splitDate.get(1);

                if(this.isDayToday(onlyDate)) {
                    splitDate = StringsKt.split(onlyTime, new String[]{":"}, false, 0);
                    onlyDate = splitDate.get(0) + ":" + splitDate.get(1);
                    return onlyDate;
                } else if(this.isDateNew(onlyDate)) {
                    Date parsedDate = this.dateFormat.parse(onlyDate);
                    if(parsedDate != null) {
                        onlyDate = this.dateDayShortNameFormat.format(parsedDate);
                        return onlyDate;
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    return onlyDate;
                }
            } else {
                return "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Parses to local midnight in the default time zone and returns epoch milliseconds; empty
     * input gives 0. A ParseException leaves through sneakyThrow even though the method declares
     * no checked exception.
     */
    public final long getDateToTimeStamp(String date) {
        try {
            if(date.length() > 0) {
                Date parsedDate = this.dateFormat.parse(date);
                if(parsedDate != null) {
                    return parsedDate.getTime();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                return 0L;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    private final int getDateDifference(long d1, long d2) {
        // Whole days, truncated toward zero: 36 hours gives 1.
        return (int)TimeUnit.DAYS.convert(d2 - d1, TimeUnit.MILLISECONDS);
    }

    /**
     * Both sides are midnight timestamps, so only the calendar day is compared.
     */
    private final boolean isDayToday(String date) {
        long d1 = this.getDateToTimeStamp(date);
        Date currentDate = new Date();
        String today = this.dateFormat.format(currentDate);
        long d2 = this.getDateToTimeStamp(today);
        return d1 == d2;
    }

    private final boolean isDateNew(String date) {
        long d1 = this.getDateToTimeStamp(date);
        Date currentDate = new Date();
        String today = this.dateFormat.format(currentDate);
        long d2 = this.getDateToTimeStamp(today);
        return Math.abs(this.getDateDifference(d1, d2)) <= this.minDayName;
    }

    /**
     * Takes elapsed seconds: up to 60 s gives the seconds text, up to 60 min gives minutes, up to
     * 24 h gives hours. Below 6 days gives days, and 6 or more returns the offline text. For
     * example 7200 is 120 min, so "2" plus the hour text; 90000 is 25 h, so "1" plus the day text.
     */
    public final String getCalculateOfflineDateTime(long timestamp) {
        String text = this.mContext.getString(R.string.offline_text);

        try {
            if((int)TimeUnit.SECONDS.convert(timestamp, TimeUnit.SECONDS) > 60) {
                int len;
                if((int)TimeUnit.MINUTES.convert(timestamp, TimeUnit.SECONDS) > 60) {
                    len = (int)TimeUnit.HOURS.convert(timestamp, TimeUnit.SECONDS);
                    if(len > 24) {
                        if((len = (int)TimeUnit.DAYS.convert(timestamp, TimeUnit.SECONDS)) >= this.minOfflineDay) {
                            return text;
                        } else {
                            text = String.valueOf(len) + " " + this.mContext.getString(R.string.offline_date_day_text);
                        }
                    } else {
                        text = String.valueOf(len) + " " + this.mContext.getString(R.string.offline_date_hour_text);
                    }
                } else {
                    len = (int)TimeUnit.MINUTES.convert(timestamp, TimeUnit.SECONDS);
                    text = String.valueOf(len) + " " + this.mContext.getString(R.string.offline_date_minute_text);
                }
            } else {
                text = this.mContext.getString(R.string.offline_date_second_text);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return text;
    }

    /**
     * Same bands as the offline version, but anything from 24 hours on returns the story-listed
     * text; 5400 s is 90 min, so "1" plus the hour text.
     */
    public final String getCalculateStoryDateTime(long timestamp) {
        String  text = this.mContext.getString(R.string.story_wall_created_story_listed_text);

        try {
            if((int)TimeUnit.SECONDS.convert(timestamp, TimeUnit.SECONDS) > 60) {
                int len;
                if((int)TimeUnit.MINUTES.convert(timestamp, TimeUnit.SECONDS) > 60) {
                    len = (int)TimeUnit.HOURS.convert(timestamp, TimeUnit.SECONDS);
                    if(len >= 24) {
                        return text;
                    } else {
                        text = String.valueOf(len) + " " + this.mContext.getString(R.string.offline_date_hour_text);
                    }
                } else {
                    len = (int)TimeUnit.MINUTES.convert(timestamp, TimeUnit.SECONDS);
                    text = String.valueOf(len) + " " + this.mContext.getString(R.string.offline_date_minute_text);
                }
            } else {
                text = this.mContext.getString(R.string.offline_date_second_text);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return text;
    }


    /**
     * Second count between the two values as HH:mm:ss, with hours taken mod 24 so whole days are
     * dropped: 3725 gives "01:02:05". A negative difference gives negative fields, since % keeps
     * the sign.
     */
    public final String getCounter(long timeLeft, long countryTo0) {
        long times = timeLeft - countryTo0;
        Object[] args = new Object[]{ times / (long)3600 % (long)24 };
        String hour = java.lang.String.format("%02d", Arrays.copyOf(args, args.length));
        args = new Object[]{ times / (long)60 % (long)60 };
        String min = java.lang.String.format("%02d", Arrays.copyOf(args, args.length));
        args = new Object[]{ times % (long)60 };
        String sec = java.lang.String.format("%02d", Arrays.copyOf(args, args.length));
        return hour + ":" + min + ":" + sec;
    }

    /**
     * Same pattern as the full date-time strings that getCalculateDateTime splits.
     */
    public final String getCurrentDateTime() {
        Date currentDate = new Date();
        String currentDateTime = this.currentDateTimeFormat.format(currentDate);
        return currentDateTime;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
