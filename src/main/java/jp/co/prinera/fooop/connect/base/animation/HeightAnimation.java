package jp.co.prinera.fooop.connect.base.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * ビューの高さを変化させるアニメーション
 */
public class HeightAnimation extends Animation {

    private final LinearLayout mView;
    private final int mFromHeight;
    private final int mToHeight;

    /**
     * @param view 高さを変えるビュー
     * @param fromHeight 開始時の高さ
     * @param toHeight 終了時の高さ
     */
    public HeightAnimation(LinearLayout view, int fromHeight, int toHeight) {
        mView = view;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
