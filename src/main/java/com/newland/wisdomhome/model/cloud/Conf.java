/*
 * Read-only holder with no setters, so data and its four strings stay null unless the parsed
 * answer supplies them.
 */
package com.newland.wisdomhome.model.cloud;

/**
 * Answer of /smartHome/param/getConf: the message-queue host and the IoT cloud's address, token
 * and project.
 */
public class Conf {

    DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Static, so it can be created on its own without an enclosing Conf.
     */
    public static class DataBean {
        String rmqIp;
        String accessToken;
        String projectId;
        String nleUrl;

        public String getRmqIp() {
            return rmqIp;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getNleUrl() {
            return nleUrl;
        }
    }
}
