/*
 * Holds one SOE record as read-only fields with no constructor arguments and no setters. Through
 * this class the strings stay null and SOETime stays 0.
 */
package com.dalrivel.model;

/**
 * One SOE record of a fault line, as FaultSOEAdapter shows it. Nothing in the code builds one.
 */
public class SOE {
    private long SOETime; //发生时间
    private String pole; //杆号
    private String SOEData; //信号
    private String SOEType; //类型
    private String SOEPhase; //相别

    public long getSOETime() {
        return SOETime;
    }

    public String getPole() {
        return pole;
    }

    public String getSOEData() {
        return SOEData;
    }

    public String getSOEType() {
        return SOEType;
    }

    public String getSOEPhase() {
        return SOEPhase;
    }
}
