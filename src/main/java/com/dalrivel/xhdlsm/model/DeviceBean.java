/*
 * Plain data holder with one private field and a getter and setter pair per value. Nothing is
 * checked or converted, so each text field keeps whatever the parser stored, including null.
 */
package com.dalrivel.xhdlsm.model;

/**
 * One load reading of a device as the load pages parse it: the time in ms and the values as text.
 */
public class DeviceBean {
    /**
     * A long, not text, unlike the other fields; it is 0 until setTimeStamp is called.
     */
    private long timeStamp; //数据时间(ms)
    /**
     * Readings are kept as text, so a caller that needs numbers must parse them; any unset field
     * is null.
     */
    private String currentA; //A相电流
    private String currentB; //B相电流
    private String currentC; //C相电流
    private String voltageA; //A相电压
    private String voltageB; //B相电压
    private String voltageC; //C相电压
    private String batteryVoltage; //电池电压
    private String signalStrength; //信号强度
    /**
     * Kept as text like the readings; its values are not checked here.
     */
    private String switchStatus; //开关状态
    private String temperature; //温度

    /**
     * Returns 0 if the parser never set a time, so formatting it gives the epoch start.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCurrentA() {
        return currentA;
    }

    public void setCurrentA(String currentA) {
        this.currentA = currentA;
    }

    public String getCurrentB() {
        return currentB;
    }

    public void setCurrentB(String currentB) {
        this.currentB = currentB;
    }

    public String getCurrentC() {
        return currentC;
    }

    public void setCurrentC(String currentC) {
        this.currentC = currentC;
    }

    public String getVoltageA() {
        return voltageA;
    }

    public void setVoltageA(String voltageA) {
        this.voltageA = voltageA;
    }

    public String getVoltageB() {
        return voltageB;
    }

    public void setVoltageB(String voltageB) {
        this.voltageB = voltageB;
    }

    public String getVoltageC() {
        return voltageC;
    }

    public void setVoltageC(String voltageC) {
        this.voltageC = voltageC;
    }

    public String getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
