/*
 * A FrameLayout that centres each visible child horizontally on the window's visible display area
 * instead of on itself, while keeping it inside its own padded frame. Measuring is inherited from
 * FrameLayout; only placement is replaced. Each layout pass reads the visible display frame and
 * this view's global visible rect, then converts the screen centre into local coordinates by
 * subtracting the view's global left. Vertical placement follows the child's gravity just as in
 * FrameLayout.
 */
package jp.co.prinera.fooop.connect.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ScreenCenteringLayout extends FrameLayout {
    /**
     * Reused on every layout pass so no rectangles are allocated there.
     */
    private Rect windowRect = new Rect();
    private Rect parentRect = new Rect();

    public ScreenCenteringLayout(Context context) {
        this(context, null);
    }

    public ScreenCenteringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenCenteringLayout(context, attrs);
    }

    public ScreenCenteringLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenCenteringLayout(context, attrs);
    }

    private void initScreenCenteringLayout(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        getWindowVisibleDisplayFrame(windowRect);
        getGlobalVisibleRect(parentRect);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) child.getLayoutParams();

                int gravity = lp.gravity;
                // -1 is FrameLayout's unset gravity. Only the vertical part of the gravity is used
                // below.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.LEFT;
                }

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                // Frame edges in this view's coordinates, after padding and the child's margins.
                int frameleft = getPaddingLeft() + lp.leftMargin;
                int frameTop = getPaddingTop() + lp.topMargin;
                int frameRight = right - left - getPaddingRight() - lp.rightMargin;
                int frameBottom = bottom - top - getPaddingBottom() - lp.bottomMargin;

                // Center horizontally on the visible window, kept inside the frame
                int childLeft = (windowRect.left + windowRect.right - width) / 2 - parentRect.left;
                // E.g. a window from 0 to 1080, a child 400 wide and a global left of 100 give
                // 240. A child wider than the frame is first pinned left and then right, so its
                // right edge meets the frame and it overflows on the left.
                if (childLeft < frameleft) {
                    childLeft = frameleft;
                }
                if (childLeft > frameRight - width) {
                    childLeft = frameRight - width;
                }
                int childTop;
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = (frameTop + frameBottom - height) / 2;
                        break;
                    case Gravity.BOTTOM:
                        childTop = frameBottom - height;
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = frameTop;
                }

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }
}
