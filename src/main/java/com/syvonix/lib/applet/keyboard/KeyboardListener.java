/*
 * Callback that receives each changed keyboard height with the screen orientation.
 */
package com.syvonix.lib.applet.keyboard;

public interface KeyboardListener {

    void onKeyboardHeightChanged(int height, int orientation);

}
