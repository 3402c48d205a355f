/*
 * Holds the profile fields as strings, each passed through unchanged by its setter and getter; all
 * start null.
 */
package com.solnovik.confpal.c.model;

/**
 * The Facebook profile a new account is created from.
 */
public class FacebookUser extends BaseBean {
    private static final long serialVersionUID = 3889521338961411446L;

    /**
     * Kept as a String, so the id text is held exactly as given, with no numeric parsing and no
     * overflow however long it is.
     */
    private String fbUserId;
    private String firstName;
    private String lastName;
    private String email;
    private String pictureUrl;

    public String getFbUserId() {
        return fbUserId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
