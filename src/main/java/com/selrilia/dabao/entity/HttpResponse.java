package com.selrilia.dabao.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of an HTTP answer: the result code "rc" (0 means success) and its payload "data".
 */
public class HttpResponse<T> {
    @SerializedName("rc")
    private int result;
    @SerializedName("data")
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
