/*
 * Plain holder for one device's code, pole, latitude and longitude, product model and ratio value,
 * kept in LineModel's device list. It declares no serialVersionUID, so the runtime derives one
 * from the class shape. Any change to its fields or methods then breaks reading data serialized
 * before the change.
 */
package com.dalrivel.xhdlsm.setvalue.model;

import java.io.Serializable;

/**
 * One device on a line. Serializable like LineModel and SubstionModel, which hold it.
 */
public class DeviceModel implements Serializable {
    private String DevCode; //设备编码
    private String DevPole; //杆号
    private double Latitude; //纬度
    private double Longitude; //经度
    private String productModel; //产品型号
    private double ratioValue; //变比值

    public String getDevCode() {
        return DevCode;
    }

    public void setDevCode(String devCode) {
        // The field name differs from the parameter only in case, so this plain assignment targets
        // the field without needing this.
        DevCode = devCode;
    }

    public String getDevPole() {
        return DevPole;
    }

    public void setDevPole(String devPole) {
        DevPole = devPole;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public double getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(double ratioValue) {
        this.ratioValue = ratioValue;
    }

    public DeviceModel() {
    }

    public DeviceModel(String devCode, String devPole, double latitude, double longitude, String productModel, double ratioValue) {
        DevCode = devCode;
        DevPole = devPole;
        Latitude = latitude;
        Longitude = longitude;
        this.productModel = productModel;
        this.ratioValue = ratioValue;
    }

    @Override
    public String toString() {
        // Prints Longitude before Latitude, the reverse of the field order, which matters when
        // reading coordinates from logs.
        return "DeviceModel{" +
                "DevCode='" + DevCode + '\'' +
                ", DevPole='" + DevPole + '\'' +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", ratioValue=" + ratioValue +
                ", productModel='" + productModel + '\'' +
                '}';
    }
}
