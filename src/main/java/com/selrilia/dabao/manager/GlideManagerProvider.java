/*
 * Returns Glide's request manager for an activity cast to GlideRequests; a plain RequestManager
 * would throw ClassCastException.
 */
package com.selrilia.dabao.manager;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideManagerProvider {
    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
