/*
 * Serializable record of one captured event for a conference and user. It holds an object pair
 * (oType, oId), a second pair (tType, tId), a method string, a long capture time, an int sent
 * value and a free-form data string. It only stores values: each getter and setter reads or writes
 * its field directly, with no validation.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class CapturedData extends BaseBean implements Serializable {
	private static final long serialVersionUID = 6929052349422864209L;
	
	private int captureId;
	private int confId;
	private int userId;
	private int oType;
	private int oId;
	private int tType;
	private int tId; 
	private String method;
	private long captureTime;
	/**
	 * sent is an int rather than a boolean, and any value is stored as given.
	 */
	private int sent;
	private String data;
	
	public int getCaptureId() {
		return captureId;
	}
	public void setCaptureId(int captureId) {
		this.captureId = captureId;
	}
	public int getConfId() {
		return confId;
	}
	public void setConfId(int confId) {
		this.confId = confId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getOType() {
		return oType;
	}
	public void setOType(int oType) {
		this.oType = oType;
	}
	public int getOId() {
		return oId;
	}
	public void setOId(int oId) {
		this.oId = oId;
	}
	public int getTType() {
		return tType;
	}
	public void setTType(int tType) {
		this.tType = tType;
	}
	public int getTId() {
		return tId;
	}
	public void setTId(int tId) {
		this.tId = tId;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public long getCaptureTime() {
		return captureTime;
	}
	public void setCaptureTime(long captureTime) {
		this.captureTime = captureTime;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	

}
