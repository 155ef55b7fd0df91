/*
 * Holds one action's fixed id and icon and its changeable text; ItemPanel reads id directly,
 * through the shared package, and reads the text through getText.
 */
package com.ss.android.common.panel;

import android.graphics.drawable.Drawable;

/**
 * One action of an ItemPanel: an id passed to the click listener, a text and an icon, either of
 * which may be null.
 */
public class PanelItem {

    final int id;
    private String text;
    private final Drawable icon;

    public PanelItem(int id, String text, Drawable icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    /**
     * The panel shows the new text after its next reset.
     */
    public void setText(String text) {
        this.text = text;
    }

    public Drawable getIcon() {
        return icon;
    }
}
