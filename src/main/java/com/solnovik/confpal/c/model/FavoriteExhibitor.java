/*
 * Records a user's link to an exhibitor within one conference, with its own id, an int interests
 * value and an int sent value. Each accessor reads or writes its field directly, and nothing
 * checks the ids or keeps them consistent.
 */
package com.solnovik.confpal.c.model;

public class FavoriteExhibitor extends BaseBean {
	private static final long serialVersionUID = 6939922365949738966L;
	
	private int id;
	private int userId;
	private int exhibitorId;
	
	private int confId;

	private int interests;
	private int sent;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getExhibitorId() {
		return exhibitorId;
	}
	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}
	public int getInterests() {
		return interests;
	}
	public void setInterests(int interests) {
		this.interests = interests;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	public void setConfId(int confId) {
		this.confId = confId;
	}
	public int getConfId() {
		return confId;
	}
	

}
