/*
 * One-method callback that receives an int code and a message string.
 */
package com.ys.yssyxxg.ui.base;

public interface ILoginCallback {
    void result(int cmd, String msg);
}
