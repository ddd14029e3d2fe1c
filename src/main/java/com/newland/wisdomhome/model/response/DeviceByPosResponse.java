/*
 * Envelope with a room's list of slots; data stays null when the answer has none, so check it
 * before iterating.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * A room's device slots; deviceName is null for a slot with no device.
 */
public class DeviceByPosResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * Read-only slot whose status and info are kept as the strings sent.
     */
    public static class DataBean {
        String deviceName;
        String typeCode;
        String deviceStatus;
        String info;

        public String getDeviceName() {
            return deviceName;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public String getInfo() {
            return info;
        }
    }
}
