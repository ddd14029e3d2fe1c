/*
 * Envelope listing scenes by sceneCode, each with a read-only status string.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

/**
 * Each scene's state; status is "1" when the scene is on.
 */
public class SceneStateResponse extends BaseResponse {

    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        String sceneCode;
        String status;

        public String getSceneCode() {
            return sceneCode;
        }

        public String getStatus() {
            return status;
        }
    }
}
