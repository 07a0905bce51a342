/*
 * Holds one answer row as five values fixed at construction, with no setters. SubjectAdapter shows
 * a heading only for rows whose subjectName is not empty and keys its checked map by itemId. Two
 * items with the same itemId therefore share one checked flag.
 */
package com.dalrivel.model;

/**
 * One answer of a questionnaire subject. Only the first item of a subject carries its title; the
 * others have "". multiChoice is true where the subject allows several answers.
 */
public class SubjectItem {
    private String subjectId; //题目id
    private String subjectName; //题目
    private String itemId; //选项id
    private String itemName; //选项
    /**
     * Chosen per item, not per subject, so every item of one subject needs the same value for its
     * rows to show the same kind of control.
     */
    private boolean multiChoice; //是否多选

    public SubjectItem(String subjectId, String subjectName, String itemId, String itemName, boolean multiChoice) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.itemId = itemId;
        this.itemName = itemName;
        this.multiChoice = multiChoice;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }
}
