// Stand-in for the Meizu Flyme push SDK's SubAliasStatus (the vendor SDK is not served by Maven Central).
// FlyMeMessageReceiver only receives and prints it; the stand-in never sends one.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
