/*
 * Holds an emoji's image int, name int and index as public fields.
 */
package com.selrilia.dabao.entity;

public class ImojiBean {
    public int mImojiImage;
    public int mImojiName;
    public int mImojiIndex;
}
