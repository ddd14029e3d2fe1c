/*
 * Envelope with a list of entries, each made of noteCode, its description noteDesc, and a
 * selection flag.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class GroupsResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String noteCode;
        String noteDesc;
        /**
         * Starts false and has the only setter; noteCode and noteDesc are read-only.
         */
        boolean checked;

        public String getNoteCode() {
            return noteCode;
        }

        public String getNoteDesc() {
            return noteDesc;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
