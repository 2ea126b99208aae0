/*
 * Wraps one Baidu LocationClient for the whole app behind a lazily created singleton; callers
 * register listeners, pass options and start or stop the shared client.
 */
package com.selrilia.dabao.app.service.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: one Baidu LocationClient shared by the app.
 */
public class LocationService {
    private static LocationService instance;

    private LocationClient client;

    private LocationService(Context context) {
        client = new LocationClient(context);
    }

    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity, and the
            // synchronized method keeps two threads from creating two clients.
            instance = new LocationService(context.getApplicationContext());
        }
        return instance;
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public LocationClientOption getDefaultOption() {
        // A fresh option each call; it takes effect only once passed to setOption.
        return new LocationClientOption();
    }

    public void setOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
