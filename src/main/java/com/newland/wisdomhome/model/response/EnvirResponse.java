/*
 * Two-level envelope: data has one entry per typeCode, each with its deviceValueList of readings
 * in the order they were sent.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * Readings of a room per sensor type; gatherTime is "yyyy-MM-dd HH:mm:ss".
 */
public class EnvirResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String typeCode;
        ArrayList<DataValue> deviceValueList;

        public String getTypeCode() {
            return typeCode;
        }

        public ArrayList<DataValue> getDeviceValueList() {
            return deviceValueList;
        }

        public static class DataValue {
            /**
             * Kept as a string; turning it into a number is left to the reader, and gatherTime is
             * not parsed here either.
             */
            String deviceVal;
            String gatherTime;

            public String getDeviceVal() {
                return deviceVal;
            }

            public String getGatherTime() {
                return gatherTime;
            }
        }
    }
}
