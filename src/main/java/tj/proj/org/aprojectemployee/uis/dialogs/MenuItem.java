/*
 * Holds the id and label of one menu row. The menu click listeners report the id and the adapters
 * display the text.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.graphics.drawable.Drawable;

public class MenuItem {
    private int id = -1;
    private Drawable icon;
    private String text;
    private boolean enabled;

    /**
     * The no-argument form gives id -1, no text, no icon and enabled set to true.
     */
    public MenuItem() {
        this(-1, null, null);
    }

    public MenuItem(int id, String text) {
        this(id, text, null);
    }

    public MenuItem(int id, String text, Drawable icon) {
        this(id, text, icon, true);
    }

    public MenuItem(int id, String text, Drawable icon, boolean enabled) {
        this.text = text;
        this.icon = icon;
        this.id = id;
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }
}
