/*
 * Callback that ViewSetup's Model calls after a bound value changes.
 */
package uz.greenwhite.lib.view_setup;

/**
 * Listener of a bound value, see ViewSetup.model.
 */
public interface ModelChange {
    void onChange();
}
