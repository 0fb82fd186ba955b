/*
 * Formats and parses W3C date-time text (the layout in the class Javadoc) as a
 * java.text.DateFormat. format writes the calendar's fields, then "Z" or a ±hh:mm offset taken
 * from the zone and DST offsets. parse splits at "T", reads the date, then the zone suffix, then
 * the time fields, and builds the Date from a GregorianCalendar set to that offset. parse replaces
 * the calendar field, so a later format on the same instance uses the last parsed offset.
 */
package com.zalsavel.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * W3C Date and Time Format
 *  date-year-i4 "-" date-month-i2 "-" date-day-i2
 *  "T"
 *  time-hour-i2 ":" time-minute-i2 [ ":" time-second-i2 ["." time-secfrac]]
 *  ("Z" | ("+" | "-") timezone-hours-i2 ":" timezone-minutes-i2)
 */
public class W3CDTFDateFormat extends DateFormat {

    private static final long serialVersionUID = -5610987477216607833L;
    
    /**
     * When true, format appends ".SSS" milliseconds after the seconds.
     */
    boolean showMilli;

    public W3CDTFDateFormat() {
        this.calendar = Calendar.getInstance();        
        this.showMilli = false;
    }

    public W3CDTFDateFormat(boolean showMilli) {
        this.calendar = Calendar.getInstance();        
        this.showMilli = showMilli;
    }

    public String formatDate(Date date) {
        StringBuffer buffer = new StringBuffer();
        // This format never reads the field position, so null is passed.
        return this.format(date, buffer, null).toString();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition field) {
        
        calendar.setTime(date);
        
        // 出力するバッファを設定
        buffer.append(String.format("%04d-%02d-%02dT%02d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
                ));

        if (showMilli) {
            buffer.append(String.format(".%03d",    calendar.get(Calendar.MILLISECOND)));
        }
            
        // 時差(分)
        int n = (    calendar.get(Calendar.ZONE_OFFSET) + 
                calendar.get(Calendar.DST_OFFSET)) / (1 * 60 * 1000);
        if (n == 0) {
            buffer.append("Z");
        } else {
            buffer.append(String.format("%+03d:%02d",n/60,Math.abs(n%60)));
        }
         
      
        return buffer;
    }

    @Override
    public Date parse(String string, ParsePosition position) {
        int t = string.indexOf("T");
        if (t == -1) {
            // With no "T", the error index is set and null is returned, which makes
            // DateFormat.parse(String) throw ParseException.
            position.setErrorIndex(position.getIndex());
            return null;
        }
        String datestr = string.substring(0, t);
        String timestr = string.substring(t+1);
        
        String[] darray = TextUtils.split(datestr, "-");
        if (darray.length != 3) {
            position.setErrorIndex(t);
            return null;
        }
        try {
        int y = Integer.parseInt(darray[0]);
        int m = Integer.parseInt(darray[1]);
        int d = Integer.parseInt(darray[2]);

        
        // timestrを分解します。
        String str;
        // Starts at 1: it is added to skip the sign character, and it later multiplies the offset,
        // so the "-" branch sets it to -1 to negate it.
        int index = 1;
        
        int index0 = timestr.indexOf("Z");
        int index1 = timestr.indexOf("+");
        // timestr holds only the text after "T", so a "-" here can only be the offset sign.
        int index2 = timestr.indexOf("-");

        int h = 0;
        int minute = 0;

        // 最後がZだった場合
        if (timestr.charAt(timestr.length() - 1) == 'Z') {
            h = 0;
            minute = 0;
            str = timestr.substring(0,index0);
        } else if (index1 != -1) {
            // "10:20:30+09:00" gives sign "09:00", h 9, minute 0 and str "10:20:30".
            String sign = timestr.substring(index1+index);
            int index3 = sign.indexOf(":");
            h = Integer.parseInt(sign.substring(0,index3));
            minute = Integer.parseInt(sign.substring(index3+index));
            str = timestr.substring(0,index1);
            index = 1;
        } else  if (index2 != -1) {
            String sign = timestr.substring(index2+index);
            int index3 = sign.indexOf(":");
            h = Integer.parseInt(sign.substring(0,index3));
            minute = Integer.parseInt(sign.substring(index3+index));
            str = timestr.substring(0,index2);
            index = -1;
        } else {
            // 時差が見付からない場合
            return null;
        }
        
        String[] tarray = TextUtils.split(str, ":");
        if (tarray.length < 2) {
            position.setErrorIndex(t+1);
            return null;
        }
        int hh = Integer.parseInt(tarray[0]);
        int mm = Integer.parseInt(tarray[1]);
        int ss = 0;
        int sss = 0;
        
        // 秒が指定された場合
        if (tarray.length >= 3) {
            String ssStr = tarray[2];
            int idx = ssStr.indexOf(".");
            if (idx != -1) {
                ss = Integer.parseInt(ssStr.substring(0, idx));
                // Digits after the dot are a fraction of a second, kept to milliseconds: ".5" gives 500.
                sss = Integer.parseInt((ssStr.substring(idx+1) + "000").substring(0, 3));
            } else {
                ss = Integer.parseInt(ssStr);
            }
        }
        // Milliseconds of offset: +09:00 gives 32400000, and -05:00 gives -18000000 through index
        // -1.
        int min = (h * 60*60+minute*60) * index * 1000;
        
        // A UTC zone with its raw offset replaced, so the fields set below are read at the parsed
        // offset.
        TimeZone timezone = TimeZone.getTimeZone("UTC");
        timezone.setRawOffset(min);
        calendar = new GregorianCalendar(timezone);
        // Clearing zeroes every field not set below instead of leaving the current time in them.
        calendar.clear();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m-1);
        calendar.set(Calendar.DATE, d);
        calendar.set(Calendar.HOUR_OF_DAY, hh);
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.SECOND, ss);
        calendar.set(Calendar.MILLISECOND,sss);
            
        // A successful parse consumes the whole string.
        position.setIndex(string.length());
    
        return calendar.getTime();
        } catch (NumberFormatException e) {
            // Any non-numeric date or time part ends here with null.
            position.setErrorIndex(position.getIndex());
            return null;
        }
    }

}
