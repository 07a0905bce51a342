/*
 * Holds a station's id, name and line list. Serializing a Station also writes every Line in its
 * list, so Line must be Serializable too, which it is.
 */
package com.dalrivel.xhdlsm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A station of a project with its lines. Serializable because an Intent carries a list of them.
 * The line list is stored as passed and stays null when the reply has no lines.
 */
public class Station implements Serializable {
    private String stationId; //站点ID
    private String stationName; //站点名称
    private List<Line> listLines; //线路列表

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public List<Line> getListLines() {
        return listLines;
    }

    /**
     * Keeps the passed list reference, so the caller and this object share one list.
     */
    public void setListLines(List<Line> listLines) {
        this.listLines = listLines;
    }
}
