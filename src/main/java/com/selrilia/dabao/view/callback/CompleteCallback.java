/*
 * Signals that an operation finished without a result, or reports an error.
 */
package com.selrilia.dabao.view.callback;

public interface CompleteCallback extends ErrorCallback {

    void onComplete();
}
