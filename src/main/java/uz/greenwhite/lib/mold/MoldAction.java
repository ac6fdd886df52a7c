package uz.greenwhite.lib.mold;

import android.view.View;

import uz.greenwhite.lib.Command;

/**
 * One toolbar menu item of a mold fragment. MoldActivity assigns the id when it is 0.
 */
public class MoldAction {

    public int id;
    public boolean submenu;
    public CharSequence title;
    /**
     * When non-null, shown as the item's action view instead of an icon.
     */
    public View view;
    public int iconResId;
    /**
     * Run when the item is selected. May be null.
     */
    public Command command;
}
