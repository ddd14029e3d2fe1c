/*
 * Holds a tile's text and icon value, both fixed by the constructor and exposed only through
 * getters.
 */
package com.newland.wisdomhome.model;

/**
 * A sensor tile: its text and its icon.
 */
public class ShowDataBean {

    String text;
    int icon;

    public ShowDataBean(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
