/*
 * Receives a single text value; InputConfirmListener passes it the edit field's text.
 */
package com.garnovex.sishuchuanku;

public interface InputCallback {
    void callback(String input);
}
