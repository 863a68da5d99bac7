/*
 * Holds one drawer entry: an icon resource id and its title.
 */
package com.valnonix.ocr.model;

public class DrawerItem
{
    public int icon;
    public String title;

    public DrawerItem(int icon, String title)
    {
        this.icon = icon;
        this.title = title;
    }
}
