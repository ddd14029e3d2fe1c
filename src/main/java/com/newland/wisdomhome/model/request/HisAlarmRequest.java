/*
 * Write-only query body; nothing here reads the fields back. A string that is never set stays
 * null, not the empty string that means no filter, and pageNo and pageSize default to 0.
 */
package com.newland.wisdomhome.model.request;

/**
 * Query of the alarm history. An empty string means no filter; sortMode is "time", "type", "pos"
 * or "", sortModeValue "ASC" or "DESC".
 */
public class HisAlarmRequest {

    String beginTime;
    String endTime;
    int pageNo;
    int pageSize;
    String posName;
    String eventType;
    String sortMode;
    String sortModeValue;

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setSortMode(String sortMode) {
        this.sortMode = sortMode;
    }

    public void setSortModeValue(String sortModeValue) {
        this.sortModeValue = sortModeValue;
    }
}
