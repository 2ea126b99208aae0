/*
 * Callback pair for a request: the typed result on success, or a Throwable on failure.
 */
package com.selrilia.dabao.entity;

public interface ResponseListener<T> {

    /**
     * 请求成功的回调
     */
    void onSuccess(T response);

    /**
     * 请求失败的回调
     */
    void onFailed(Throwable e);
}
