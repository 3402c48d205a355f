package com.solnovik.confpal.c.model;

import java.util.List;

/**
 * The server's answer to a login or sign-up: result code, message and ticket, the logged-in user,
 * and the users list when the server sends one.
 */
public class LoginResult extends BaseBean {
    private static final long serialVersionUID = -2593840482869305339L;

    private int result;
    private String message;
    private String ticket;
    /**
     * An int rather than a boolean; it starts at 0 until set.
     */
    private int forceChangePwd;
    private User user;
    /**
     * This is null unless a users list was set, so check it before iterating.
     */
    private List<User> users;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getForceChangePwd() {
        return forceChangePwd;
    }

    public void setForceChangePwd(int forceChangePwd) {
        this.forceChangePwd = forceChangePwd;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
