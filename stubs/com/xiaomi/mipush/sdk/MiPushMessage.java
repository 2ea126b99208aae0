// Stand-in for the Xiaomi MiPush SDK's message (the vendor SDK is not served by Maven Central).
// MiMessageReceiver only prints it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "content=" + content;
    }
}
