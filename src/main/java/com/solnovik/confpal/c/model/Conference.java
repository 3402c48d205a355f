/*
 * Plain bean for one event, with getters and setters and no logic, so every rule about its fields
 * lives in the code that fills or reads it. It extends BaseBean, so its numeric id comes from
 * there and it implements Serializable for Intent extras. Strings such as the start date,
 * time-zone name and image references are stored exactly as given, and the start date is kept in
 * two separate fields.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

/**
 * An event (table conference), also sent by the server. fromDate is the raw start date string and
 * fromDateDate its parsed form; the setters never sync the two. Status 0 from the server means removed.
 */
public class Conference extends BaseBean {
    private static final long serialVersionUID = -3692030070762553288L;

    private String name;
    private String description;
    private String fromDate;
    private Date fromDateDate;
    /**
     * numDays and fromDate are stored separately; this class computes no end date from them.
     */
    private int numDays;
    private int dataVersion;
    private String conventionCenter;
    /**
     * Latitude and longitude are plain floats with no range check here.
     */
    private float latitude;
    private float longitude;
    /**
     * One survey id for each of four kinds of survey (general, program, speaker and exhibit), each
     * a plain int with no check in this class.
     */
    private int generalSurveyId;
    private int programSurveyId;
    private int speakerSurveyId;
    private int exhibitSurveyId;
    private String logo;
    private String city;
    private String banner;
    /**
     * cid is a string that is separate from the numeric id inherited from BaseBean.
     */
    private String cid;
    private String defaultPasswd;
    /**
     * Time-zone name kept as the raw string; this class converts no times with it.
     */
    private String tzname;
    private int status;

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

    public String getFromDate() {
        return fromDate;
    }

    /**
     * Sets only the raw string, so a caller that changes the start date must also call
     * setFromDateDate to keep the two fields the same.
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public Date getFromDateDate() {
        return fromDateDate;
    }

    public void setFromDateDate(Date fromDateDate) {
        this.fromDateDate = fromDateDate;
    }

    public int getNumDays() {
        return numDays;
    }

    public void setNumDays(int numDays) {
        this.numDays = numDays;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getConventionCenter() {
        return conventionCenter;
    }

    public void setConventionCenter(String conventionCenter) {
        this.conventionCenter = conventionCenter;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getGeneralSurveyId() {
        return generalSurveyId;
    }

    public void setGeneralSurveyId(int generalSurveyId) {
        this.generalSurveyId = generalSurveyId;
    }

    public int getProgramSurveyId() {
        return programSurveyId;
    }

    public void setProgramSurveyId(int programSurveyId) {
        this.programSurveyId = programSurveyId;
    }

    public int getSpeakerSurveyId() {
        return speakerSurveyId;
    }

    public void setSpeakerSurveyId(int speakerSurveyId) {
        this.speakerSurveyId = speakerSurveyId;
    }

    public int getExhibitSurveyId() {
        return exhibitSurveyId;
    }

    public void setExhibitSurveyId(int exhibitSurveyId) {
        this.exhibitSurveyId = exhibitSurveyId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDefaultPasswd() {
        return defaultPasswd;
    }

    public void setDefaultPasswd(String defaultPasswd) {
        this.defaultPasswd = defaultPasswd;
    }

    public String getTzname() {
        return tzname;
    }

    public void setTzname(String tzname) {
        this.tzname = tzname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
