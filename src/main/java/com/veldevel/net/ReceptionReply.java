/*
 * One reception reply phrase: an int type, the text and an int seq. Nothing here sorts by seq or
 * checks it for uniqueness.
 */
package com.veldevel.net;

/**
 * 接待回复语
 */
public class ReceptionReply {

    private int type;
    private String text;
    private int seq;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
