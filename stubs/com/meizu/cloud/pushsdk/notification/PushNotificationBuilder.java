// Stand-in for the Meizu Flyme push SDK's notification builder (the vendor SDK is not served by
// Maven Central). Keeps the icons FlyMeMessageReceiver sets.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {

    private int mLargIcon;
    private int mStatusbarIcon;

    public void setmLargIcon(int largIcon) {
        this.mLargIcon = largIcon;
    }

    public void setmStatusbarIcon(int statusbarIcon) {
        this.mStatusbarIcon = statusbarIcon;
    }
}
