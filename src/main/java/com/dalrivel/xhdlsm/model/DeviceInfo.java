/*
 * Plain holder for one device entry, with one getter and setter per field and no validation.
 * DeviceMainActivity reads it when started with "which"=1: it takes the code, factory number, pole
 * name, CT ratio, switch text and "ip:port" address from here. branchLineName has a setter only.
 */
package com.dalrivel.xhdlsm.model;

import java.io.Serializable;

/**
 * A device of a line as the device list reply gives it. Serializable because it travels as the
 * "device" and "deviceinfo" extras.
 */
public class DeviceInfo implements Serializable {
    private String deviceCode; //设备编号
    private String poleName; //杆号名称
    private String mainLineName; //主线路
    private String branchLineName; //分支线路
    /**
     * DeviceMainActivity maps only the exact text "分" to 分闸状态 and "合" to 合闸状态; any other value
     * leaves its default switch text.
     */
    private String switchStatus; //开关状态
    /**
     * Primitive double, so an unset coordinate reads as 0.0, not null.
     */
    private double latitude; //纬度
    private double longitude; //经度
    private long deviceTimeStamp; //数据时间(ms)
    private String factoryNum; //出厂编号
    /**
     * DeviceMainActivity uses it only when it is above 0; 0 or a negative value keeps that
     * screen's default factor of 40.
     */
    private int ratioValue; //CT变比
    private int deviceType; //设备类型
    /**
     * DeviceMainActivity splits this at ':' into host and port, and falls back to
     * DeviceUtil.deviceMap when it is empty.
     */
    private String productModel; //设备地址 "ip:port"

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPoleName() {
        return poleName;
    }

    public void setPoleName(String poleName) {
        this.poleName = poleName;
    }

    public String getMainLineName() {
        return mainLineName;
    }

    public void setMainLineName(String mainLineName) {
        this.mainLineName = mainLineName;
    }

    public void setBranchLineName(String branchLineName) {
        this.branchLineName = branchLineName;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDeviceTimeStamp() {
        return deviceTimeStamp;
    }

    public void setDeviceTimeStamp(long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
    }

    public int getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(int ratioValue) {
        this.ratioValue = ratioValue;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }
}
