/*
 * Nested envelope: data holds the page, and the page holds its alarms and the next-page flag. A
 * caller pages by asking again with a higher pageNo in HisAlarmRequest while getHasNextPage is
 * true.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * One page of the alarm history; hasNextPage is false on the last page.
 */
public class HisAlarmResponse extends BaseResponse {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts as an empty list, so a DataBean built by its constructor never returns null from
         * getList.
         */
        ArrayList<HisAlarm> list = new ArrayList<>();
        /**
         * Defaults to false, so a missing flag reads as the last page and stops paging.
         */
        boolean hasNextPage;

        public ArrayList<HisAlarm> getList() {
            return list;
        }

        public boolean getHasNextPage() {
            return hasNextPage;
        }

        public static class HisAlarm {
            String errorInfo;
            /**
             * A number rather than a formatted string like the other times in this model.
             */
            long errorTime;
            String eventType;
            String posName;

            public String getErrorInfo() {
                return errorInfo;
            }

            /**
             * Only errorInfo and errorTime have setters, so only these two can be rewritten after
             * loading.
             */
            public void setErrorInfo(String errorInfo) {
                this.errorInfo = errorInfo;
            }

            public long getErrorTime() {
                return errorTime;
            }

            public void setErrorTime(long errorTime) {
                this.errorTime = errorTime;
            }

            public String getEventType() {
                return eventType;
            }

            public String getPosName() {
                return posName;
            }
        }
    }
}
