/*
 * Clips whatever ImageView draws to a centered circle by compositing a mask over an offscreen
 * layer on every draw.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside the largest circle that fits the view (the avatar).
 */
public class CircleImageView extends ImageView {
    /**
     * Anti-aliased so the circle's edge is smoothed; its DST_IN mode, set below, keeps layer
     * pixels only where the circle is drawn.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The image is drawn into a layer, and a circle drawn with DST_IN keeps only what lies
        // inside it.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // The radius is half the shorter side, so a 200 x 100 view gets a circle of radius 50 at
        // (100, 50), and the image's left and right ends are cut off.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
        canvas.restoreToCount(layer);
    }
}
