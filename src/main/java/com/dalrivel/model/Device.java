/*
 * Holds one device's data as plain fields with getters and setters. The four-argument constructor
 * fills the fields the fault detail needs, and the empty one leaves everything for the setters.
 */
package com.dalrivel.model;

import java.util.List;

/**
 * A device as the metering screens and the fault detail use it: ids, name, switch state, place,
 * type, and for the fault detail a description with its threshold list.
 */
public class Device {
    private String deviceID; //设备编号
    private String deviceName; //设备名称
    private String devDesc; //设备描述
    /**
     * devDesc and devThresholdList have no setters, so only the four-argument constructor fills
     * them; after the empty constructor they stay null. The list is kept as the reference passed
     * in.
     */
    private List<DeviceAttribute> devThresholdList; //阈值列表
    private long dateTime; //数据时间(ms)
    private String lineInfo; //线路信息
    private String deviceState; //开关状态 "分"/"合"
    private double longitudes; //经度
    private double latitudes; //纬度
    private int devType; //设备类型,4为联络开关

    /**
     * Used where fields arrive one by one through the setters. dateTime, devType and both
     * coordinates read 0 until set, and a 0.0 coordinate cannot be told apart from an unset one.
     */
    public Device() {
    }

    public Device(String deviceID, String deviceName, String devDesc, List<DeviceAttribute> devThresholdList) {
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.devDesc = devDesc;
        this.devThresholdList = devThresholdList;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevDesc() {
        return devDesc;
    }

    public List<DeviceAttribute> getDevThresholdList() {
        return devThresholdList;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(String lineInfo) {
        this.lineInfo = lineInfo;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public double getLongitudes() {
        return longitudes;
    }

    public void setLongitudes(double longitudes) {
        this.longitudes = longitudes;
    }

    public double getLatitudes() {
        return latitudes;
    }

    public void setLatitudes(double latitudes) {
        this.latitudes = latitudes;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
