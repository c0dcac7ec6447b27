/*
 * Models a list row, with an item_type field beside the TYPE_NORMAL and TYPE_TITLE constants. It
 * has title-row text, plus an item's id, status, description, link, icon, name, action text and an
 * expand flag.
 */
package com.pelnotia.gamebox.bean;

public class MineralBehaviorInfo {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TITLE = 1;
    public int item_type;

    public String all_mineral_str;
    public String title;

    public int id;
    public int status;
    public String describe;
    public String url;
    public String icon;
    public String name;
    public String go_des;
    public boolean isExpand;

}
