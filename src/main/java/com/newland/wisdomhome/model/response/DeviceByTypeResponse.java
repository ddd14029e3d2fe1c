/*
 * Envelope with a list of device types, each made of a group code, a type code and a type name.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class DeviceByTypeResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * Unlike most entries here, all three fields have setters, so entries can be built or edited
     * by hand as well as read from an answer.
     */
    public static class DataBean {
        String groupCode;
        String typeCode;
        String typeName;

        public String getGroupCode() {
            return groupCode;
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }
}
