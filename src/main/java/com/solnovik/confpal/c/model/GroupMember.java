/*
 * Links one member user to one group by id, with the join time held as text; all three fields are
 * set and read without checks.
 */
package com.solnovik.confpal.c.model;

/**
 * Membership of a user in a group (table group_member).
 */
public class GroupMember extends BaseBean {
    private static final long serialVersionUID = 4003377155545844410L;

    private int groupId;
    private int memberUserId;
    /**
     * Kept as a String, so its format is whatever the setter received; no parsing happens here.
     */
    private String joinTime;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(int memberUserId) {
        this.memberUserId = memberUserId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }
}
