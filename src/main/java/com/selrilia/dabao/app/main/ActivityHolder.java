/*
 * Keeps one process-wide holder, built from the application context on the first getInstance call,
 * and a weak reference to the most recently set Activity so that holding it does not keep that
 * Activity alive.
 */
package com.selrilia.dabao.app.main;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    public static ActivityHolder instance;

    private WeakReference<Activity> activityRef ;
    private Context appContext;

    private ActivityHolder(Context context) {
        this.appContext = context;
    }

    public static ActivityHolder getInstance(Context context) {
        if(instance == null) {
            // Only the application context is stored, so the static instance never pins the
            // Activity that first asked for it.
            instance = new ActivityHolder(context.getApplicationContext());
        }

        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
