/*
 * Shows a one-line text banner across the top of the screen that slides from the right edge out
 * past the left edge. The base constructor calls createContentView, which builds the TextView; the
 * constructor then sets the text and sizes the view to the text's measured width. When the view is
 * attached, an ObjectAnimator moves the text horizontally for PASSES passes and asks
 * FloatWindowManager to remove the marquee when it ends. If the view is detached first, the
 * animator is stopped without that removal. setParams adds the flag that lets touches pass through
 * to the game.
 */
package com.evbenia.layout.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.base.DraggableFloatView;
import com.evbenia.layout.bean.TopContentInfo;
import com.evbenia.layout.manager.FloatWindowManager;

/**
 * 顶部跑马灯: a full-width banner at the top of the screen whose text scrolls from the right edge
 * out at the left. After a few passes the banner removes itself. It never takes the game's
 * touches.
 */
public class MarqueeView extends DraggableFloatView {

    /**
     * Height of the banner in dp.
     */
    public static final int VIEW_HEIGHT = 30;

    /**
     * The animator repeats PASSES - 1 times, so the text crosses the screen PASSES times in all (3
     * here).
     */
    private static final int PASSES = 3;

    /**
     * Set in createContentView, which the base constructor calls, so it has no initializer.
     */
    private TextView textView;

    private ObjectAnimator animator;

    public MarqueeView(Context context, TopContentInfo topContentInfo) {
        super(context);
        // textView is already set, because super(context) has called createContentView.
        textView.setText(topContentInfo.getTopContent());
        // measureText returns a float, and the cast drops the fraction, so 1 px is added to keep
        // the text whole. For example, 120.4 becomes 121.
        int width = (int) textView.getPaint().measureText(topContentInfo.getTopContent()) + 1;
        // The view is exactly as wide as the text, so translationX can move the whole text off
        // either edge.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View createContentView() {
        textView = new TextView(mBaseContext);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 0x99000000 is black with partial alpha, drawn behind the text on the banner itself.
        setBackgroundColor(0x99000000);
        return textView;
    }

    @Override
    public void setParams(WindowManager.LayoutParams p) {
        // FLAG_NOT_TOUCHABLE is added before the base class applies the params, so touches on the
        // banner go to the window below.
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        super.setParams(p);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The text starts just past the right edge and ends once its full width has left the left
        // edge.
        float start = getResources().getDisplayMetrics().widthPixels;
        float end = -textView.getLayoutParams().width;
        animator = ObjectAnimator.ofFloat(textView, "translationX", start, end);
        // About 100 dp per second, whatever the text length.
        animator.setDuration((long) ((start - end) * 10 / getResources().getDisplayMetrics().density));
        animator.setInterpolator(new LinearInterpolator());
        // repeatCount counts the repeats after the first pass, hence the minus one.
        animator.setRepeatCount(PASSES - 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd fires once, after the last repeat, so the marquee is removed only
                // after all passes.
                FloatWindowManager.getInstance().removeMarquee();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed from outside (removeAllViews): stop without removing a newer marquee.
        if (animator != null) {
            // cancel also calls onAnimationEnd, so the listeners are removed first; otherwise
            // removeMarquee would run for this already-removed view.
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
