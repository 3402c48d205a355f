/*
 * User subtype describing a connection request between two users. It holds the sender and receiver
 * ids, a personal message, a send count, interest flags, and the times the request was made,
 * accepted, declined, withdrawn and read. Each time is kept twice, as a String and as a Date, in
 * separate fields with separate setters. isToUser compares the inherited user id with the sender
 * id.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

public class ConnRequest extends User {
    private static final long serialVersionUID = -3296280860183340415L;

    private int connRequestId;
    private int fromUserId;
    private int toUserId;
    private String personalMsg;
    private int sendCount;
    private int interests;

    /**
     * The String and Date forms of each event are independent: setting requestTime does not update
     * requestTimeDate or the reverse. Either form may be null while the other is set, so callers
     * must fill every form they later read.
     */
    private String requestTime;
    private Date requestTimeDate;
    private String acceptTime;
    private Date acceptTimeDate;
    private String declineTime;
    private Date declineTimeDate;
    private String withdrawTime;
    private Date withdrawTimeDate;
    private String readTime;
    private Date readTimeDate;


    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public String getPersonalMsg() {
        return personalMsg;
    }

    public void setPersonalMsg(String personalMsg) {
        this.personalMsg = personalMsg;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public Date getRequestTimeDate() {
        return requestTimeDate;
    }

    public void setRequestTimeDate(Date requestTimeDate) {
        this.requestTimeDate = requestTimeDate;
    }

    public Date getAcceptTimeDate() {
        return acceptTimeDate;
    }

    public void setAcceptTimeDate(Date acceptTimeDate) {
        this.acceptTimeDate = acceptTimeDate;
    }

    public Date getDeclineTimeDate() {
        return declineTimeDate;
    }

    public void setDeclineTimeDate(Date declineTimeDate) {
        this.declineTimeDate = declineTimeDate;
    }

    public Date getWithdrawTimeDate() {
        return withdrawTimeDate;
    }

    public void setWithdrawTimeDate(Date withdrawTimeDate) {
        this.withdrawTimeDate = withdrawTimeDate;
    }

    public Date getReadTimeDate() {
        return readTimeDate;
    }

    public void setReadTimeDate(Date readTimeDate) {
        this.readTimeDate = readTimeDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getDeclineTime() {
        return declineTime;
    }

    public void setDeclineTime(String declineTime) {
        this.declineTime = declineTime;
    }

    public String getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(String withdrawTime) {
        this.withdrawTime = withdrawTime;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public int getConnRequestId() {
        return connRequestId;
    }

    public void setConnRequestId(int connRequestId) {
        this.connRequestId = connRequestId;
    }

    /**
     * Returns true exactly when the inherited getId() equals fromUserId; toUserId is not
     * consulted. For example, id 7 with fromUserId 7 gives true, while id 7 with fromUserId 9
     * gives false even if toUserId is 7.
     */
    public boolean isToUser() {
        return this.getId() == this.getFromUserId();
    }
}
