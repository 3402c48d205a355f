/*
 * Serializable record of one exhibitor advertisement: landscape and portrait image names, a target
 * url, a description, and integer settings for type, trigger, weight, clickability and view limit.
 * Only getP5PortraitImage computes anything; it derives a second portrait image name from the
 * stored one, and every other member reads or writes its field directly.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Advertisement extends BaseBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -6433212973768163885L;

    private int id;
    private int exhibitorId;
    private int type;
    private int trigger;
    private int weight;
    private int clickable;
    private String description;
    private String landscapeImage;
    private String portraitImage;
    private String url;
    private int maxView;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLandscapeImage() {
        return landscapeImage;
    }

    public void setLandscapeImage(String landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(String portraitImage) {
        this.portraitImage = portraitImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Inserts a 5 after the last "p." in the portrait image name. For example, "ad12p.png" has
     * "p." at index 4, giving "ad12" + "p5." + "png" = "ad12p5.png". When the name is null, has no
     * "p.", or has it only at index 0, the name is returned unchanged, so null stays null.
     */
    public String getP5PortraitImage() {
        int positionOfp = portraitImage != null ? portraitImage.lastIndexOf("p.") : -1;
        String url = portraitImage;
        if (positionOfp > 0 && portraitImage != null)
            url = portraitImage.substring(0, positionOfp) + "p5." + portraitImage.substring(positionOfp + 2, portraitImage.length());

        return url;

    }

    public void setMaxView(int maxView) {
        this.maxView = maxView;
    }

    public int getMaxView() {
        return maxView;
    }

}
