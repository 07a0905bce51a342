/*
 * Pairs a set-value point number with its double value. The point number is held as a byte, so it
 * is limited to -128 through 127. The only constructor needs both values, so an instance cannot be
 * created empty.
 */
package com.dalrivel.xhdlsm.setvalue.model;

public class DeviceFixedValue {
    private byte fvPointnumber; //定值点
    private double fixdeValue; //定值值

    public byte getFvPointnumber() {
        return fvPointnumber;
    }

    public void setFvPointnumber(byte fvPointnumber) {
        this.fvPointnumber = fvPointnumber;
    }

    public double getFixdeValue() {
        return fixdeValue;
    }

    public void setFixdeValue(double fixdeValue) {
        this.fixdeValue = fixdeValue;
    }

    public DeviceFixedValue(byte fvPointnumber, double fixdeValue) {
        this.fvPointnumber = fvPointnumber;
        this.fixdeValue = fixdeValue;
    }
}
