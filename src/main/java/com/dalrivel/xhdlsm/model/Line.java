/*
 * Holds a line's id, name and diagram path; svgPath can be set but has no getter, so it cannot be
 * read back through this class.
 */
package com.dalrivel.xhdlsm.model;

import java.io.Serializable;

/**
 * A line of a station: id, name and its diagram path. Serializable because Intents carry lists of
 * lines, alone or inside a Station.
 */
public class Line implements Serializable {
    private String lineId; //线路ID
    private String lineName; //线路名称
    private String svgPath; //线路图路径

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }
}
