/*
 * Its data list uses MonthByCodeResponse.DataBean as the element type, so both answers parse into
 * the same entries.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * The year's usage, one entry a month, shaped like the month's.
 */
public class YearConResponse extends BaseResponse {

    ArrayList<MonthByCodeResponse.DataBean> data;

    public ArrayList<MonthByCodeResponse.DataBean> getData() {
        return data;
    }
}
