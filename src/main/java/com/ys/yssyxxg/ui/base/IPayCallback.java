/*
 * One-method callback that hands back an int code and a message string.
 */
package com.ys.yssyxxg.ui.base;

public interface IPayCallback {
    void result(int cmd, String msg);
}
