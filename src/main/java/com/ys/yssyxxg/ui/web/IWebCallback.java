/*
 * Callback type for returning results with any number of arguments.
 */
package com.ys.yssyxxg.ui.web;

public interface IWebCallback {
    void callback(Object... params);
}
