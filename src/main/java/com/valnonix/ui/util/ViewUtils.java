/*
 * Helpers for views. whenLaidOut runs an action at once when the view already has a layout and a
 * positive size, and otherwise from a one-shot global layout listener. removeLayoutListener picks
 * the removal method by API level, and removeViewSafely ignores removal failures.
 */
package com.valnonix.ui.util;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

class ViewUtils
{
    static void whenLaidOut(final View view, final Runnable action)
    {
        // Needs ViewCompat.isLaidOut plus a positive width and height, so a laid-out view of zero
        // size waits for a later pass.
        if (isLaidOut(view))
        {
            action.run();
        }
        else
        {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // the observer captured above may no longer be alive
                    removeLayoutListener(observer.isAlive() ? observer : view.getViewTreeObserver(), this);
                    // The listener is removed before the action runs and the size is not checked
                    // again, so the action runs exactly once, on the first layout callback.
                    action.run();
                }
            });
        }
    }

    static void removeViewSafely(ViewManager viewManager, View view)
    {
        // Null arguments make this a no-op, and any exception from removeView is swallowed.
        if ((viewManager != null) && (view != null))
        {
            try
            {
                viewManager.removeView(view);
            }
            catch (Exception e)
            {
            }
        }
    }

    @SuppressWarnings("deprecation")
    static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            observer.removeOnGlobalLayoutListener(listener);
        }
        else
        {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    private static boolean isLaidOut(View view)
    {
        return ViewCompat.isLaidOut(view) && (view.getWidth() > 0) && (view.getHeight() > 0);
    }
}
