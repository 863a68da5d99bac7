package com.valnonix.ui.util;

import android.view.View;

/**
 * The view that a TapTargetView points at, with the title and description shown beside it.
 */
public class TapTarget
{
    final View view;
    final String title, description;
    boolean transparentTarget = false;

    private TapTarget(View view, String title, String description)
    {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description)
    {
        return new TapTarget(view, title, description);
    }

    /**
     * When true, the circle around the target is cut clear so the target shows through it.
     */
    public TapTarget transparentTarget(boolean transparent)
    {
        transparentTarget = transparent;
        return this;
    }
}
