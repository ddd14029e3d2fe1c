/*
 * Envelope with a room's current values: one entry per device with its type code, name and value,
 * all read-only strings as sent.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class TempByPosResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String typeCode;
        String deviceName;
        String deviceVal;

        public String getTypeCode() {
            return typeCode;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceVal() {
            return deviceVal;
        }
    }
}
