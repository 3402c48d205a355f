/*
 * Links one user, by userId, to one exhibitor, by exhibitorId; a plain bean with no logic beyond
 * its getters and setters.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorStaff extends BaseBean {
	private static final long serialVersionUID = 941678553001841092L;

	private int exhibitorId;
	private int userId;

	public int getExhibitorId() {
		return exhibitorId;
	}
	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
