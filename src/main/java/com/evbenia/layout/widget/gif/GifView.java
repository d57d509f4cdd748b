/*
 * Decodes a raw GIF into a Movie and animates it by redrawing continually. Each onDraw picks the
 * frame from the time elapsed since the first draw after setGifImage. It then scales the Movie to
 * the show size and requests the next frame. Measuring and drawing both fall back to the view's
 * own size while setShowDimension has not given positive values.
 */
package com.evbenia.layout.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from the app's raw resources (the web pages' loading indicator), scaled to the size
 * given by setShowDimension. It draws nothing when there is no such resource or it cannot be
 * decoded.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;
    private int showWidth;
    private int showHeight;

    public GifView(Context context) {
        super(context);
        // Movie draws through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    /**
     * @param resName the name of res/raw/&lt;resName&gt;.gif in the app's own package
     */
    public void setGifImage(String resName) {
        // Cleared first, so a missing name or a failed decode leaves nothing to draw instead of
        // the previous GIF.
        movie = null;
        // getIdentifier returns 0 when the name is not a raw resource of this package, and then
        // nothing is opened.
        int id = getResources().getIdentifier(resName, "raw", getContext().getPackageName());
        if (id != 0) {
            InputStream in = getResources().openRawResource(id);
            try {
                movie = Movie.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Zero marks the animation as not started, so the new GIF begins at its first frame on the
        // next draw.
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(resolveSize(showWidth, widthMeasureSpec), resolveSize(showHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // The elapsed time wraps at the duration so the GIF loops: with a 1200 ms GIF, 2500 ms
        // after the start shows frame time 100. A zero duration always shows time 0.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        int width = showWidth > 0 ? showWidth : getWidth();
        int height = showHeight > 0 ? showHeight : getHeight();
        canvas.save();
        // Each axis is scaled on its own, so a show size with different proportions from the GIF
        // stretches it.
        canvas.scale((float) width / movie.width(), (float) height / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The next frame; a hidden view is not drawn, which ends the loop until it shows again.
        postInvalidateOnAnimation();
    }
}
