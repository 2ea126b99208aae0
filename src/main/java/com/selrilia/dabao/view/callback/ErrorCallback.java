package com.selrilia.dabao.view.callback;

/**
 * Base for the callbacks below. Each one adds a single success method next to onError.
 */
public interface ErrorCallback {


    /**
     * Called when an error occurs during the operation.
     * @param error an error message
     */
    void onError(String error);
}
