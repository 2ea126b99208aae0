package com.selrilia.dabao.manager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.c_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.selrilia.dabao.manager.RequestOptions;

/**
 * GlideRequest
 */

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    /**
     * If the current options are already a GlideOptions they are extended in place; otherwise the
     * existing options b are wrapped with withApply(b) before the error resource is added.
     */
    public GlideRequest<TranscodeType> error(int resourceId) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).withErrorResource(resourceId);
        } else {
            b = new GlideOptions().withApply(b).withErrorResource(resourceId);
        }
        return this;
    }

    /**
     * Same reuse-or-wrap rule as error(); only the GlideOptions method called differs.
     */
    public GlideRequest<TranscodeType> diskCache(c_2 diskCacheStrategy) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).withDiskCache(diskCacheStrategy);
        } else {
            b = new GlideOptions().withApply(b).withDiskCache(diskCacheStrategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> engineStrategy(DiskCacheStrategy strategy) {
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).withEngineStrategy(strategy);
        } else {
            b = new GlideOptions().withApply(b).withEngineStrategy(strategy);
        }
        return this;
    }

    /**
     * This override returns copy(). copy() must keep calling super.b(), never b(), or the two
     * would call each other without end.
     */
    @Override
    public RequestBuilder b() {
        return copy();
    }

    /**
     * These overrides only narrow the return type so chained calls stay typed as GlideRequest; the
     * cast expects the superclass to return this builder.
     */
    @Override
    public GlideRequest<TranscodeType> transition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public GlideRequest<TranscodeType> listener(
            RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(String model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    /**
     * Never throws CloneNotSupportedException here; it returns the same result as copy().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
