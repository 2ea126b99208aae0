/*
 * Defines a single callback; notifyGetMap takes no arguments and returns nothing.
 */
package com.selrilia.dabao.entity;

public interface IGetPositionMapListener {
    public void notifyGetMap();
}
