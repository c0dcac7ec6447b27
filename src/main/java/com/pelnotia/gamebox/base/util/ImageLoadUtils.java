package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageLoadUtils {
    public static void loadImage(Context context, String imageUrl, final ImageView target) {
        e.b.a.r.g_2 options = new e.b.a.r.g_2();
        e.b.a.e_2.t(context).u(imageUrl).a(
                options
        ).h(new e.b.a.r.k.j<ImageView,Drawable>(target){

            @Override
            public void d(Drawable resource, e.b.a.r.l.b<? super Drawable> transition) {
                if(resource instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                    int height=bitmap.getHeight();
                    int width=bitmap.getWidth();
                }
                // The drawable is set as the target's background rather than its image, so it
                // stretches to the view's bounds.
                target.setBackground(resource);
            }
        });
    }
}
