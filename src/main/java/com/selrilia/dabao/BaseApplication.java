/*
 * Keeps an ordered list of activities that have started but not yet stopped, so the most recently
 * started one can be returned as the top activity. When that list empties, it asks DACode to write
 * its data. It registers itself for lifecycle callbacks in onCreate, so tracking only starts after
 * that call, and subclasses overriding onCreate must call super.
 */
package com.selrilia.dabao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;

public abstract class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

    /**
     * Holds activities in start order; the last element is the top activity, and getTopActivity
     * returns null when the list is empty.
     */
    private ArrayList<Activity> activityStack = new ArrayList<>();

    public Activity getTopActivity() {
        return activityStack.size() == 0 ? null : activityStack.get(activityStack.size() - 1);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When A opens B, B starts before A stops, so the list goes from [A, B] to [B] and never
        // empties. It reaches zero only when no activity is started, that is, when the app is in
        // the background.
        activityStack.remove(activity);
        if (activityStack.size() == 0) {
            Logger.error(null,"应用退至后台 写入数据库");
            DACode.getInstance().doWrite(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }
}
