/*
 * Stand-in for the Baidu location SDK's request options (the SDK is not served from Maven
 * Central). The project only creates one and hands it to LocationClient.setLocOption.
 */
package com.baidu.location;

public class LocationClientOption {
}
