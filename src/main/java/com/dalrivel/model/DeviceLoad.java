/*
 * Holds one device's load reading as text fields plus a millisecond timestamp, filled by one of
 * two constructors. The longer constructor delegates to the shorter one and then adds the pole
 * name and coordinates. Only ID, pole name and coordinates have setters, so the readings are fixed
 * once the object is built.
 */
package com.dalrivel.model;

import java.io.Serializable;

/**
 * One load record of a device (currents, voltages, battery, temperature, signal, switch state)
 * with its pole name and place. Values are kept as the text shown; datatime is in ms. Serializable
 * because it travels as the "device" extra.
 */
public class DeviceLoad implements Serializable {
    private String ID; //设备编号
    private String ploeName; //杆号名称
    private long datatime; //数据时间(ms)
    private String textIaVaule; //A相电流
    private String textIbVaule; //B相电流
    private String textIcVaule; //C相电流
    private String textUaVaule; //A相电压
    private String textUbVaule; //B相电压
    private String textUcVaule; //C相电压
    private String temperatureVaule; //温度
    private String batteryVoltageVaule; //电池电压
    private String signalQualityVaule; //信号强度
    private String textswitchStatus; //开关状态
    private String longitude; //经度
    private String latitude; //纬度
    /**
     * No constructor or setter in this class assigns datalogo, so objects built here keep 0.
     */
    private int datalogo; //数据来源标志

    /**
     * Leaves every field null or 0. Afterwards only ID, pole name and coordinates can be filled.
     */
    public DeviceLoad() {
    }

    /**
     * Parameter order matters: the currents come as Ia, Ib, Ic, then the voltages as Ua, Ub, Uc.
     * All of them are String, so swapped arguments still compile and are stored swapped.
     */
    public DeviceLoad(String ID, long datatime, String Ia, String Ib, String Ic, String Ua, String Ub, String Uc,
                      String temperature, String batteryVoltage, String signalStrength, String switchStatus) {
        this.ID = ID;
        this.datatime = datatime;
        this.textIaVaule = Ia;
        this.textIbVaule = Ib;
        this.textIcVaule = Ic;
        this.textUaVaule = Ua;
        this.textUbVaule = Ub;
        this.textUcVaule = Uc;
        this.temperatureVaule = temperature;
        this.batteryVoltageVaule = batteryVoltage;
        this.signalQualityVaule = signalStrength;
        this.textswitchStatus = switchStatus;
    }

    /**
     * Takes the shorter constructor's order with ploeName inserted second and longitude, latitude
     * appended. Coordinates passed in the wrong order are stored in the wrong order, since both
     * are String.
     */
    public DeviceLoad(String ID, String ploeName, long datatime, String Ia, String Ib, String Ic, String Ua, String Ub,
                      String Uc, String temperature, String batteryVoltage, String signalStrength, String switchStatus,
                      String longitude, String latitude) {
        // Delegating keeps the twelve shared assignments in one place. ploeName, longitude and
        // latitude stay null when the shorter constructor is used on its own.
        this(ID, datatime, Ia, Ib, Ic, Ua, Ub, Uc, temperature, batteryVoltage, signalStrength, switchStatus);
        this.ploeName = ploeName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPloeName() {
        return ploeName;
    }

    public void setPloeName(String ploeName) {
        this.ploeName = ploeName;
    }

    public long getDatatime() {
        return datatime;
    }

    public String getTextIaVaule() {
        return textIaVaule;
    }

    public String getTextIbVaule() {
        return textIbVaule;
    }

    public String getTextIcVaule() {
        return textIcVaule;
    }

    public String getTextUaVaule() {
        return textUaVaule;
    }

    public String getTextUbVaule() {
        return textUbVaule;
    }

    public String getTextUcVaule() {
        return textUcVaule;
    }

    public String getTemperatureVaule() {
        return temperatureVaule;
    }

    public String getBatteryVoltageVaule() {
        return batteryVoltageVaule;
    }

    public String getSignalQualityVaule() {
        return signalQualityVaule;
    }

    public String getTextswitchStatus() {
        return textswitchStatus;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getDatalogo() {
        return datalogo;
    }
}
