/*
 * Plain bean for one category type with getters and setters and no logic; its own id comes from
 * BaseBean, separate from value.
 */
package com.solnovik.confpal.c.model;

/**
 * A kind of category (table category_type); value is the category type it stands for.
 */
public class CategoryType extends BaseBean {
    private static final long serialVersionUID = 1876632572181650306L;

    private String name;
    private int value;
    /**
     * An int stored as given; this class gives it no meaning of its own.
     */
    private int target;
    private int weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
