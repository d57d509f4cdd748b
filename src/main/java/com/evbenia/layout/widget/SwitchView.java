/*
 * Draws a pill-shaped track with a white knob and leaves the on/off decision to a listener. A tap
 * goes through performClick, which reads the selected state and asks the listener for the opposite
 * state. Nothing changes on screen until setState calls setSelected, which also redraws the view.
 * Without a listener, a tap only runs the normal click handling.
 */
package com.evbenia.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap does not change it: it asks the listener (toggleToOn when off,
 * toggleToOff when on), and the listener sets the state with setState. The state is kept as the
 * view's selected state (isSelected() is true when on).
 */
public class SwitchView extends View {
    private static final int COLOR_ON = 0xFFFFBA17;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    /**
     * Shared by the track and the knob; onDraw sets the color before drawing each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets taps reach performClick, since a plain View is not clickable by default.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setState(boolean on) {
        setSelected(on);
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            if (isSelected()) {
                listener.toggleToOff();
            } else {
                listener.toggleToOn();
            }
        }
        // The listener is asked before super, so an OnClickListener runs afterwards and sees any
        // state the listener set synchronously.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44 x 24 dp unless the layout gives a size.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes an EXACTLY size as given and keeps the default under AT_MOST unless
        // the bound is smaller; at density 2 the default is 88 x 48 px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height makes both ends of the track semicircles.
        float radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(isSelected() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The white knob sits at the right end when on and at the left end when off.
        float knobRadius = radius * 0.85f;
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius in from either end: in an 88 x 48 view it is at x 24
        // when off and x 64 when on, with a radius of 20.4.
        canvas.drawCircle(isSelected() ? width - radius : radius, radius, knobRadius, paint);
    }
}
