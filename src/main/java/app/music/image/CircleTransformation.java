package app.music.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import pool.BitmapRecycler;
import transform.CropTransform;

public class CircleTransformation extends CropTransform {
    public static final CircleTransformation INSTANCE = new CircleTransformation();

    @Override
    public void updateKey(MessageDigest messageDigest) {
        try {
            // The key is constant because the transform has no parameters. Any change to the
            // drawing must change this string, or stale cached bitmaps are reused.
            messageDigest.update("CircleTransformation.com.prisario.music.model.image".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            messageDigest.update("CircleTransformation.com.prisario.music.model.image".getBytes());
        }
    }

    @Override
    protected Bitmap transform(BitmapRecycler pool,
                       Bitmap toTransform, int outWidth, int outHeight) {
        // A null from the parent transform is passed through unchanged.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps the area outside the circle transparent.
        Bitmap result = pool.obtain(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius uses the width alone, so the circle is complete only for square bitmaps. If
        // height is less than width, the top and bottom are cut off.
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bitmap.getWidth() / 2.0f,
                paint);
        return result;
    }
}
