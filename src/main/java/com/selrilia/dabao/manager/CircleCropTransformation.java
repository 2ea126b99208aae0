/*
 * Glide bitmap transformation that cuts the centred square out of a loaded image and paints it as
 * an anti-aliased circle on an ARGB_8888 bitmap taken from Glide's pool. transform hands the pool
 * and source straight to cropCircle, so the output side always equals the source's shorter side,
 * whatever size Glide asks for.
 */
package com.selrilia.dabao.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap resource) {
        Bitmap result = null;
        if (resource == null) {
            return null;
        }
        int size = Math.min(resource.getWidth(), resource.getHeight());


        // Offsets centre the square on the longer axis: a 400x300 source gives size 300, x = 50
        // and y = 0.
        int x = (resource.getWidth() - size) / 2;
        int y = (resource.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(resource, x, y, size, size);
        result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The radius is half the side, so a circle centred at (r, r) touches all four edges of the
        // square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return cropCircle(pool, toTransform);
    }
}
