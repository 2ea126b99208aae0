package com.veldevel.lib.view;

/**
 * Holder of the callback type that tab pages implement.
 */
public class TabView {

    public interface TabCallback {
    }
}
