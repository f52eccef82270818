/*
 * Holds one toolbox entry. enabled starts true and selected starts false. The setters only store
 * the flag, so refreshing the popup after a change is up to the caller.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One tool of the painting toolbox popup: its action id, label and icon, and whether it can be
 * chosen and is the current tool.
 */
public class ToolItem {

    public int actionId;
    public String title;
    public Drawable icon;
    public boolean enabled = true;
    public boolean selected;

    public ToolItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
