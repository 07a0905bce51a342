/*
 * Holds one fixed value to write, as a name key and its text value, set in the constructor and
 * read through two getters.
 */
package com.dalrivel.xhdlsm.setvalue.model;

/**
 * One fixed value to write, as a name key and its text value.
 */
public class DeviceFVValue {
    private String key; //定值名称
    private String value; //定值值

    public DeviceFVValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
