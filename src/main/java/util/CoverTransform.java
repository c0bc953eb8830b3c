/*
 * A Glide transformation that redraws a bitmap through a zero-saturation colour matrix, giving a
 * grey copy of the cover.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The cover of a book a guest may not open: the same cover in grey. */
public final class CoverTransform extends BitmapTransformation {
    private static final String ID = "util.CoverTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output takes the source bitmap's size, not outWidth and outHeight, and ARGB_8888
        // keeps the source's alpha.
        Bitmap out = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(out).drawBitmap(toTransform, 0, 0, paint);
        return out;
    }

    /**
     * Every CoverTransform equals every other and hashes and keys the disk cache by the same ID,
     * so Glide treats all instances as one transformation and can reuse cached grey covers.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CoverTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
