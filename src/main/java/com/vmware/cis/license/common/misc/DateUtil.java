package com.vmware.cis.license.common.misc;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Every date is formatted, parsed and compared in UTC.
 */
public class DateUtil {

   private static final String ISO_DATE_SHORT_PATTERN = "yyyy-MM-dd";
   private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

   public static String formatISODateShort(Date date) {
      return createDateFormat(ISO_DATE_SHORT_PATTERN).format(date);
   }

   public static Date parseISODate(String dateAsString) throws ParseException {
      return parseDateWithPattern(dateAsString, ISO_DATE_SHORT_PATTERN);
   }

   /**
    * Parsing is strict: the whole text must match the pattern, so "3/7/2021" is no ISO date and
    * "2021-02-30" is no date at all.
    */
   public static Date parseDateWithPattern(String dateAsString, String pattern) throws ParseException {
      ParsePosition position = new ParsePosition(0);
      Date date = createDateFormat(pattern).parse(dateAsString, position);
      if (date == null || position.getIndex() != dateAsString.length()) {
         throw new ParseException("Unparseable date: \"" + dateAsString + "\"", position.getErrorIndex());
      }
      return date;
   }

   public static Calendar createUTCCalendar(Date date) {
      Calendar calendar = Calendar.getInstance(UTC);
      calendar.setTime(date);
      return calendar;
   }

   public static boolean isCalendarInTheFuture(Calendar calendar) {
      return calendar.getTimeInMillis() > System.currentTimeMillis();
   }

   // SimpleDateFormat is not thread safe, so each call gets its own.
   private static SimpleDateFormat createDateFormat(String pattern) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
      dateFormat.setTimeZone(UTC);
      dateFormat.setLenient(false);
      return dateFormat;
   }
}
