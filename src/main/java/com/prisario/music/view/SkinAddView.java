/*
 * Draws a fixed tile: a translucent white circle sized to the smaller side, a 30dp icon in its
 * upper part, and a white label centered below the icon. The geometry is computed in
 * onSizeChanged, and onDraw reuses it on every draw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import media.plus.music.musicplayer.R;

import util.DensityUtil;

/**
 * 添加皮肤控件
 */
public class SkinAddView extends View {

    private Rect iconBounds;
    private Paint paint;
    private Drawable icon;
    private String label;
    private float radius;
    private float textBaseline;

    public SkinAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconBounds = new Rect();
        // In the layout editor the icon and label are not loaded, so only the circle is drawn;
        // onDraw null-checks both.
        if (!isInEditMode()) {
            icon = getResources().getDrawable(R.drawable.skin_more);
            label = getResources().getString(R.string.gallery);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.dp2px(getContext(), 12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha 0x66 is 102 of 255, about 40 percent white.
        paint.setColor(0x66ffffff);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        if (icon != null) {
            icon.setBounds(iconBounds);
            icon.draw(canvas);
        }
        if (label != null) {
            paint.setColor(Color.WHITE);
            canvas.drawText(label, getWidth() / 2, textBaseline, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = Math.min(w, h) / 2;
        int size = DensityUtil.dp2px(getContext(), 30);
        iconBounds.set(0, 0, size, size);
        // The icon is centered horizontally, and its top sits at the radius minus 0.7857 of its
        // size. Example: radius 100px and size 90px give 100 - 90 + 19 = 29.
        iconBounds.offsetTo((w - size) / 2, (int) (radius - size + size * 0.2143f));
        // The point handed to getBaseline is the icon's bottom, plus half the text size, plus a
        // 4dp gap.
        textBaseline = DensityUtil.getBaseline(paint, iconBounds.bottom + paint.getTextSize() / 2f + DensityUtil.dp2px(getContext(), 4));
    }
}
