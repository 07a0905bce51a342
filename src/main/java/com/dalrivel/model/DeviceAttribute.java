/*
 * Holds one threshold as three text values. The constructor sets them once, and the class has no
 * setters, so they never change afterwards.
 */
package com.dalrivel.model;

/**
 * One threshold of a device: its id, name and value, all as text.
 */
public class DeviceAttribute {
    private String ID; //序号
    private String textName; //名称
    private String textValue; //值

    public DeviceAttribute(String ID, String textName, String textValue) {
        this.ID = ID;
        this.textName = textName;
        this.textValue = textValue;
    }

    public String getID() {
        return ID;
    }

    public String getTextName() {
        return textName;
    }

    public String getTextValue() {
        return textValue;
    }
}
