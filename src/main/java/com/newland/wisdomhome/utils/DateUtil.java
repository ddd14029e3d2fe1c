/*
 * Formats the current device-time date, or one shifted back by whole days or a year, as text or as
 * a number, and picks a greeting by hour. Each method reads the clock and builds its own
 * SimpleDateFormat in the default time zone, sharing no state, so calls are independent and their
 * order doesn't matter. The integer forms come from parsing the formatted digits.
 */
package com.newland.wisdomhome.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Subtracting days through Calendar rolls across month and year ends: with today on day 1 and
     * time 1, the result is the last day of the previous month. A negative time moves forward
     * instead.
     */
    public static String getLast(int time) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -time) ;
        String endDate = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        LogUtil.e("cxy",endDate);
        return endDate;
    }
    public static int getLastyyyy(int time) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -time) ;
        String endDate = new SimpleDateFormat("yyyy").format(now.getTime());
        LogUtil.e("cxy",endDate);
        return Integer.parseInt(endDate);
    }
    public static int getLastMM(int time) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -time) ;
        // Parsing drops the leading zero, so a March date gives 3 rather than "03"; getLastdd
        // behaves the same way for the day.
        String endDate = new SimpleDateFormat("MM").format(now.getTime());
        LogUtil.e("cxy",endDate);
        return Integer.parseInt(endDate);
    }
    public static int getLastdd(int time) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -time) ;
        String endDate = new SimpleDateFormat("dd").format(now.getTime());
        LogUtil.e("cxy",endDate);
        return Integer.parseInt(endDate);
    }
    public static int getLastInt(int time) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -time) ;
        // Packing year, month and day as yyyyMMdd digits gives an int whose numeric order matches
        // date order, so it can be compared directly with getDayInt and getLastYearInt.
        String endDate = new SimpleDateFormat("yyyyMMdd").format(now.getTime());
        LogUtil.e("cxy",endDate);
        return Integer.parseInt(endDate);
    }

    /**
     * Unlike the getLast methods, these read the clock through System.currentTimeMillis with no
     * Calendar and no day offset.
     */
    public static int getyyyy() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return  Integer.parseInt(date);
    }
    public static int getMM() {
        SimpleDateFormat format = new SimpleDateFormat("MM");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return  Integer.parseInt(date);
    }
    public static int getdd() {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return  Integer.parseInt(date);
    }

    public static String getDay(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return date;
    }

    public static int getDayInt(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return Integer.parseInt(date);
    }

    /**
     * Today one year back. Calendar keeps the date real: the 29th of February gives the 28th.
     */
    public static String getLastYear(){
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
    }

    public static int getLastYearInt(){
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, -1);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(now.getTime()));
    }


    public static String getNowTime(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        return date;
    }

    public static String getTimeCN(){
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String date = format.format(new Date(System.currentTimeMillis()));//当前时间
        // HH gives the hour from 0 to 23, and each range is inclusive below and exclusive above:
        // 13 falls in the 11 to 13 range and 17 in 14 to 17.
        int time = Integer.parseInt(date);
        if(time>=6&&time<11)
            return "上午好！";
        else if(time>=11&&time<14)
            return "中午好！";
        else if(time>=14&&time<18)
            return "下午好！";
        else if(time>=18&&time<=24)
            return "晚上好！";
        else if(time>=0&&time<6)
            return "夜深了！";
        return "";
    }

    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate(long s,boolean br){
        // s is in milliseconds since the epoch, as Date(long) expects. With br true the year is
        // kept and a newline splits the date from the time; otherwise the year is dropped and
        // everything stays on one line.
        String res;
        Date date = new Date(s);
        if(br){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
            res = simpleDateFormat.format(date);
        }else{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            res = simpleDateFormat.format(date);
        }

        return res;
    }

}
