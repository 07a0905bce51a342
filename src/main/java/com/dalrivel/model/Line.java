/*
 * Pairs a line id with its name. The empty constructor leaves both null for the setters; the other
 * constructor sets both at once.
 */
package com.dalrivel.model;

/**
 * A subscribed line: its id and name, both as text.
 */
public class Line {
    private String lineID; //线路ID
    private String lineName; //线路名称

    public Line() {
    }

    public Line(String lineID, String lineName) {
        this.lineID = lineID;
        this.lineName = lineName;
    }

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
