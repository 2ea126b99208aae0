/*
 * Holds a command name int, a position index and a command-name string as public fields.
 */
package com.selrilia.dabao.entity;

public class FootPageBean {
    public int cmdName;
    public int posIndex;
    public String cmdZnName;
}
