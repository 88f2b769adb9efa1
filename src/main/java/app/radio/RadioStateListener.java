/*
 * Callback a radio screen implements so its play icon can be refreshed.
 */
package app.radio;

/** A screen that shows whether the radio plays. */
public interface RadioStateListener {
    void updatePlayIcon();
}
