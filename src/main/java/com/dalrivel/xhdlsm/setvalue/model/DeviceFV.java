/*
 * Serializable record of one device's protection set values. It holds three stages that each pair
 * a threshold with a delay, one zero-sequence threshold, primary and secondary PT ratios, and the
 * device, line and pole the device belongs to. Callers either build it empty and fill it through
 * setters, or use one of three constructors that each fill a different subset. Any field a
 * constructor skips keeps the Java default of 0 or null. No method validates or converts a value,
 * so ranges and units are whatever the caller stores.
 */
package com.dalrivel.xhdlsm.setvalue.model;

import java.io.Serializable;

public class DeviceFV implements Serializable {
    /**
     * Fixed so serialized instances stay readable after recompiling; changing it makes the runtime
     * reject streams written with the old value.
     */
    private static final long serialVersionUID = -3976543861295566234L;

    private long deviceId;                    //设备id
    private String factoryNum;                //出厂编号
    /**
     * The stage fields are plain ints with no unit or range check; a stage that was never set
     * reads as 0, the same as an explicit 0.
     */
    private int iConstValue;                  //正序一段门槛值
    private int iDelay;                       //正序一段时间-
    private int iiConstValue;                 //正序二段门槛值-
    private int iiDelay;                      // 正序二段时间-
    private int iiiConstValue;                //正序三段门槛值-
    private int iiiDelay;                     //正序三段时间-
    /**
     * Only the zero-sequence stage has a threshold without a matching delay field.
     */
    private int zeroConstValue;               //零序一段门槛值-
    private long lineId;                      //线路ID
    private String lineName;                  //线路名称
    /**
     * Upper-case field names give accessors named getPCTPrimary and setPCTPrimary, unlike the
     * lower-case i-prefixed stage accessors.
     */
    private int PCTPrimary;                   //一次PT变比
    private int PCTSecondary;                 //二次PT变比
    private String poleId;                    //杆号

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
    }

    public int getiConstValue() {
        return iConstValue;
    }

    public void setiConstValue(int iConstValue) {
        this.iConstValue = iConstValue;
    }

    public int getiDelay() {
        return iDelay;
    }

    public void setiDelay(int iDelay) {
        this.iDelay = iDelay;
    }

    public int getiiConstValue() {
        return iiConstValue;
    }

    /**
     * Spelled with a capital I, unlike setiConstValue and setiiiConstValue, so callers must use
     * this exact name.
     */
    public void setIiConstValue(int iiConstValue) {
        this.iiConstValue = iiConstValue;
    }

    public int getiiDelay() {
        return iiDelay;
    }

    public void setiiDelay(int iiDelay) {
        this.iiDelay = iiDelay;
    }

    public int getiiiConstValue() {
        return iiiConstValue;
    }

    public void setiiiConstValue(int iiiConstValue) {
        this.iiiConstValue = iiiConstValue;
    }

    public int getiiiDelay() {
        return iiiDelay;
    }

    public void setiiiDelay(int iiiDelay) {
        this.iiiDelay = iiiDelay;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getPCTPrimary() {
        return PCTPrimary;
    }

    public void setPCTPrimary(int PCTPrimary) {
        this.PCTPrimary = PCTPrimary;
    }

    public int getPCTSecondary() {
        return PCTSecondary;
    }

    public void setPCTSecondary(int PCTSecondary) {
        this.PCTSecondary = PCTSecondary;
    }

    public String getPoleId() {
        return poleId;
    }

    public void setPoleId(String poleId) {
        this.poleId = poleId;
    }

    public int getZeroConstValue() {
        return zeroConstValue;
    }

    public void setZeroConstValue(int zeroConstValue) {
        this.zeroConstValue = zeroConstValue;
    }

    /**
     * Leaves every field at 0 or null; the setters are the only way to fill it afterwards.
     */
    public DeviceFV() {
    }

    /**
     * Fills factory number, stage settings and PT ratios, with zeroConstValue as the last
     * argument; deviceId and lineId stay 0, and lineName and poleId stay null.
     */
    public DeviceFV(String factoryNum, int iConstValue, int iDelay, int iiConstValue, int iiDelay,
                    int iiiConstValue, int iiiDelay, int PCTPrimary, int PCTSecondary, int zeroConstValue) {
        this.factoryNum = factoryNum;
        this.iConstValue = iConstValue;
        this.iDelay = iDelay;
        this.iiConstValue = iiConstValue;
        this.iiDelay = iiDelay;
        this.iiiConstValue = iiiConstValue;
        this.iiiDelay = iiiDelay;
        this.PCTPrimary = PCTPrimary;
        this.PCTSecondary = PCTSecondary;
        this.zeroConstValue = zeroConstValue;
    }

    /**
     * Here zeroConstValue comes before the two PT ratios, the reverse of the ten-argument form.
     * All three are ints, so swapped arguments still compile: passing 5, 100, 1 in those slots
     * stores zero threshold 5, primary 100 and secondary 1.
     */
    public DeviceFV(String factoryNum, int iConstValue, int iDelay, int iiConstValue, int iiDelay,
                    int iiiConstValue, int iiiDelay, int zeroConstValue, int PCTPrimary, int PCTSecondary,
                    long lineId, String lineName, long deviceId, String poleId) {
        this.factoryNum = factoryNum;
        this.iConstValue = iConstValue;
        this.iDelay = iDelay;
        this.iiConstValue = iiConstValue;
        this.iiDelay = iiDelay;
        this.iiiConstValue = iiiConstValue;
        this.iiiDelay = iiiDelay;
        this.zeroConstValue = zeroConstValue;
        this.PCTPrimary = PCTPrimary;
        this.PCTSecondary = PCTSecondary;
        this.lineId = lineId;
        this.lineName = lineName;
        this.deviceId = deviceId;
        this.poleId = poleId;
    }

    /**
     * Fills identity and PT ratios only, so every stage threshold and delay is 0.
     */
    public DeviceFV(String factoryNum, int PCTPrimary, int PCTSecondary, long lineId, String lineName,
                    long deviceId, String poleId) {
        this.factoryNum = factoryNum;
        this.PCTPrimary = PCTPrimary;
        this.PCTSecondary = PCTSecondary;
        this.lineId = lineId;
        this.lineName = lineName;
        this.deviceId = deviceId;
        this.poleId = poleId;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields in an order unlike their declaration and quotes the three
        // strings; a null string prints as null inside the quotes.
        return "DeviceFV{" +
                "iDelay=" + iDelay +
                ", iiiConstValue=" + iiiConstValue +
                ", zeroConstValue=" + zeroConstValue +
                ", lineId=" + lineId +
                ", lineName='" + lineName + '\'' +
                ", iiDelay=" + iiDelay +
                ", iConstValue=" + iConstValue +
                ", deviceId=" + deviceId +
                ", PCTPrimary=" + PCTPrimary +
                ", iiConstValue=" + iiConstValue +
                ", factoryNum='" + factoryNum + '\'' +
                ", PCTSecondary=" + PCTSecondary +
                ", iiiDelay=" + iiiDelay +
                ", poleId='" + poleId + '\'' +
                '}';
    }
}
