package com.melvitix.pe.channel.http;

import java.util.List;

/**
 * A menu node: an inner node has its child menus, a leaf (no menus) the action it links to.
 */
public class Menu {
    private String name;
    private String action;
    private List menus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List getMenus() {
        return menus;
    }

    public void setMenus(List menus) {
        this.menus = menus;
    }
}
