/*
 * Envelope with a scene's room strategies, each with its id, room, type name and a status that can
 * be changed in place.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * A scene's room strategies; status is "1" when the strategy takes part in the scene.
 */
public class SceneResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A string here, while DeviceListResponse uses an int id.
         */
        String id;
        String posName;
        String typeName;
        String status;

        public String getId() {
            return id;
        }

        public String getPosName() {
            return posName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only setter, so toggling a strategy's part in a scene changes nothing else in the
         * entry.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
