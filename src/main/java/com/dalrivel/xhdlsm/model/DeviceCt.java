/*
 * Plain holder for one entry of the fixed-value device list: each field is read or written only
 * through its own accessor, with no checks or conversions. deviceCode, the two line names,
 * latitude and longitude have setters but no getters, so values stored there cannot be read back
 * through this class.
 */
package com.dalrivel.xhdlsm.model;

import com.dalrivel.xhdlsm.setvalue.model.DeviceFV;

import java.io.Serializable;

/**
 * A device of the fixed-value list: the device list fields with the CT ratio as text and the
 * device's fixed values. Serializable because it travels as the "devicefv" extra.
 */
public class DeviceCt implements Serializable {
    private String productModel; //设备地址 "ip:port"
    /**
     * Kept as text, unlike the int ratio in DeviceInfo, so any numeric use has to parse it.
     */
    private String ratioValue; //CT变比
    private String factoryNum; //出厂编号
    private String deviceCode; //设备编号
    private String poleName; //杆号名称
    private String mainLineName; //主线路
    private String branchLineName; //分支线路
    private String switchStatus; //开关状态
    /**
     * Boxed Double, so an unset coordinate stays null rather than 0.0.
     */
    private Double latitude; //纬度
    private Double longitude; //经度
    /**
     * Primitive long, so it reads as 0 until a timestamp is set.
     */
    private long deviceTimeStamp; //数据时间(ms)
    /**
     * The class implements Serializable, so serializing an instance also writes this object; a
     * non-null DeviceFV must itself be serializable, or Java throws NotSerializableException.
     */
    private DeviceFV deviceFV; //定值

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(String ratioValue) {
        this.ratioValue = ratioValue;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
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

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public long getDeviceTimeStamp() {
        return deviceTimeStamp;
    }

    public void setDeviceTimeStamp(long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    public DeviceFV getDeviceFV() {
        return deviceFV;
    }

    public void setDeviceFV(DeviceFV deviceFV) {
        this.deviceFV = deviceFV;
    }
}
