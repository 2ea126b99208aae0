// Stand-in for the Meizu Flyme push SDK's unregistration status (the vendor SDK is not served by
// Maven Central).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {

    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{unRegisterSuccess=" + unRegisterSuccess + "}";
    }
}
