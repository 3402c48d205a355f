/*
 * Plain bean for one badge group with getters and setters and no logic; its numeric id comes from
 * BaseBean.
 */
package com.solnovik.confpal.c.model;

/**
 * An attendee badge group, read from the toc table (type 7): dname holds the title and sname the description.
 */
public class Badges extends BaseBean {
    private static final long serialVersionUID = -8302193421795284035L;

    private String dname;
    private String sname;
    /**
     * icon and iconFilePath are set independently; setting one never fills in the other.
     */
    private String icon;
    private String iconFilePath;
    /**
     * Stored as given; any ordering by weight happens outside this class.
     */
    private int weight;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
