/*
 * Holds a command code and a command name int as public fields.
 */
package com.selrilia.dabao.entity;

public class HandPageBean {
    public int cmdCode;
    public int cmdName;
}
