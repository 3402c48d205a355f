/*
 * Holds one person's login, name, contact, address, work and social fields as plain Strings, each
 * behind a getter and a setter that stores its argument unchanged, null included. No field is
 * derived from another, so related fields stay consistent only if callers set them together.
 * ScoreValue extends this class, so any field added here also travels with each score entry.
 */
package com.solnovik.confpal.c.model;

/**
 * A person known to the app, as stored in the user table and sent by the server. The setter
 * names are the JSON keys the server uses; name is the display name built from first and last name.
 */
public class User extends BaseBean {
    /**
     * If instances are serialized, changing this value stops older serialized users from being
     * read back.
     */
    private static final long serialVersionUID = 6733131366023003391L;

    /**
     * email, email1 and email2 are three separate fields; setting one never fills or clears
     * another.
     */
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    /**
     * middleName, suffix and prefix are stored as given and play no part in name within this
     * class.
     */
    private String middleName;
    private String suffix;
    private String prefix;
    /**
     * Not built here: setFirstName and setLastName leave name as it was, so after changing either
     * part the caller must set name again.
     */
    private String name;
    /**
     * phone, cellphone and fax are free Strings; no digits or format are checked.
     */
    private String phone;
    private String cellphone;
    /**
     * photo is just a String; nothing here loads or checks what it refers to.
     */
    private String photo;
    /**
     * The address is split into six fields with no combined form; a caller that shows a full
     * address joins them itself.
     */
    private String addrStreet1;
    private String addrStreet2;
    private String addrCity;
    private String addrState;
    private String addrZip;
    private String addrCountry;
    private String bio;
    /**
     * organization and title sit beside organization2 and title2. Each of the four is set on its
     * own, so a pair can be half filled.
     */
    private String organization;
    private String title;
    private String organization2;
    private String title2;
    /**
     * url is stored as given, not checked as a link.
     */
    private String url;
    private String email1;
    private String email2;
    private String fax;
    /**
     * twitter, linkedin and facebook keep whatever text is set, whether a handle or a link; their
     * form is not checked.
     */
    private String twitter;
    private String linkedin;
    private String facebook;
    /**
     * Kept as one String and never split or parsed in this class.
     */
    private String orgStaffFunctions;
    /**
     * credentials is a plain String like the rest, with no handling of its own here.
     */
    private String credentials;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    /**
     * Accepts any value, null included, without touching firstName or lastName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddrStreet1() {
        return addrStreet1;
    }

    public void setAddrStreet1(String addrStreet1) {
        this.addrStreet1 = addrStreet1;
    }

    public String getAddrStreet2() {
        return addrStreet2;
    }

    public void setAddrStreet2(String addrStreet2) {
        this.addrStreet2 = addrStreet2;
    }

    public String getAddrCity() {
        return addrCity;
    }

    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    public String getAddrState() {
        return addrState;
    }

    public void setAddrState(String addrState) {
        this.addrState = addrState;
    }

    public String getAddrZip() {
        return addrZip;
    }

    public void setAddrZip(String addrZip) {
        this.addrZip = addrZip;
    }

    public String getAddrCountry() {
        return addrCountry;
    }

    public void setAddrCountry(String addrCountry) {
        this.addrCountry = addrCountry;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization2() {
        return organization2;
    }

    public void setOrganization2(String organization2) {
        this.organization2 = organization2;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getOrgStaffFunctions() {
        return orgStaffFunctions;
    }

    public void setOrgStaffFunctions(String orgStaffFunctions) {
        this.orgStaffFunctions = orgStaffFunctions;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
