/*
 * Subclasses Glide's RequestOptions so that every builder call returns GlideOptions, and chained
 * calls such as centerCrop().placeholder(id) keep the subclass type. Each override calls the
 * RequestOptions method with the same signature and casts its result. No fields or behaviour are
 * added. The casts hold only while the superclass returns this object or a copy with the same
 * runtime class.
 */
package com.selrilia.dabao.manager;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {

    /**
     * Returns a copy, so options set on the copy leave this instance unchanged.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {

        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * The type parameter ties the value's type to the option's type at compile time.
     */
    @Override
    public <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions apply(RequestOptions status) {
        return (GlideOptions) super.apply(status);
    }

    /**
     * The type parameter ties the transformation to the resource class it is registered for.
     */
    @Override
    public <T> GlideOptions transform(
            Class<T> resourceClass,
            Transformation<T> transform) {
        return (GlideOptions) super.transform(resourceClass, transform);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean status) {
        return (GlideOptions) super.skipMemoryCache(status);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions signature(Key value) {
        return (GlideOptions) super.signature(value);
    }

    @Override
    public GlideOptions optionalTransform(Transformation<Bitmap> transform) {
        // Optional: a resource type this transformation cannot handle is loaded untransformed
        // rather than failing.
        return (GlideOptions) super.optionalTransform(transform);
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * Required, unlike optionalTransform: a load whose resource type this transformation cannot
     * handle fails instead of passing through.
     */
    @Override
    public GlideOptions transform(Transformation<Bitmap> transform) {
        return (GlideOptions) super.transform(transform);
    }
}
