/*
 * Top level of the tree, holding a substation's id, name and lines. Like LineModel, it keeps the
 * caller's list by reference, leaves it null when built empty, and declares no serialVersionUID.
 */
package com.dalrivel.xhdlsm.setvalue.model;

import java.io.Serializable;
import java.util.List;

public class SubstionModel implements Serializable {
    private long subID; //主键
    private String subName; //变电所（站）名称
    private List<LineModel> listLineModel; //线路表模型

    public long getSubID() {
        return subID;
    }

    public void setSubID(long subID) {
        this.subID = subID;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public List<LineModel> getListLineModel() {
        return listLineModel;
    }

    public void setListLineModel(List<LineModel> listLineModel) {
        this.listLineModel = listLineModel;
    }

    public SubstionModel() {
    }

    public SubstionModel(long subID, String subName, List<LineModel> listLineModel) {
        this.subID = subID;
        this.subName = subName;
        this.listLineModel = listLineModel;
    }
}
