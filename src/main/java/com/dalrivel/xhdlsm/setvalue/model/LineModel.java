/*
 * Middle level of the substation, line and device tree: one line's id and name plus its devices.
 * The list is stored and returned as the same reference, so edits made through the getter change
 * this model. The list stays null after the empty constructor, and serializing needs a
 * serializable list implementation.
 */
package com.dalrivel.xhdlsm.setvalue.model;

import java.io.Serializable;
import java.util.List;

public class LineModel implements Serializable {
    private long lineID; //主键
    private String lineName; //线路名称
    private List<DeviceModel> listDevieModel; //设备列表

    public long getLineID() {
        return lineID;
    }

    public void setLineID(long lineID) {
        this.lineID = lineID;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public List<DeviceModel> getListDevieModel() {
        return listDevieModel;
    }

    public void setListDevieModel(List<DeviceModel> listDevieModel) {
        this.listDevieModel = listDevieModel;
    }

    public LineModel() {
    }

    public LineModel(long lineID, String lineName, List<DeviceModel> listDevieModel) {
        this.lineID = lineID;
        this.lineName = lineName;
        this.listDevieModel = listDevieModel;
    }
}
