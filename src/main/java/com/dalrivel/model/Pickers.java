/*
 * Pairs display text with an id. The constructor fixes both, and only the text has a getter.
 */
package com.dalrivel.model;

/**
 * One entry of a PickerScrollView: the text shown and its id.
 */
public class Pickers {
    private String showConetnt; //显示内容
    private String showId; //选项id

    public Pickers(String showConetnt, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
    }

    public String getShowConetnt() {
        return showConetnt;
    }
}
