package com.torvavio.pojo;

/** One button of CustomFab: its word and its icon. */
public class FabPojo {
    private final String name;
    private final int icon;

    public FabPojo(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
