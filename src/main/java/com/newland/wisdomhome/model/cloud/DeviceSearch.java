/*
 * Models a single-device query reply. An outer envelope holds status, status code, message and
 * error text around a result object that describes one device. Under that result is a list of the
 * device's sensors with their latest values. Every member is a plain field with a matching getter
 * and setter. Nothing validates, converts or derives values, so each field keeps whatever was last
 * set, or the Java default if it was never set.
 */
package com.newland.wisdomhome.model.cloud;

import java.util.List;

public class DeviceSearch {

    /**
     * Error detail is kept as plain text, not as a structured object.
     */
    private String ErrorObj;

    /**
     * The field shares its name with its type; Java resolves ResultObj by context, so in type
     * positions it still names the inner class below.
     */
    private ResultObj ResultObj;
    public void setResultObj(ResultObj ResultObj) {
        this.ResultObj = ResultObj;
    }
    /**
     * Returns null until a result object has been set.
     */
    public ResultObj getResultObj() {
        return ResultObj;
    }

    /**
     * Stays 0 when never set, since int fields default to zero; the same holds for every int field
     * in this model.
     */
    private int Status;

    public void setStatus(int Status) {
        this.Status = Status;
    }
    public int getStatus() {
        return Status;
    }

    /**
     * Kept separately from Status; nothing here ties the two values together.
     */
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
     * Non-static inner class, so direct creation needs an enclosing DeviceSearch, as in outer.new
     * ResultObj(). GateWaySearch's static nested result class does not need one.
     */
    public class ResultObj {

        private String Coordinate;

        private int ProjectID;

        private String LastOnlineIP;

        /**
         * Boolean fields here default to false when never set.
         */
        private boolean IsOnline;

        /**
         * Null until set; getSensors then returns null rather than an empty list.
         */
        private List<Sensors> Sensors;

        private int DeviceID;

        private String Name;

        /**
         * Dates and times in this model are strings, with no parsing or format check.
         */
        private String LastOnlineTime;

        private boolean IsTrans;

        private String SecurityKey;

        private String Tag;

        private String CreateDate;

        private boolean IsShare;

        /**
         * Protocol is text at device level but an int on each sensor.
         */
        private String Protocol;
        /**
         * Stores the given list itself, so later changes the caller makes to it show through
         * getSensors.
         */
        public void setSensors(List<Sensors> Sensors) {
            this.Sensors = Sensors;
        }
        public List<Sensors> getSensors() {
            return Sensors;
        }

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
        /**
         * An inner class of an inner class, so direct creation needs a ResultObj instance, which
         * in turn needs a DeviceSearch.
         */
        public class Sensors {
            private String SensorType;

            private String Unit;

            /**
             * The reading is held as text, so any numeric use means parsing it; it is null if
             * never set.
             */
            private String Value;

            private String TypeAttrs;

            private String CreateDate;

            /**
             * Groups is an int while GroupID below is a string, and the two are stored
             * independently.
             */
            private int Groups;

            /**
             * Repeats the owning device's ID; nothing checks that it matches ResultObj's DeviceID.
             */
            private int DeviceID;

            private String Name;

            /**
             * TransType and DataType are raw ints with no mapping to named values here.
             */
            private int TransType;

            private int DataType;

            private String GroupID;

            private String RecordTime;

            private String ApiTag;

            private int Protocol;

            public void setUnit(String Unit) {
                this.Unit = Unit;
            }
            public String getUnit() {
                return Unit;
            }

            public void setApiTag(String ApiTag) {
                this.ApiTag = ApiTag;
            }
            public String getApiTag() {
                return ApiTag;
            }

            public void setGroups(int Groups) {
                this.Groups = Groups;
            }
            public int getGroups() {
                return Groups;
            }

            public void setProtocol(int Protocol) {
                this.Protocol = Protocol;
            }
            public int getProtocol() {
                return Protocol;
            }

            public void setName(String Name) {
                this.Name = Name;
            }
            public String getName() {
                return Name;
            }

            public void setCreateDate(String CreateDate) {
                this.CreateDate = CreateDate;
            }
            public String getCreateDate() {
                return CreateDate;
            }

            public void setTransType(int TransType) {
                this.TransType = TransType;
            }
            public int getTransType() {
                return TransType;
            }

            public void setDataType(int DataType) {
                this.DataType = DataType;
            }
            public int getDataType() {
                return DataType;
            }

            public void setTypeAttrs(String TypeAttrs) {
                this.TypeAttrs = TypeAttrs;
            }
            public String getTypeAttrs() {
                return TypeAttrs;
            }

            public void setDeviceID(int DeviceID) {
                this.DeviceID = DeviceID;
            }
            public int getDeviceID() {
                return DeviceID;
            }

            public void setSensorType(String SensorType) {
                this.SensorType = SensorType;
            }
            public String getSensorType() {
                return SensorType;
            }

            public void setGroupID(String GroupID) {
                this.GroupID = GroupID;
            }
            public String getGroupID() {
                return GroupID;
            }

            /**
             * Overwrites the stored reading with no conversion and no history.
             */
            public void setValue(String Value) {
                this.Value = Value;
            }
            public String getValue() {
                return Value;
            }

            public void setRecordTime(String RecordTime) {
                this.RecordTime = RecordTime;
            }
            public String getRecordTime() {
                return RecordTime;
            }

        }

    }
}
