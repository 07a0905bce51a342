/*
 * Holds one SOE row as six mutable text fields filled through setters. All of them are null until
 * set, and none is checked or converted here.
 */
package com.dalrivel.model;

/**
 * One SOE record of the SOE list. faultTime is the epoch time as text; the list sorts on it.
 */
public class SoeInfo {
    private String devChnName; //设备通道名称
    private String faultPhase; //故障相
    private String faultTime; //发生时间
    /**
     * Only the device code is held as text; nothing here checks it against a device.
     */
    private String deviceCode; //设备编号
    private String signal; //信号
    private String type; //类型

    public String getDevChnName() {
        return devChnName;
    }

    public void setDevChnName(String devChnName) {
        this.devChnName = devChnName;
    }

    public String getFaultPhase() {
        return faultPhase;
    }

    public void setFaultPhase(String faultPhase) {
        this.faultPhase = faultPhase;
    }

    public String getFaultTime() {
        return faultTime;
    }

    public void setFaultTime(String faultTime) {
        this.faultTime = faultTime;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
