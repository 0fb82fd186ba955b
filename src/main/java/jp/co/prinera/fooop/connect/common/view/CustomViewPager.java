/*
 * A ViewPager that can have swiping turned off and can be sized to a fixed width-to-height ratio.
 * With paging disabled, both touch hooks return false, so the pager neither consumes nor
 * intercepts gestures and they pass on to other views. When a ratio is set, onMeasure derives one
 * width and height from the incoming specs and hands ViewPager exact specs of that size. Without a
 * ratio it measures exactly like ViewPager.
 */
package jp.co.prinera.fooop.connect.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalsavel.util.Log;

public class CustomViewPager extends ViewPager {
    private static final String TAG = CustomViewPager.class.getSimpleName();
    private boolean             mPagingEnabled;
    /**
     * Width divided by height; null means measure normally. The setter takes a primitive, so once
     * set it can't be cleared back to null.
     */
    private Double              mAspectRatio;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPagingEnabled = true;
        mAspectRatio = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // An unspecified dimension is treated as unbounded.
            int widthSize = widthMode == MeasureSpec.UNSPECIFIED ?
                                   Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = heightMode == MeasureSpec.UNSPECIFIED ?
                                   Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);

            // An exact height of 0 is treated as unconstrained
            if (heightMode == MeasureSpec.EXACTLY && heightSize == 0) {
                heightMode = MeasureSpec.UNSPECIFIED;
                heightSize = Integer.MAX_VALUE;
            }

            int measuredWidth;
            int measuredHeight;
            // When both sides are fixed by the parent, the ratio is ignored.
            if (heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSize;
                measuredHeight = heightSize;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                // Height is fixed and the width follows it within its limit, e.g. height 400,
                // width limit 1000 and ratio 1.5 give 600x400.
                measuredWidth = (int) Math.min(widthSize, heightSize * mAspectRatio);
                measuredHeight = (int) (measuredWidth / mAspectRatio);
            } else if (widthMode == MeasureSpec.EXACTLY) {
                // Width is fixed and the height follows it within its limit, e.g. width 1080 and
                // ratio 1.5 give a height of 720 if the limit allows it.
                measuredHeight = (int) Math.min(heightSize, widthSize / mAspectRatio);
                measuredWidth = (int) (measuredHeight * mAspectRatio);
            } else if (widthSize > heightSize * mAspectRatio) {
                measuredHeight = heightSize;
                measuredWidth = (int) (measuredHeight * mAspectRatio);
            } else {
                measuredWidth = widthSize;
                measuredHeight = (int) (measuredWidth / mAspectRatio);
            }

            Log.v(TAG, "onMeasure: measuredSize " + measuredWidth + ", " + measuredHeight + ", " + mAspectRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public Double getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(double ratio) {
        mAspectRatio = Double.valueOf(ratio);
    }
}
