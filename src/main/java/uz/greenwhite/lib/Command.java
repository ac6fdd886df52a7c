/*
 * The payment screens pass anonymous Commands as the yes buttons of their confirmation dialogs.
 */
package uz.greenwhite.lib;

/**
 * An action without arguments, e.g. a dialog button or a menu item.
 */
public interface Command {
    void apply();
}
