package com.cw.phoneclient.address.bean;

/**
 * One crumb of the organisation bar: the level's name; count 1 for a crumb with a level after it,
 * 0 for the last.
 */
public class AdressCompanyListBean {
    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
