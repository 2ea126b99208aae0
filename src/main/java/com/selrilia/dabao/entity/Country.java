package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the country picker: dialling code (86), the area code sent with registration and
 * login requests, the name in the current language, its index letter and, for Chinese names, the
 * pinyin searched by the filter.
 */
public class Country implements Parcelable {

    private int code;
    private int areaCode;
    private String name;
    private String letter;
    private String pinyin;

    public Country(int code, int areaCode, String name, String letter, String pinyin) {
        this.code = code;
        this.areaCode = areaCode;
        this.name = name;
        this.letter = letter;
        this.pinyin = pinyin;
    }

    protected Country(Parcel in) {
        code = in.readInt();
        areaCode = in.readInt();
        name = in.readString();
        letter = in.readString();
        pinyin = in.readString();
    }

    public int getCode() {
        return code;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getName() {
        return name;
    }

    public String getLetter() {
        return letter;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(areaCode);
        dest.writeString(name);
        dest.writeString(letter);
        dest.writeString(pinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
