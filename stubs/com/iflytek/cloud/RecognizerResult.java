/* Stand-in for the iFlytek speech SDK (not served): one recognition result, a JSON text of words ("ws"/"cw"/"w"). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
