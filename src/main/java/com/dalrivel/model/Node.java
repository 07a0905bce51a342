/*
 * The tree is built by hand: add only appends the child, so a caller must also call setParent on
 * it for getParent to work. Checked and expanded start false and change only through their
 * setters. Nothing here passes a check on to children or parents.
 */
package com.dalrivel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the checkable, expandable line tree (root, station or line): shown text, id value,
 * parent, children, and checked and expanded state.
 */
public class Node {
    private String text; //显示名称
    private String value; //id
    private int textSize; //字号(sp): root 20, others 18
    private Node parent; //父节点
    /**
     * Starts empty rather than null, so isLeaf and loops over getChildren work on a fresh node.
     */
    private List<Node> children = new ArrayList<Node>(); //子节点
    private boolean checked; //是否选中
    private boolean expanded; //是否展开

    public Node(String text, String value, int textSize) {
        this.text = text;
        this.value = value;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public int getTextSize() {
        return textSize;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void add(Node node) {
        children.add(node);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * A node counts as a leaf whenever nothing was added to it, whatever its level; e.g. a station
     * without lines is a leaf.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }
}
