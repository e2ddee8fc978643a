/*
 * Compares day-precision date strings and turns a timestamp into a relative label such as a count
 * of days or hours ago. The labels are built from string resources.
 */
package com.drasania.utils;

import android.content.Context;

import com.drasania.psicore.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * Returns true when beginTime is on or before endTime, both in yyyy-MM-dd form and compared at
     * day precision. Text that does not parse, or a null argument, makes it return false instead
     * of throwing.
     */
    public static boolean compareData(String beginTime,String endTime){
        boolean ok=true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date begindate = dateFormat.parse(beginTime), enddate = dateFormat.parse(endTime);
            if (begindate.before(enddate) || begindate.equals(enddate))
                ok = true;
            else
                ok = false;
        }catch(Exception e){
            ok=false;
        }
        return ok;
    }

    /**
     * Text that OFUtils cannot parse into a date is returned unchanged as the label.
     */
    public static String getFriendlyTime(Context _context,String sdate){
        Date time = OFUtils.getDateTimeFromString(sdate);
        if(time==null)
            return  sdate;
        return  getFriendlyTime(_context,time);
    }

    /**
     * Chooses the first bucket whose threshold the elapsed time strictly exceeds, checking from 60
     * days down to one minute. Anything older than 60 days falls back to a formatted date. The
     * 30-, 21-, 14- and 7-day buckets use fixed labels, and the shorter buckets put a floored
     * count before a unit label. A date in the future gives a negative span, which reaches the
     * seconds branch.
     */
    public static String getFriendlyTime(Context _context,Date sdate){
        // time format
        String friendlyTime="yyyy-MM-dd";
        long span;
        Date curTime=Calendar.getInstance().getTime();
        span=curTime.getTime()- sdate.getTime();
        if(span>5184000000L){
            //5184000000L --> 60 days
            friendlyTime=  OFUtils.getFormatDateTime(sdate);
        }else{
            if(span>2592000000L){
                //2592000000L --> 30 days
                friendlyTime=_context.getString(R.string.time_friendly_onemonthago);
            }else{
                if(span>1814400000L){
                    //1814400000L --> 21 days
                    friendlyTime=_context.getString(R.string.time_friendly_threeweekago);
                }else{
                    if(span>1209600000L){
                        //1209600000L --> 14 days
                        friendlyTime=_context.getString(R.string.time_friendly_twoweekago);
                    }else{
                        if(span>604800000L){
                            //604800000L --> 7 days
                            friendlyTime=_context.getString(R.string.time_friendly_oneweekago);
                        }else{
                            if(span>86400000){
                                //86400000 --> 1 day
                                friendlyTime=(int)Math.floor(span/86400000f)+_context.getString(R.string.time_friendly_dayago);
                            }else{
                                if(span>3600000){
                                    //3600000 --> 1 hour
                                    friendlyTime=(int)Math.floor(span/3600000f)+_context.getString(R.string.time_friendly_hourago);
                                }else{
                                    if(span>60000){
                                        //60000 --> 1 minute
                                        friendlyTime=(int)Math.floor(span/60000)+_context.getString(R.string.time_friendly_minuteago);
                                    }else{
                                        //under 1 minute
                                        friendlyTime=(int)Math.floor(span/1000)+_context.getString(R.string.time_friendly_secondago);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return friendlyTime;

    }
}
