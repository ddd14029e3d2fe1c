/*
 * Three levels: data has one DataBean per sensor type, and each DataBean has its list of
 * SafeStrategyVo, one per room. A room's time window, status and dealWay have setters, so an entry
 * can be edited in place after loading. id and posName have no setters, and deviceTypeCode has a
 * setter only.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * The safety strategies, one DataBean a sensor type with a SafeStrategyVo a room.
 */
public class SafeStrategyResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String typeCode;
        String typeName;
        /**
         * May be null when the answer leaves it out.
         */
        ArrayList<SafeStrategyVo> list;

        public String getTypeCode() {
            return typeCode;
        }

        public String getTypeName() {
            return typeName;
        }

        public ArrayList<SafeStrategyVo> getList() {
            return list;
        }

        /**
         * One room's strategy. status is "1" when on; dealWay lists "1" (alarm) and the action
         * code; times are "HH:mm".
         */
        public static class SafeStrategyVo {
            String id;
            String posName;
            String startTime;
            String endTime;
            /**
             * A string, so compare it to "1" with equals rather than ==.
             */
            String status;
            String dealWay;
            /**
             * Nothing here copies the parent DataBean's typeCode into this field; it holds
             * whatever was last set or sent.
             */
            String deviceTypeCode;

            public String getPosName() {
                return posName;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getDealWay() {
                return dealWay;
            }

            public void setDealWay(String dealWay) {
                this.dealWay = dealWay;
            }

            public void setDeviceTypeCode(String deviceTypeCode) {
                this.deviceTypeCode = deviceTypeCode;
            }
        }
    }
}
