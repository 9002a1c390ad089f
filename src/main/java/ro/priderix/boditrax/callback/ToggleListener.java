/*
 * Single-method callback handed one boolean flag through onFlagChanged.
 */
package ro.priderix.boditrax.callback;

public interface ToggleListener {
    void onFlagChanged(boolean isOn);
}
