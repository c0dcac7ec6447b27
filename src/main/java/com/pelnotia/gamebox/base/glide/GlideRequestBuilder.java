package com.pelnotia.gamebox.base.glide;

import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * One Glide request: options are set one call at a time, then into() starts the load.
 */
public class GlideRequestBuilder<T> {
    private RequestBuilder<T> builder;

    GlideRequestBuilder(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public GlideRequestBuilder<T> fitCenter() {
        builder = builder.fitCenter();
        return this;
    }

    public GlideRequestBuilder<T> placeholder(int drawableRes) {
        builder = builder.placeholder(drawableRes);
        return this;
    }

    public GlideRequestBuilder<T> dontAnimate() {
        builder = builder.dontAnimate();
        return this;
    }

    /**
     * The image is neither read from nor kept in the memory cache.
     */
    public GlideRequestBuilder<T> skipMemoryCache() {
        builder = builder.skipMemoryCache(true);
        return this;
    }

    public void into(ImageView view) {
        builder.into(view);
    }

    public void into(Target<T> target) {
        builder.into(target);
    }
}
