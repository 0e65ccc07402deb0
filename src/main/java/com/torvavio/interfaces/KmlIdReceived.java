/*
 * Callback with a single method that receives an id as a string.
 */
package com.torvavio.interfaces;

public interface KmlIdReceived {
    void onIdReceived(String id);
}
