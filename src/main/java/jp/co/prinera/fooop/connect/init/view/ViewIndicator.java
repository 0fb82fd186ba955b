package jp.co.prinera.fooop.connect.init.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import jp.co.prinera.fooop.connect.R;

/**
 * ViewPagerのページ数と現在位置を点で表示するビュー
 * 属性: active/inactive(色または画像)、radius(点の半径)、distance(点の中心の間隔)
 */
public class ViewIndicator extends View {

    private static final float DEFAULT_RADIUS = 4; // dp
    private static final float DEFAULT_DISTANCE = 16; // dp

    private Drawable mActive;
    private Drawable mInactive;
    private float mRadius;
    private float mDistance;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private int mPosition;

    public ViewIndicator(Context context) {
        super(context);
        setup(context, null);
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ViewIndicator);
        mActive = tArray.getDrawable(R.styleable.ViewIndicator_active);
        mInactive = tArray.getDrawable(R.styleable.ViewIndicator_inactive);
        mRadius = tArray.getDimension(R.styleable.ViewIndicator_radius, DEFAULT_RADIUS * density);
        mDistance = tArray.getDimension(R.styleable.ViewIndicator_distance, DEFAULT_DISTANCE * density);
        tArray.recycle();

        if (mActive == null) {
            mActive = new ColorDrawable(Color.DKGRAY);
        }
        if (mInactive == null) {
            mInactive = new ColorDrawable(Color.LTGRAY);
        }
    }

    /**
     * 点の数を決めるViewPagerを設定する
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        requestLayout();
        invalidate();
    }

    /**
     * 現在のページ位置を設定する
     */
    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    private int getCount() {
        return (mViewPager != null && mViewPager.getAdapter() != null) ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(count > 0 ? (count - 1) * mDistance + mRadius * 2 : 0)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float total = (count - 1) * mDistance + mRadius * 2;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            Drawable d = (i == mPosition) ? mActive : mInactive;
            float cx = left + mRadius + i * mDistance;
            if (d instanceof ColorDrawable) {
                // 色指定は円で描く
                mPaint.setColor(((ColorDrawable) d).getColor());
                canvas.drawCircle(cx, cy, mRadius, mPaint);
            } else {
                d.setBounds((int) (cx - mRadius), (int) (cy - mRadius), (int) (cx + mRadius), (int) (cy + mRadius));
                d.draw(canvas);
            }
        }
    }
}
