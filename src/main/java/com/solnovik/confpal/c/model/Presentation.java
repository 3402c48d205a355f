/*
 * Mutable data holder for one presentation record: ten int fields, three String fields and an
 * attachment id, each with an unchecked getter and setter. It extends BaseBean and also declares
 * Serializable with its own serialVersionUID.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Presentation extends BaseBean implements Serializable{

	private static final long serialVersionUID = -9174997486468529643L;
	
	
	/**
	 * The int fields start at 0 and the String fields (subject, summary, sessionName) start as
	 * null until a setter runs; nothing here enforces ranges or non-null values.
	 */
	private int pfromRtime;
	private int ptoRtime;
	private int msgboardId;
	private int interests;
	private int spId;
	private String subject;
	private String summary;
	private int sessionId;
	private int attachmentlistId;
	/**
	 * Held as a 32-bit int, so any value passed to setTimestamp must already fit in an int.
	 */
	private int timestamp;
	private int slidesAvail;
	private int show;
	private String sessionName;
	
	/**
	 * The explicit 0 matches the default int value; the field and both accessors share this one
	 * line.
	 */
	private int attachmentId = 0;	public int getAttachmentId() {		return attachmentId;	}	public void setAttachmentId(int attachmentId) {		this.attachmentId = attachmentId;	}
	
	public int getPfromRtime() {
		return pfromRtime;
	}
	public void setPfromRtime(int pfromRtime) {
		this.pfromRtime = pfromRtime;
	}
	public int getPtoRtime() {
		return ptoRtime;
	}
	public void setPtoRtime(int ptoRtime) {
		this.ptoRtime = ptoRtime;
	}
	public int getMsgboardId() {
		return msgboardId;
	}
	public void setMsgboardId(int msgboardId) {
		this.msgboardId = msgboardId;
	}
	public int getInterests() {
		return interests;
	}
	public void setInterests(int interests) {
		this.interests = interests;
	}
	public int getSpId() {
		return spId;
	}
	public void setSpId(int spId) {
		this.spId = spId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getSessionId() {
		return sessionId;
	}
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	public int getAttachmentlistId() {
		return attachmentlistId;
	}
	public void setAttachmentlistId(int attachmentlistId) {
		this.attachmentlistId = attachmentlistId;
	}
	public int getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	public int getSlidesAvail() {
		return slidesAvail;
	}
	/**
	 * The parameter name is spelled differently from the field, but the assignment still targets
	 * the slidesAvail field through this.
	 */
	public void setSlidesAvail(int slidesAvial) {
		this.slidesAvail = slidesAvial;
	}
	public int getShow() {
		return show;
	}
	public void setShow(int show) {
		this.show = show;
	}
	public String getSessionName() {
		return sessionName;
	}
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
	
}
