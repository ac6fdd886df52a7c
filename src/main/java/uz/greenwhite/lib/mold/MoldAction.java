/*
 * Describes a toolbar menu item as public fields and builds the lists of them kept by content and
 * index fragments. append creates the list lazily, so a holder passes its null field and stores
 * what comes back.
 */
package uz.greenwhite.lib.mold;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Appends an item that shows actionView to a fragment's actions, which are null until the
     * first one; returns the list.
     */
    static List<MoldAction> append(List<MoldAction> actions, CharSequence title, View actionView) {
        // A new item starts with id 0, no icon and submenu false, so only the title and the view
        // are set.
        MoldAction action = new MoldAction();
        action.title = title;
        action.view = actionView;
        if (actions == null) {
            actions = new ArrayList<>();
        }
        actions.add(action);
        return actions;
    }
}
