/*
 * Envelope with one usage entry per typeCode; useVal is kept as a read-only string.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class MonthConResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String typeCode;
        String useVal;

        public String getTypeCode() {
            return typeCode;
        }

        public String getUseVal() {
            return useVal;
        }
    }
}
