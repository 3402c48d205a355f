/*
 * User subtype carrying attendee-specific data: an attendee id, a user id, integer values for
 * functions, favorite user and interests, a password string and a directory opt-out value. Each
 * accessor reads or writes its own field directly.
 */
package com.solnovik.confpal.c.model;

public class Attendee extends User {
	private static final long serialVersionUID = 1016536865173908353L;
	private int attendeeId;

	/**
	 * userId is this class's own field, set independently of any identity inherited from User.
	 * Nothing here keeps the two in step.
	 */
	private int userId;
	private int functions;
	private int favoriteUserId;
	private int interests;
	private String passwordAttendee;
	private int directoryOptout;

	public int getAttendeeId() {
		return attendeeId;
	}
	public void setAttendeeId(int attendeeId) {
		this.attendeeId = attendeeId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getFunctions() {
		return functions;
	}
	public void setFunctions(int functions) {
		this.functions = functions;
	}
	public int getFavoriteUserId() {
		return favoriteUserId;
	}
	public void setFavoriteUserId(int favoriteUserId) {
		this.favoriteUserId = favoriteUserId;
	}
	public int getInterests() {
		return interests;
	}
	public void setInterests(int interests) {
		this.interests = interests;
	}
	public String getPasswordAttendee() {
		return passwordAttendee;
	}
	public void setPasswordAttendee(String passwordAttendee) {
		this.passwordAttendee = passwordAttendee;
	}
	public int getDirectoryOptout() {
		return directoryOptout;
	}
	public void setDirectoryOptout(int directoryOptout) {
		this.directoryOptout = directoryOptout;
	}
}
