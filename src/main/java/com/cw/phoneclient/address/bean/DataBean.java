package com.cw.phoneclient.address.bean;

/**
 * A selected person, as the pickers return it to the page: {"id","label","icon"}. Kept in a
 * HashSet, so two entries with the same id are one.
 */
public class DataBean {
    private String id;
    private String label;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataBean && String.valueOf(id).equals(String.valueOf(((DataBean) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
