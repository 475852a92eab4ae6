/*
 * Turns timestamp and time strings into display text and numbers. getElapsedTimeInHours slices a
 * timestamp into date and time fields, splits them with split, loads them into a Calendar, and
 * returns either a relative hours phrase or, after a day or more, a date from formatDate. split is
 * also the tokenizer behind getTimeInMicroseconds. All members are static and the constructor is
 * private.
 */
package com.quavato.soundtrckr.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class StringUtil {
    
    private static final String[] MONTHS_ABBREVIATION = new String[]{"Jan", "Feb", "Mar",
                                                                      "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                                                                  "Nov", "Dec"};
    
   private static final long HOUR_MILLIS = 1000 * 60 * 60; 
   private static final long DAY_MILLIS = HOUR_MILLIS*24; 
    
    public static final String getElapsedTimeInHours(final String fromDate) {
        if (fromDate == null || fromDate.trim().length() == 0) {
            throw new IllegalArgumentException("fromDate must not be null/empty.");
        }
        // 2010-10-31T16:59:50+00:00
        // reduce to the format "yyyy-MM-dd HH:mm:ss"
        final String date = fromDate.trim();
        // Takes fixed slices: characters 0-9 are the date and 11-18 the time, so the separator at
        // index 10 may be 'T' or a space. Any zone offset after index 19 is dropped. Input shorter
        // than 19 characters throws StringIndexOutOfBoundsException.
        final StringBuffer dateBuffer = new StringBuffer(10).append(date.substring(0, 10));
        dateBuffer.append(' ');
        dateBuffer.append(date.substring(11, 19));
        
        final String dateString = dateBuffer.toString();
        final String[] dateSplit = split(dateString, ' ');
        if (dateSplit.length != 2) {
            throw new IllegalArgumentException("Invalid format: " + dateString);
        }

        final String[] yyyyMMdd = split(dateSplit[0], '-');

        if (yyyyMMdd.length != 3) {
            throw new IllegalArgumentException("Invalid format: " + dateString);
        }

        final String[] HHmmss = split(dateSplit[1], ':');
        if (HHmmss.length != 3) {
            throw new IllegalArgumentException("Invalid format: " + dateString);
        }

        // The fields are set on a Calendar in the device's default time zone, so the offset in the
        // input plays no part.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(yyyyMMdd[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(yyyyMMdd[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yyyyMMdd[2]));

        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HHmmss[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(HHmmss[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(HHmmss[2]));
        calendar.set(Calendar.MILLISECOND, 0);

        final long from = calendar.getTime().getTime();
        final long now = System.currentTimeMillis();
        // Differences of 24 hours or more are shown as a date. Shorter ones become whole hours,
        // truncated: 90 minutes gives 1, so "1 hours ago". A future timestamp gives a negative
        // difference, so it also reads "less than 1 hour ago".
        if (now - from >= DAY_MILLIS) {
            return formatDate(from); 
        }
        
        long diff = (now - from) / HOUR_MILLIS;
        if(diff > 0){
            return diff + " hours ago";
        }else{
            return "less than 1 hour ago";
        }
    }
    
    public static final String formatDate(final long millis){
        
        Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(millis));
            
            final StringBuffer buffer = new StringBuffer();
            // Calendar.MONTH is zero-based, so it indexes the array directly. For 31 October 2010
            // the result is "Oct 31, 2010 " with a trailing space.
            buffer.append(MONTHS_ABBREVIATION[calendar.get(Calendar.MONTH)]);
            buffer.append(' ');
            buffer.append(calendar.get(Calendar.DATE));
            buffer.append(", ");
            buffer.append(calendar.get(Calendar.YEAR));
            buffer.append(' ');
            
            return buffer.toString();
    }
    
    
    
    public static void main(String[] args) {
        System.out.println(new Date());
        System.out.println(StringUtil.getElapsedTimeInHours("2010-10-31 16:59:50"));
    }


    /**
     * Empty tokens are kept and every token is trimmed: "a: :b" gives ["a", "", "b"]. A string
     * without the delimiter gives a one-element array.
     */
    public static final String[] split(final String str, final char delimitor) {
        if (str == null) {
            throw new IllegalArgumentException("Str must not be null.");
        }
        final Vector list = new Vector();
        
        int last = 0;
        int loc;
        while ((loc = str.indexOf(delimitor, last)) != -1) {
            list.addElement(str.substring(last, loc).trim());
            last = loc + 1;
        }
        list.addElement(str.substring(last, str.length()).trim());
        final String[] retVal = new String[list.size()];
        list.copyInto(retVal);
        return retVal;
    }
    
    public static long getTimeInMicroseconds(String timeStr) {
        try {
            
            String timeSlots[] = split(timeStr, ':');
            int minutes = Integer.parseInt(timeSlots[0]);
            int seconds = Integer.parseInt(timeSlots[1]);
            
            // For "3:25" the sum is 180 + 25 = 205 seconds, and the long literal makes it
            // 205000000. Malformed input returns 0 after the stack trace.
            return ((minutes*60) + seconds)*1000000l;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
        
        
    }
    


    public static String zeroPad(int num, int length) {
        StringBuffer str = new StringBuffer().append(num);

        // Prepends zeros until the text reaches length: zeroPad(7, 3) gives "007". Longer numbers
        // come back unchanged.
        while (length - str.length() > 0) {

            str.insert(0, '0');

        }

        return str.toString();

    }
    /**
     * Private constructor to prevent instantiation.
     */
    private StringUtil() {
    }
}
