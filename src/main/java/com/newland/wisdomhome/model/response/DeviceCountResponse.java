/*
 * Holds the parsed reply of the device-count request made by ApiContent.getRooms: the BaseResponse
 * fields plus a list of DataBean rows, each read and written through plain getters and setters.
 */
package com.newland.wisdomhome.model.response;

import java.util.ArrayList;

public class DeviceCountResponse extends BaseResponse {

    /**
     * No initializer, so this stays null until setData or the converter fills it; callers should
     * check for null before iterating.
     */
    ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * One row of the list; the ints default to 0 and the Strings to null when left unset.
     */
    public static class DataBean {
        int noteId;
        String groupCode;
        String noteCode;
        String noteDesc;
        int num;

        public int getNoteId() {
            return noteId;
        }

        public void setNoteId(int noteId) {
            this.noteId = noteId;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public String getNoteCode() {
            return noteCode;
        }

        public void setNoteCode(String noteCode) {
            this.noteCode = noteCode;
        }

        public String getNoteDesc() {
            return noteDesc;
        }

        public void setNoteDesc(String noteDesc) {
            this.noteDesc = noteDesc;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
