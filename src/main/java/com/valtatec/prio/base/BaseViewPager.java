/*
 * A ViewPager whose swipe paging can be switched off with setPagingEnabled while other touches
 * still pass through. When paging is off, ACTION_MOVE events are neither intercepted nor handled,
 * so dragging cannot change pages. Down, up and other actions still reach the ViewPager's own
 * handling.
 */
package com.valtatec.prio.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

public class BaseViewPager extends ViewPager {

    private boolean enabled;

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onInterceptTouchEvent(event);
        }

        // If the pager would intercept a non-move event, that event is fed to its touch handling.
        // Returning false keeps it flowing to the children as well.
        if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE) {
            if(super.onInterceptTouchEvent(event)){
                super.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            return super.onTouchEvent(event);
        }
        return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
