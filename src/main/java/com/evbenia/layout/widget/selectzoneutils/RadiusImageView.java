/*
 * Rounds an ImageView's corners by drawing the image into an offscreen layer and masking it with a
 * rounded rectangle on every draw.
 */
package com.evbenia.layout.widget.selectzoneutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (6dp), used for the pictures of a feedback.
 */
public class RadiusImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 6 dp converted to px once, in the constructor, for example 12 px at density 2.
     */
    private final float radius;

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            // A zero size would make an empty layer, so nothing is drawn.
            return;
        }
        // The image is drawn into a layer, and a rounded rectangle drawn with DST_IN keeps only
        // what lies inside it.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // The mask covers the full view bounds, padding included, and uses the same radius for x
        // and y at every corner.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, maskPaint);
        canvas.restoreToCount(layer);
    }
}
