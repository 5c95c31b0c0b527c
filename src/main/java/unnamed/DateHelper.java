/*
 * Formats the current or a given time as Russian date and clock strings, with a process-wide
 * minute offset added to the system clock. The constructor captures the default zone's raw offset.
 * Each time setter goes through setTimeInternal, which loads one shared Date and Calendar. format,
 * getTimeString and getMinutesAdjusted then read that calendar without refreshing it, so refresh,
 * setTime or setLocalTime must run first. Offsets arrive as "+HHMM" text, checked by isValidOffset
 * and converted by parseOffset.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateHelper {
   private Calendar calendar;
   private Date now;
   /**
    * Static, so setOffset on any instance shifts the time seen by all of them; refresh and
    * futureMillis add it as minutes.
    */
   public static int offsetMinutes = 0;
   private long zoneOffset = 0L;
   /**
    * Set to 60 when the default zone observes daylight time, else 0; it is only exposed through
    * getDstOffset and is not applied to the calendar here.
    */
   private int dstOffset = 0;
   /**
    * Indexed by DAY_OF_WEEK minus 1: Sunday (1) gives 6, the last name in the day lists, and
    * Monday (2) gives 0.
    */
   private final int[] weekdayIndex = new int[]{6, 0, 1, 2, 3, 4, 5};
   /**
    * Names are separated by '|' and read through TvCanvas.splitPipe; the day lists start on
    * Monday, and the month lists are indexed by the 0-based Calendar.MONTH.
    */
   private String shortDays = "ПН|ВТ|СР|ЧТ|ПТ|СБ|ВС|";
   private String longDays = "Понедельник|Вторник|Среда|Четверг|Пятница|Суббота|Воскресенье|";
   private String shortMonths = "янв|фев|мрт|апр|май|июн|июл|авг|снт|окт|ноя|дек|";
   private String longMonths = "января|февраля|марта|апреля|мая|июня|июля|августа|сентября|октября|ноября|декабря|";

   public DateHelper() {
      this.calendar = Calendar.getInstance();
      this.now = new Date();
      TimeZone zone = TimeZone.getDefault();
      this.zoneOffset = zone.getRawOffset();
      this.dstOffset = !zone.useDaylightTime()?0:60;
   }

   public final long getZoneOffset() {
      return this.zoneOffset;
   }

   public final int getDstOffset() {
      return this.dstOffset;
   }

   /**
    * Subtracts the raw zone offset before loading the calendar, which adds that zone back when
    * splitting fields, so the fields show UTC wall time for the given instant (daylight shift
    * aside).
    */
   private void setTimeInternal(long millis) {
      this.now.setTime(millis - this.zoneOffset);
      this.calendar.setTime(this.now);
   }

   public final void setTime(long millis) {
      this.setTimeInternal(millis);
   }

   public final void setLocalTime(long millis) {
      // Adds the offset back first, so the calendar shows the instant in the default zone's local
      // time.
      this.setTimeInternal(millis + this.zoneOffset);
   }

   public final void setOffset(int minutes) {
      offsetMinutes = minutes;
      this.refresh();
   }

   public final void setOffsetFromString(String text) {
      this.setOffset(this.parseOffset(text));
   }

   public final void refresh() {
      // Example: with offsetMinutes 180 and the clock at 10:00 UTC, the calendar fields read 13:00
      // (daylight shift aside).
      this.setTimeInternal(System.currentTimeMillis() + offsetMinutes * 60 * 1000);
   }

   public final long futureMillis(int minutes) {
      // Returns an absolute instant, not zone-shifted like refresh: now plus the requested minutes
      // plus the shared offset, in milliseconds.
      return System.currentTimeMillis() + (minutes + offsetMinutes) * 60 * 1000;
   }

   /**
    * Builds one of the fixed layouts chosen by style, and any unlisted style returns an empty
    * string. Example: style 11 on the fifth day of March yields "05.03." followed by the year.
    */
   public final String format(int style) {
      String result = "";
      String day;
      switch(style) {
      case 0:
         result = (new StringBuffer())
                 .append(TvCanvas.splitPipe(this.longDays)[this.getWeekdayIndex()])
                 .append(", ")
                 .append(this.getDayTwoDigit())
                 .append(".")
                 .append(this.getMonthTwoDigit())
                 .toString();
         break;
      case 1:
         result = (new StringBuffer())
                 .append(TvCanvas.splitPipe(this.longDays)[this.getWeekdayIndex()])
                 .append(", ")
                 .append(this.getDayTwoDigit())
                 .append(" ")
                 .append(TvCanvas.splitPipe(this.shortMonths)[this.calendar.get(Calendar.MONTH)])
                 .toString();
         break;
      case 2:
         result = (new StringBuffer())
                 .append(TvCanvas.splitPipe(this.shortDays)[this.getWeekdayIndex()])
                 .append(", ")
                 .append(this.getDayTwoDigit())
                 .append(".")
                 .append(this.getMonthTwoDigit())
                 .append(".")
                 .append(this.calendar.get(Calendar.YEAR))
                 .toString();
         break;
      case 3:
         result = (new StringBuffer())
                 .append(TvCanvas.splitPipe(this.shortDays)[this.getWeekdayIndex()])
                 .append(", ")
                 .append(this.getDayTwoDigit())
                 .append(" ")
                 .append(TvCanvas.splitPipe(this.longMonths)[this.calendar.get(Calendar.MONTH)])
                 .toString();
         break;
      case 4:
         result = (new StringBuffer())
                 .append(TvCanvas.splitPipe(this.shortDays)[this.getWeekdayIndex()])
                 .append(", ")
                 .append(this.getDayTwoDigit())
                 .append(" ")
                 .append(TvCanvas.splitPipe(this.shortMonths)[this.calendar.get(Calendar.MONTH)])
                 .append(" ")
                 .append(this.calendar.get(Calendar.YEAR))
                 .toString();
         break;
      case 10:
         result = (new StringBuffer())
                 .append(this.getTimeString())
                 .append(" ")
                 .append(this.getDayTwoDigit())
                 .append(".")
                 .append(this.getMonthTwoDigit())
                 .append(".")
                 .append(this.calendar.get(Calendar.YEAR))
                 .toString();
         break;
      case 11:
         result = (new StringBuffer())
                 .append(this.getDayTwoDigit())
                 .append(".")
                 .append(this.getMonthTwoDigit())
                 .append(".")
                 .append(this.calendar.get(Calendar.YEAR))
                 .toString();
         break;
      case 12:
         day = this.getDayTwoDigit();
         result = (new StringBuffer())
                 .append(day)
                 .append(" ")
                 .append(TvCanvas.splitPipe(this.shortMonths)[this.calendar.get(Calendar.MONTH)])
                 .toString();
      }

      return result;
   }

   // maps Calendar.DAY_OF_WEEK (Sunday first) to a Monday-first index
   private int getWeekdayIndex() {
      return this.weekdayIndex[this.calendar.get(Calendar.DAY_OF_WEEK) - 1];
   }

   private String getMonthTwoDigit() {
      // Calendar gives the month 0-based, hence the +1; single digits get a leading zero, so March
      // gives "03".
      int month = this.calendar.get(Calendar.MONTH) + 1;
      return month < 10?(new StringBuffer())
              .append("0")
              .append(String.valueOf(month))
              .toString():String.valueOf(month);
   }

   private String getDayTwoDigit() {
      int day = this.calendar.get(Calendar.DAY_OF_MONTH);
      return day < 10?(new StringBuffer())
              .append("0")
              .append(String.valueOf(day))
              .toString():String.valueOf(day);
   }

   /**
    * Refreshes first, then returns -360 when the time of day lies strictly between 00:00 and 06:00
    * (minutes 1 to 359); exactly midnight and later times return 0.
    */
   public final int getSkewMinutes() {
      this.refresh();
      int minutes;
      return (minutes = this.calendar.get(Calendar.HOUR_OF_DAY) * 60 + this.calendar.get(Calendar.MINUTE)) > 0 && minutes < 360?-360:0;
   }

   /**
    * Reads the calendar as last set; hour 7 and minute 5 give "07:05".
    */
   public final String getTimeString() {
      String hours = String.valueOf(this.calendar.get(Calendar.HOUR_OF_DAY));
      String minutes = String.valueOf(this.calendar.get(Calendar.MINUTE));
      String paddedMinutes = minutes;
      String paddedHours = hours;
      if(hours.length() < 2) {
         paddedHours = (new StringBuffer()).append("0").append(hours).toString();
      }

      if(minutes.length() < 2) {
         paddedMinutes = (new StringBuffer()).append("0").append(minutes).toString();
      }

      return (new StringBuffer())
              .append(paddedHours)
              .append(":")
              .append(paddedMinutes)
              .toString();
   }

   /**
    * Times before 06:00 get 1440 added so they sort after late evening: 02:30 is 150 and becomes
    * 1590, above the 1439 of 23:59.
    */
   public final int getMinutesAdjusted() {
      int minutes;
      return (minutes = this.calendar.get(Calendar.HOUR_OF_DAY) * 60 + this.calendar.get(Calendar.MINUTE)) < 360?minutes + 1440:minutes;
   }

   // parses "+HHMM" / "-HHMM" into signed minutes
   public final int parseOffset(String text) {
      byte[] bytes = text.getBytes();
      // Subtracts 48, the code of '0', from each digit byte, so "+0530" gives 5*60+30 = 330 and
      // "-0130" gives -90; it expects the five ASCII bytes that isValidOffset accepts.
      int minutes = ((bytes[1] - 48) * 10 + bytes[2] - 48) * 60 + ((bytes[3] - 48) * 10 + bytes[4] - 48);
      return bytes[0] == '-'?-minutes:minutes;
   }

   public final boolean isValidOffset(String text) {
      boolean valid = false;
      if(text.length() == 5) {
         byte[] bytes;
         boolean signed = (bytes = text.getBytes())[0] == '+' | bytes[0] == '-';
         valid = false;
         // The byte ranges accept a first hour digit '0'-'2', a minute-tens digit '0'-'5' and any
         // digit elsewhere, so "+0530" and "-1200" pass while "+3000" and "+0560" fail.
         if(signed && bytes[1] > 47 && bytes[1] < 51 && bytes[2] > 47 && bytes[2] < 58 && bytes[3] > 47 && bytes[3] < 54 && bytes[4] > 47 && bytes[4] < 58) {
            valid = true;
         }
      }

      return valid;
   }
}
