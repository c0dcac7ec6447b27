/*
 * Loads an image from a URL with Glide into an ImageView's background, using a custom ViewTarget
 * bound to that view.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageLoadUtils {
    public static void loadImage(Context context, String imageUrl, final ImageView target) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        com.bumptech.glide.Glide.with(context).load(imageUrl).apply(
                options
        ).into(new com.bumptech.glide.request.target.ViewTarget<ImageView,Drawable>(target){

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if(resource instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                    int height=bitmap.getHeight();
                    int width=bitmap.getWidth();
                }
                // The drawable is set as the view background, not its image content, so it scales
                // to fill the view bounds.
                target.setBackground(resource);
            }
        });
    }
}
