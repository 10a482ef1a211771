/*
 * Glide RequestBuilder whose overrides each call the parent method and cast the result back, so a
 * chain such as load(uri).override(100, 100).priority(...) keeps the ImageRequestBuilder type
 * instead of dropping to RequestBuilder. No override adds behaviour of its own, and
 * ImageRequestManager.as is where instances are created.
 */
package com.mivelio.www;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageRequestBuilder extends RequestBuilder implements Cloneable {

    /**
     * Package-private, so only code in this package, such as ImageRequestManager.as, can construct
     * one; all four arguments go unchanged to RequestBuilder.
     */
    ImageRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions requestOptions) {
        // Each cast in this class holds because the parent returns either this builder or a copy
        // from clone, and clone goes through Object.clone, which keeps the runtime class.
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder decode(Class to) {
        return (ImageRequestBuilder) super.decode(to);
    }

    @Override
    public ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.downsample(strategy);
    }

    @Override
    public ImageRequestBuilder listener(com.bumptech.glide.request.RequestListener requestListener) {
        return (ImageRequestBuilder) super.listener(requestListener);
    }

    @Override
    public ImageRequestBuilder load(Uri uri) {
        // Uri overload; load(Object) below takes any other model, and both only record the model,
        // which is fetched once into starts the request.
        return (ImageRequestBuilder) super.load(uri);
    }

    @Override
    public ImageRequestBuilder load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public ImageRequestBuilder optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public ImageRequestBuilder override(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public ImageRequestBuilder priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder set(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder signature(com.bumptech.glide.load.Key key) {
        return (ImageRequestBuilder) super.signature(key);
    }

    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and throws IllegalArgumentException otherwise;
        // with 0.5, a 200 by 100 target is loaded at 100 by 50.
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        // true skips the in-memory cache only; disk caching still follows diskCacheStrategy.
        return (ImageRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder transform(com.bumptech.glide.load.Transformation transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder useAnimationPool(boolean isRequired) {
        return (ImageRequestBuilder) super.useAnimationPool(isRequired);
    }

    @Override
    public ImageRequestBuilder addListener(com.bumptech.glide.request.RequestListener requestListener) {
        // listener replaces any listeners already set, while addListener appends, so both this one
        // and an earlier listener are called.
        return (ImageRequestBuilder) super.addListener(requestListener);
    }
}
