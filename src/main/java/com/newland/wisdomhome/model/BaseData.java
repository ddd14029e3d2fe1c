/*
 * Keeps app-wide mutable state in public static fields shared across the process, with no
 * synchronization. HomeApplication.getMqIp fills projectID and nleUrl, and resetDate returns the
 * user-specific subset to empty values.
 */
package com.newland.wisdomhome.model;

import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.model.response.MonthConResponse;

import java.util.ArrayList;

public class BaseData {
    public static String access_token = "";
    /**
     * Holds the bearer scheme word with its trailing space.
     */
    public static String Authorization = "Bearer ";
    public static String avatar="";
    public static String textTemp="";
    public static String textCN="";
    public static String projectID="";
    public static String nleUrl="";
    public static String userPhone="";
    public static String serviceText="示例公司";
    public static ArrayList<HisAlarmResponse.DataBean.HisAlarm> lastdata = new ArrayList<>();
    public static ArrayList<String> alarmmessage =new ArrayList<>();
    public static MonthConResponse.DataBean elecBean=new MonthConResponse.DataBean();
    public static MonthConResponse.DataBean gasBean=new MonthConResponse.DataBean();
    public static MonthConResponse.DataBean waterBean=new MonthConResponse.DataBean();
    //测试数据
    public static ArrayList<String> getTestArray(){
        ArrayList<String>  strings=new ArrayList<>();
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        strings.add("zxczxczxc");
        return  strings;
    }
    //清除原来存储的值
    public static void resetDate(){
        userPhone="";
        textTemp="";
        textCN="";
        lastdata=new ArrayList<>();
        alarmmessage=new ArrayList<>();
        elecBean=new MonthConResponse.DataBean();
        gasBean=new MonthConResponse.DataBean();
        waterBean=new MonthConResponse.DataBean();
    }
}
