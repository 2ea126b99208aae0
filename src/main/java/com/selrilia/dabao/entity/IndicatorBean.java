/*
 * Holds one indicator's selected state as a public mutable field.
 */
package com.selrilia.dabao.entity;

public class IndicatorBean{
    public boolean isSelected;
}
