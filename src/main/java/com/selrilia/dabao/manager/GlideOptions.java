package com.selrilia.dabao.manager;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.selrilia.dabao.manager.RequestOptions;

/**
 * Overrides each chaining method only to narrow the return type, so chains need no casts. Every
 * cast assumes the superclass returns an object whose runtime type is GlideOptions.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Relies on super.clone returning an instance of this class.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @Override
    public GlideOptions f() {
        return (GlideOptions) super.f();
    }

    @Override
    public GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @Override
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    public GlideOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    public GlideOptions j() {
        return (GlideOptions) super.j();
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {

        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions a(int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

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

    @Override
    public <T> GlideOptions a(
            Class<T> resourceClass,
            Transformation<T> transform) {
        return (GlideOptions) super.a(resourceClass, transform);
    }

    @Override
    public GlideOptions a(boolean status) {
        return (GlideOptions) super.a(status);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions b(com.bumptech.glide.load.c_2 value) {
        return (GlideOptions) super.b(value);
    }

    @Override
    public GlideOptions a(Transformation<Bitmap> transform) {
        return (GlideOptions) super.a(transform);
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions b(int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @Override
    public GlideOptions b(Transformation<Bitmap> transform) {
        return (GlideOptions) super.b(transform);
    }
}
