/*
 * Wraps a Glide RequestManager taken from a view, fragment or activity, so loads follow that
 * owner's lifecycle as Glide.with does. load(url) returns a GlideRequestBuilder around Glide's
 * request, which the caller configures and then finishes with into().
 */
package com.pelnotia.gamebox.base.glide;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide tied to the lifecycle of a view, fragment or activity, as Glide.with is.
 */
public class GlideManager {
    private final RequestManager requestManager;

    /**
     * Private, so instances come only from the with factories.
     */
    private GlideManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static GlideManager with(View view) {
        return new GlideManager(Glide.with(view));
    }

    public static GlideManager with(Fragment fragment) {
        return new GlideManager(Glide.with(fragment));
    }

    public static GlideManager with(FragmentActivity activity) {
        return new GlideManager(Glide.with(activity));
    }

    public GlideRequestBuilder<Drawable> load(String url) {
        return new GlideRequestBuilder<>(requestManager.load(url));
    }
}
