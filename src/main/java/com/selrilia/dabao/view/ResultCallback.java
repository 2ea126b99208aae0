/*
 * Single-method callback through which a String result is handed back.
 */
package com.selrilia.dabao.view;

public interface ResultCallback {
    void deliver(String result);
}
