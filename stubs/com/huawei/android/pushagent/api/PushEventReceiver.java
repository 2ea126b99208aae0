// Stand-in for the Huawei push agent's event receiver (the vendor SDK is not served by Maven Central).
// The callbacks HuaweiPushRevicer overrides are declared on PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
