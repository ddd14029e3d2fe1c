/*
 * Does not extend BaseResponse, so it has no code or msg; only data.forecast is read, with each
 * day's type, high and low as strings.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * The weather service's answer; forecast[0] is today.
 */
public class TempResponse {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        ArrayList<Forecast> forecast;

        public ArrayList<Forecast> getForecast() {
            return forecast;
        }
    }

    /**
     * Nested in TempResponse rather than in DataBean, although only DataBean's forecast list uses
     * it.
     */
    public static class Forecast {
        String type;
        String high;
        String low;

        public String getType() {
            return type;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }
    }
}
