/*
 * Holds the reply of ApiContent.getMonthByCode: the BaseResponse fields plus a list of DataBean
 * rows, each a usage value with its date and type code, all kept as strings.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class MonthByCodeResponse extends BaseResponse {

    /**
     * Starts as an empty list, so getData never returns null unless setData is given null.
     */
    ArrayList<DataBean> data = new ArrayList<>();

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Fields default to the empty string instead of null; numbers and dates stay as text, so
         * any parsing is left to the caller.
         */
        String usage_val = "";
        String create_date = "";
        String type_code = "";

        public String getUsage_val() {
            return usage_val;
        }

        public void setUsage_val(String usage_val) {
            this.usage_val = usage_val;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getType_code() {
            return type_code;
        }

        public void setType_code(String type_code) {
            this.type_code = type_code;
        }
    }
}
