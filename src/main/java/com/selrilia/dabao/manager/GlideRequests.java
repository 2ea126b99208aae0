package com.selrilia.dabao.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.selrilia.dabao.manager.RequestOptions;

/**
 * A RequestManager whose builders are GlideRequest instances, so callers can chain the extra
 * setters declared there.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    /**
     * Any options that are not a GlideOptions are wrapped with withApply before being stored, so
     * the stored options are always a GlideOptions.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().withApply(requestOptions));
        }
    }

    /**
     * The casts in this class assume the superclass builds its requests through as().
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass);
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * g(), h() and i() forward to the typed methods, which call the super versions. Those methods
     * must keep calling super, or each pair would recurse.
     */
    @Override
    public RequestBuilder g() {
        return asBitmap();
    }

    @Override
    public RequestBuilder h() {
        return asGif();
    }

    @Override
    public RequestBuilder i() {
        return asDrawable();
    }

    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.g();
    }

    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.h();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.i();
    }
}
