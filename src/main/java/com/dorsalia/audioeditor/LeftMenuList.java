/*
 * Holds one menu entry: an icon resource id and a title set by the constructor, plus a second icon
 * value that stays 0 until setIconRed is called.
 */
package com.dorsalia.audioeditor;

public class LeftMenuList
{
    private int icon;
    private int    iconRed;
    private String title;
 
    public LeftMenuList(int icon, String title) {
        super();
        this.icon = icon;
        this.title = title;
    }
 
    public int getIcon() {
        return icon;
    }
 
    public void setIcon(int icon) {
        this.icon = icon;
    }
    
    public int getIconRed() {
        return iconRed;
    }
 
    public void setIconRed(int icon) {
        this.iconRed = icon;
    }
 
    public String getTitle() {
        return title;
    }
 
    public void setTitle(String title) {
        this.title = title;
    }
}
