/* Stand-in for the iFlytek speech SDK (not served): the recognizer's start-up callback; code 0 is success. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
