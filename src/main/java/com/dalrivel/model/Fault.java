/*
 * Holds one fault as seven mutable text fields filled through setters. The implicit no-argument
 * constructor leaves them all null until they are set.
 */
package com.dalrivel.model;

/**
 * One row of the fault list. All values are text; faultData is the formatted fault time.
 */
public class Fault {
    private String faultID; //故障id
    private String faultDescribe; //故障描述
    private String faultType; //故障类型
    /**
     * Kept already formatted, so showing it needs no conversion, but this class offers no numeric
     * time to compare.
     */
    private String faultData; //故障时间
    private String lineName; //线路名称
    /**
     * Only the file name is held as text; nothing here checks that the file exists.
     */
    private String svgName; //线路图文件
    private String deviceCode; //设备编号

    public String getFaultID() {
        return faultID;
    }

    public void setFaultID(String faultID) {
        this.faultID = faultID;
    }

    public String getFaultDescribe() {
        return faultDescribe;
    }

    public void setFaultDescribe(String faultDescribe) {
        this.faultDescribe = faultDescribe;
    }

    public String getFaultType() {
        return faultType;
    }

    public void setFaultType(String faultType) {
        this.faultType = faultType;
    }

    public String getFaultData() {
        return faultData;
    }

    public void setFaultData(String faultData) {
        this.faultData = faultData;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getSvgName() {
        return svgName;
    }

    public void setSvgName(String svgName) {
        this.svgName = svgName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
