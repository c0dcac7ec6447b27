package com.pelnotia.gamebox.base;

/**
 * A list item that can be picked; getValue is the text shown for it.
 */
public abstract class Selectable {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract String getValue();
}
