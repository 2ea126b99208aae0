/*
 * Base presenter that holds the context, the shared preferences helper, a container of RxJava
 * subscriptions, and a map that keeps objects under numeric keys.
 */
package com.selrilia.dabao.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.selrilia.dabao.manager.ImageLoader;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects are stored under keys from CharUtils.nextSeq. onDestroy releases the cache,
 * disposables and image loads for this context.
 */
public abstract class BasePresenter {

    protected Context context;
    protected PreferenceHelper preferences;
    protected Map<Long, Object> cache;
    protected io.reactivex.disposables.CompositeDisposable disposables;//订阅任务

    @SuppressLint("UseSparseArrays")
    public BasePresenter(Context context) {
        this.context = context;
        preferences = PreferenceHelper.getInstance();
        cache = new HashMap<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * Each call stores under a fresh key, so caching the same object twice makes two entries;
     * callers must keep the key to read or remove the object.
     */
    protected long cacheObject(Object object) {
        long key = CharUtils.nextSeq();
        cache.put(key, object);
        return key;
    }

    protected Object getCachedObject(long objectKey) {
        // Returns null for an unknown key and also for a key stored with a null value.
        if (cache == null || !cache.containsKey(objectKey)) {
            return null;
        }
        return cache.get(objectKey);
    }

    public void finishActivity(Activity activity) {
        activity.finish();
    }

    public boolean isActivityDestroyed() {
        // A context that is not an Activity is never reported as destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return false;
        }
    }

    protected long cacheDefaultKey() {
        // Caches Integer 0 under a new key, so containsCachedObject reports that key present until
        // it is removed.
        return cacheObject(0);
    }

    protected void removeCachedObject(long objectKey) {
        if (cache == null || !cache.containsKey(objectKey)) {
            return;
        }
        cache.remove(objectKey);
    }

    public void onDestroy() {
        if (cache != null) {
            cache.clear();
        }
        if (disposables != null) {
            // clear disposes the current subscriptions but leaves the container usable for new
            // ones.
            disposables.clear();
        }

        ImageLoader.cancelRequests(context);
    }

    protected boolean containsCachedObject(long objectKey) {
        return cache != null && cache.containsKey(objectKey);
    }
}
