/*
 * Static helpers that format and parse java.util.Date values with SimpleDateFormat and do calendar
 * arithmetic with GregorianCalendar in the default time zone and locale. Each call creates its own
 * formatter or calendar, so no state is shared between calls or threads. Formatting methods take
 * the locale formatter from getInstance or getDateInstance and replace its pattern with
 * applyPattern; parse methods return null for blank input.
 */
package yes.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeUtils{ 
     public static String getTodaysTime(){
          Date date = new Date();
          SimpleDateFormat sFormat;
          // The cast relies on the locale's default DateFormat being a SimpleDateFormat;
          // applyPattern then discards the locale pattern.
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          sFormat.applyPattern("");
          String strDate = sFormat.format(date);
          
          return strDate;
     }
     public static String getTodaysDate(){
          Date date = new Date();
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
          // Day and month are zero-padded to two digits, e.g. day 5 of month 3 becomes "05/03/"
          // followed by the four-digit year.
          sFormat.applyPattern("dd/MM/yyyy");
          String strDate = sFormat.format(date);
          
          return strDate;
     }
     
     public static String getTodaysDateTime(){
          Date date = new Date();
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
          sFormat.applyPattern("");
          String strDate = sFormat.format(date);
          
          return strDate;
     }
     
     
     
   
     /**
      * A null date returns null instead of being passed to format.
      */
     public static String dateToString(Date d) throws Exception{
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          sFormat.applyPattern("");
          if (d != null){
               return  sFormat.format(d);
          }
          else{
               return  null;
          }
     }
     
     public static String dateToStr(Date d) throws Exception{
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          sFormat.applyPattern("dd/MM/yyyy");
          if (d != null){
               return  sFormat.format(d);
          }
          else{
               return  null;
          }
     }
     
     /**
      * Unlike dateToString, there is no null check on date here.
      */
     public static String getTodaysTime(Date date){
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          sFormat.applyPattern("");
          return sFormat.format(date);
     }

     /**
      * Adds the difference in DST offsets so a span across a clock change still counts whole days:
      * local midnights 47 h apart with a 1 h shift give 47 h + 1 h = 48 h, i.e. 2. Division
      * truncates toward zero and the result is negative when date2 is earlier.
      */
     public static int getNumberOfDays(Date date1, Date date2){
          GregorianCalendar gc1 = new GregorianCalendar();
          GregorianCalendar gc2 = new GregorianCalendar();
          gc1.setTime(date1);
          gc2.setTime(date2);
          long millis =  gc2.getTime().getTime() - gc1.getTime().getTime() + gc2.get(Calendar.DST_OFFSET) - gc1.get(Calendar.DST_OFFSET);
          
          return  (int) (millis/1000/24/60/60);
     }
     
     
     /**
      * Same rule as the Date overload, but each calendar keeps its own time zone for the DST
      * offsets.
      */
     public static int getNumberOfDays(GregorianCalendar gc1, GregorianCalendar gc2 ){
          long millis =  gc2.getTime().getTime() - gc1.getTime().getTime() + gc2.get(Calendar.DST_OFFSET) - gc1.get(Calendar.DST_OFFSET);
           
          return  (int) (millis/1000/24/60/60);
     }
     
     /**
      * No DST correction; division truncates, so 119,999 ms gives 1 minute.
      */
     public static int getNumberOfMins(Date date1, Date date2){
          GregorianCalendar gc1 = new GregorianCalendar();
          GregorianCalendar gc2 = new GregorianCalendar();
          gc1.setTime(date1);
          gc2.setTime(date2);
          long millis =  gc2.getTime().getTime() - gc1.getTime().getTime();
          
          return  (int) (millis/1000/60);
     }
     
     
     public static int getNumberOfMins(GregorianCalendar gc1, GregorianCalendar gc2 ){
          long millis =  gc2.getTime().getTime() - gc1.getTime().getTime();
           
          return  (int) (millis/1000/60);
     }
     
     public static int getDayOfMonth(Date date){
          
               GregorianCalendar myCal = new GregorianCalendar();
               myCal.setTime(date);
               return myCal.get(Calendar.DAY_OF_MONTH);        
     }
     
     /**
      * Calendar.MONTH is zero-based, so January returns 0 and December 11.
      */
     public static int getMonth(Date date){
          
          GregorianCalendar myCal = new GregorianCalendar();
          myCal.setTime(date);
          return myCal.get(Calendar.MONTH);       
     }
     
     public static int getYear(Date date){
          
          GregorianCalendar myCal = new GregorianCalendar();
          myCal.setTime(date);
          return myCal.get(Calendar.YEAR);        
     }
     
     /**
      * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7).
      */
     public static int getDayOfWeek(Date date){
          
          GregorianCalendar myCal = new GregorianCalendar();
          myCal.setTime(date);
          return myCal.get(Calendar.DAY_OF_WEEK);       
     }

     /**
      * The trimmed input is compared with each literal in turn and the first match decides; no
      * match gives -1, and a null day throws at trim.
      */
     public static int getDayOfWeek(String day){
          
          if (day.trim().equals("")){
               return Calendar.MONDAY;
          }
          if (day.trim().equals("")){
               return Calendar.TUESDAY;
          }
          if (day.trim().equals("")){
               return Calendar.WEDNESDAY;
          }
          if (day.trim().equals("")){
               return Calendar.THURSDAY;
          }
          if (day.trim().equals("")){
               return Calendar.FRIDAY;
          }
          if (day.trim().equals("")){
               return Calendar.SATURDAY;
          }
          if (day.trim().equals("")){
               return Calendar.SUNDAY;
          }
          return -1;
     }
     
     /**
      * Keeps the time of day and sets the day to the month's actual maximum, so February gives 28
      * or 29 depending on the year.
      */
     public static Date getLastDateOfMonth(Date date){
          GregorianCalendar myCal = new GregorianCalendar();
          myCal.setTime(date);
          myCal.set(Calendar.DAY_OF_MONTH, myCal.getActualMaximum(Calendar.DAY_OF_MONTH));
          return myCal.getTime();  
     }
     
     
          public static String dateToStr(Date d,String format) throws Exception{
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          // applyPattern runs before the null check, so an invalid pattern throws even when d is
          // null.
          sFormat.applyPattern(format);
          if (d != null){
               return  sFormat.format(d);
          }
          else{
               return  null;
          }
     }

    
     
     
     
     public static Date parseDate(String strDate) throws Exception{
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          // Parsing is lenient by default, so a day past the month's end such as 31/02 rolls into
          // the next month rather than failing; unparseable text throws ParseException.
          sFormat.applyPattern("dd/MM/yyyy");
          if (strDate != null && strDate.trim().length() != 0){
               return sFormat.parse(strDate);
          }
          else{
               return null;
          }
     }
     
    

    

    
     /**
      * Same as parseDate(String) with the caller's pattern; blank or null input returns null
      * before parsing.
      */
     public static Date parseDate(String strDate, String pattern) throws Exception{
          SimpleDateFormat sFormat;
          sFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
          sFormat.applyPattern(pattern);
          if (strDate != null && strDate.trim().length() != 0){
               return sFormat.parse(strDate);
          }
          else{
               return null;
          }
     }
     
     /**
      * A negative param moves back; month and year roll over as needed, e.g. -1 on the first of a
      * month gives the last day of the previous month.
      */
     public static Date getDateAheadBy(Date date,int param){
    	 GregorianCalendar myCal = new GregorianCalendar();
         myCal.setTime(date);
         myCal.add(Calendar.DAY_OF_MONTH,param);
         return myCal.getTime();  
     }
     
     
     public static String getCurrentDate(){
		String CurrentDate;
		// Each call creates a new formatter with the default locale.
		final DateFormat dateFormat=new SimpleDateFormat("");
		final Date date=new Date();
		final Calendar cal=Calendar.getInstance();
		CurrentDate=dateFormat.format(cal.getTime());
		return CurrentDate;
	}
     
     /**
      * Prints yesterday at the current time of day using Date.toString.
      */
     public static void main(String []args){
    	 	System.out.println("Time :"+getDateAheadBy(new Date(),-1)) ;
     }
     
}
