/*
 * Holds a project's id, name and station list. Unlike Station and Line, it does not implement
 * Serializable, so it cannot itself travel as a Serializable extra.
 */
package com.dalrivel.xhdlsm.model;

import java.util.List;

/**
 * A project with its stations. The station list is stored as passed and stays null when the reply
 * has no stations.
 */
public class ProjectDevice {
    private String projectId; //项目ID
    private String projectName; //项目名称
    private List<Station> listStations; //站点列表

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<Station> getListStations() {
        return listStations;
    }

    /**
     * Stores the caller's list reference, so later changes made through that reference show
     * through getListStations.
     */
    public void setListStations(List<Station> listStations) {
        this.listStations = listStations;
    }
}
