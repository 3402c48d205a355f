package com.solnovik.confpal.c.model;

/**
 * The app an organization code resolves to (server key app); an id of 0 or less means the code was not found.
 */
public class AppBean extends BaseBean {
    private static final long serialVersionUID = 3283504794315334565L;

    /**
     * Read these only after checking that the id from BaseBean is above 0.
     */
    private String name;
    private String target;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
