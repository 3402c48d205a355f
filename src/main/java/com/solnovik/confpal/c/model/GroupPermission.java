/*
 * Holds five int values, each with a plain getter and setter, on top of whatever BaseBean
 * provides; no setter checks or converts its argument.
 */
package com.solnovik.confpal.c.model;

public class GroupPermission extends BaseBean {
	
	private static final long serialVersionUID = -5786014098419203351L;
	
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them directly without the setters.
	 */
	int groupId;
	int objectId;
	int objectType;
	int action;
	int permission;
	
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public int getObjectType() {
		return objectType;
	}
	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	
}
