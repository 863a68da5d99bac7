/*
 * Draws a coach-mark overlay over a whole activity window, pointing at one view. showFor adds the
 * overlay as the last child of the decor view and registers a tap that removes it again. It then
 * waits, through ViewUtils.whenLaidOut, until the target has a size before the first real draw.
 * onDraw measures the target's position relative to the overlay, darkens the window on an
 * offscreen layer and draws or cuts a circle around the target. It then lays out the title and
 * description on the side of the circle with more room.
 */
package com.valnonix.ui.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay over the whole window that darkens it, circles the target and tells what it does.
 * A tap anywhere removes it.
 */
public class TapTargetView extends View
{
    final TapTarget target;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays false until the target has been laid out, so onDraw never measures a target that still
     * has zero size and a window position of zero.
     */
    boolean targetLaidOut = false;

    TapTargetView(Activity activity, TapTarget target)
    {
        super(activity);
        this.target = target;
        // Accessibility services read the title and description from here, and the tests use it to
        // recognise the hint.
        setContentDescription(target.title + "\n" + target.description);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target)
    {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TapTargetView view = new TapTargetView(activity, target);
        // As the decor view's last child it is drawn above all window content and receives taps
        // first.
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.removeViewSafely(decor, view);
            }
        });
        ViewUtils.whenLaidOut(target.view, new Runnable()
        {
            @Override
            public void run()
            {
                view.targetLaidOut = true;
                view.invalidate();
            }
        });
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!targetLaidOut)
        {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int[] overlay = new int[2], at = new int[2];
        getLocationInWindow(overlay);
        target.view.getLocationInWindow(at);
        // Window positions are made relative to the overlay. For example, a 48×48 target at window
        // (100, 300) with the overlay at (0, 0) gives a centre of (124, 324), and at density 2 the
        // radius is 24 + 32 = 56.
        float x = at[0] - overlay[0] + target.view.getWidth() / 2f;
        float y = at[1] - overlay[1] + target.view.getHeight() / 2f;
        float radius = Math.max(target.view.getWidth(), target.view.getHeight()) / 2f + 16 * density;

        // The offscreen layer lets CLEAR erase only the dark fill drawn into it, so the target
        // shows through the hole. Without the layer, CLEAR would wipe pixels already on the window
        // canvas. restoreToCount then blends the layer onto the window.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(0xCC000000);
        paint.setColor(Color.WHITE);
        paint.setXfermode(target.transparentTarget ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        canvas.drawCircle(x, y, radius, paint);
        canvas.restoreToCount(layer);

        // The title and description stand above the circle when it is in the lower half, else below.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        int margin = (int) (16 * density);
        // The text wraps to the view width minus both margins; at width 1080 and density 2 that is
        // 1080 − 64 = 1016 pixels.
        StaticLayout text = new StaticLayout(target.title + "\n" + target.description, textPaint,
                getWidth() - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        canvas.save();
        // With height 1920 and y = 1500, y is past the middle at 960, so the text's top is placed
        // at 1500 − radius − margin − text height, above the circle.
        canvas.translate(margin, y > getHeight() / 2f ? y - radius - margin - text.getHeight() : y + radius + margin);
        text.draw(canvas);
        canvas.restore();
    }
}
