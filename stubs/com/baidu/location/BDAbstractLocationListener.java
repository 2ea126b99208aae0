/*
 * Stand-in for the Baidu location SDK's listener type (the SDK is not served from Maven Central).
 * Only the member the project calls: onReceiveLocation.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
