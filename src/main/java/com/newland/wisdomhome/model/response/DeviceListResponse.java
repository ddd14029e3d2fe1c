/*
 * Envelope with a room's bound devices; only the checked flag can be changed after loading.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * A room's bound devices; checked is the list's own selection mark.
 */
public class DeviceListResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int, so a missing id reads as 0.
         */
        int id;
        String pos;
        String deviceName;
        /**
         * Starts false and is the only field with a setter, so a list toggles this flag and leaves
         * the device data untouched.
         */
        boolean checked;

        public int getId() {
            return id;
        }

        public String getPos() {
            return pos;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
