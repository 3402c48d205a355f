/*
 * Carries one exhibitor's display data as plain fields, each read and written only through its own
 * getter and setter, with no checks or conversion. Text fields start null and int fields start 0
 * until a setter runs, so a reader must treat null and 0 as not yet set rather than as real
 * values. The fields are independent: setting sponsorLevel does not change sponsorLevelName, and
 * the reverse.
 */
package com.solnovik.confpal.c.model;

/**
 * An exhibitor or sponsor (table exhibitor), with its sponsor level name and the current user's
 * favourite interests.
 */
public class Exhibitor extends BaseBean {
    /**
     * Fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = 9077926645179537627L;

    private String name;
    private String description;
    private String url;
    private String logo;
    private String floorUrl;
    private String boothNum;
    private String sponsorLevelName;
    private String displayName;
    private String membershipLevelLogo;
    /**
     * Numeric sponsor level kept beside sponsorLevelName; the two are set separately and nothing
     * here keeps them in step.
     */
    private int sponsorLevel;
    private String phone;
    private String address;
    /**
     * contactUserId and locationId are plain int ids with no reference kept to the rows they point
     * at; both read 0 until set.
     */
    private int contactUserId;
    private int locationId;
    /**
     * Stored as given with no range check; 0 until set.
     */
    private int interests;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFloorUrl() {
        return floorUrl;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }

    public String getBoothNum() {
        return boothNum;
    }

    public void setBoothNum(String boothNum) {
        this.boothNum = boothNum;
    }

    public String getSponsorLevelName() {
        return sponsorLevelName;
    }

    public void setSponsorLevelName(String sponsorLevelName) {
        this.sponsorLevelName = sponsorLevelName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMembershipLevelLogo() {
        return membershipLevelLogo;
    }

    public void setMembershipLevelLogo(String membershipLevelLogo) {
        this.membershipLevelLogo = membershipLevelLogo;
    }

    public int getSponsorLevel() {
        return sponsorLevel;
    }

    public void setSponsorLevel(int sponsorLevel) {
        this.sponsorLevel = sponsorLevel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(int contactUserId) {
        this.contactUserId = contactUserId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }
}
