/*
 * Models a paged listing reply. It has the same envelope fields as DeviceSearch (status, status
 * code, message, error text) around a result that carries paging counters and one page of entries.
 * Each entry describes a device with the same attributes as DeviceSearch's result object, but
 * without a sensor list. Everything is stored as given, and the paging numbers are not checked
 * against each other or against the page's length.
 */
package com.newland.wisdomhome.model.cloud;

import java.util.ArrayList;

public class GateWaySearch {

    private String ErrorObj;

    /**
     * Field and type share the name ResultObj, and Java decides by context which one is meant.
     */
    private ResultObj ResultObj;
    public void setResultObj(ResultObj ResultObj) {
        this.ResultObj = ResultObj;
    }
    public ResultObj getResultObj() {
        return ResultObj;
    }

    /**
     * Status and StatusCode default to 0 when never set, and nothing links them.
     */
    private int Status;

    public void setStatus(int Status) {
        this.Status = Status;
    }
    public int getStatus() {
        return Status;
    }

    private int StatusCode;

    public void setStatusCode(int StatusCode) {
        this.StatusCode = StatusCode;
    }
    public int getStatusCode() {
        return StatusCode;
    }

    private String Msg;

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }
    public String getMsg() {
        return Msg;
    }

    public void setErrorObj(String ErrorObj) {
        this.ErrorObj = ErrorObj;
    }
    public String getErrorObj() {
        return ErrorObj;
    }

    /**
     * Static nested, so it can be created without a GateWaySearch instance, unlike DeviceSearch's
     * inner result class.
     */
    public static class ResultObj {

        /**
         * PageCount, PageSize, RecordCount and PageIndex are stored independently. For example,
         * RecordCount 25 with PageSize 10 implies 3 pages, but nothing here computes or enforces
         * that.
         */
        private int PageCount;

        private int PageSize;

        private int RecordCount;

        private int PageIndex;

        /**
         * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances;
         * the field is null until set.
         */
        private ArrayList<PageSet> PageSet;

        /**
         * Keeps the caller's list itself, not a copy, so later changes to it are visible through
         * getPageSet.
         */
        public void setPageSet(ArrayList<PageSet> PageSet) {
            this.PageSet = PageSet;
        }
        public ArrayList<PageSet> getPageSet() {
            return PageSet;
        }

        public void setPageCount(int PageCount) {
            this.PageCount = PageCount;
        }
        public int getPageCount() {
            return PageCount;
        }

        public void setPageIndex(int PageIndex) {
            this.PageIndex = PageIndex;
        }
        public int getPageIndex() {
            return PageIndex;
        }

        public void setPageSize(int PageSize) {
            this.PageSize = PageSize;
        }
        public int getPageSize() {
            return PageSize;
        }

        public void setRecordCount(int RecordCount) {
            this.RecordCount = RecordCount;
        }
        public int getRecordCount() {
            return RecordCount;
        }

        /**
         * Static nested entry type holding one device's attributes.
         */
        public static class PageSet {
            private String Coordinate;

            private int ProjectID;

            private String LastOnlineIP;

            /**
             * Boolean fields default to false when never set.
             */
            private boolean IsOnline;

            /**
             * DeviceID is 0 when never set.
             */
            private int DeviceID;

            private String Name;

            private String LastOnlineTime;

            private boolean IsTrans;

            private String SecurityKey;

            private String Tag;

            /**
             * Dates and times are kept as unparsed strings.
             */
            private String CreateDate;

            private boolean IsShare;

            /**
             * Protocol is text here, like the device-level field in DeviceSearch.
             */
            private String Protocol;
            public void setDeviceID(int DeviceID) {
                this.DeviceID = DeviceID;
            }
            public int getDeviceID() {
                return DeviceID;
            }

            public void setName(String Name) {
                this.Name = Name;
            }
            public String getName() {
                return Name;
            }

            public void setTag(String Tag) {
                this.Tag = Tag;
            }
            public String getTag() {
                return Tag;
            }

            public void setSecurityKey(String SecurityKey) {
                this.SecurityKey = SecurityKey;
            }
            public String getSecurityKey() {
                return SecurityKey;
            }

            public void setProjectID(int ProjectID) {
                this.ProjectID = ProjectID;
            }
            public int getProjectID() {
                return ProjectID;
            }

            public void setProtocol(String Protocol) {
                this.Protocol = Protocol;
            }
            public String getProtocol() {
                return Protocol;
            }

            public void setIsOnline(boolean IsOnline) {
                this.IsOnline = IsOnline;
            }
            public boolean getIsOnline() {
                return IsOnline;
            }

            public void setLastOnlineIP(String LastOnlineIP) {
                this.LastOnlineIP = LastOnlineIP;
            }
            public String getLastOnlineIP() {
                return LastOnlineIP;
            }

            public void setLastOnlineTime(String LastOnlineTime) {
                this.LastOnlineTime = LastOnlineTime;
            }
            public String getLastOnlineTime() {
                return LastOnlineTime;
            }

            public void setCoordinate(String Coordinate) {
                this.Coordinate = Coordinate;
            }
            public String getCoordinate() {
                return Coordinate;
            }

            public void setCreateDate(String CreateDate) {
                this.CreateDate = CreateDate;
            }
            public String getCreateDate() {
                return CreateDate;
            }

            public void setIsShare(boolean IsShare) {
                this.IsShare = IsShare;
            }
            public boolean getIsShare() {
                return IsShare;
            }

            public void setIsTrans(boolean IsTrans) {
                this.IsTrans = IsTrans;
            }
            public boolean getIsTrans() {
                return IsTrans;
            }

        }
    }
}
