/*
 * Envelope with lamps, each with its id, name, status string, and a checked flag that starts
 * false.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class LampListResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        int id;
        String deviceName;
        String deviceStatus;
        boolean checked;

        public int getId() {
            return id;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * The only setter, so selecting a lamp never changes its server data.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
