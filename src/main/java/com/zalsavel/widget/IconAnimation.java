package com.zalsavel.widget;

import android.graphics.drawable.Drawable;

/**
 * アイコンアニメーションのデータ
 *
 */
public class IconAnimation {

    /**
     * 描画データ
     */
    private Drawable drawable = null;

    /**
     * 参照点
     * <pre>
     *  [0] x座標(drawableの横軸)
     *  [1] y座標
     * </pre>
     */
    private int[] referencePoint = null;

    /**
     * アニメーションデータを取得する
     * @return アニメーションデータ
     */
    public Drawable getDrawable(){
        return drawable;
    }

    /**
     * アニメーションデータを設定する
     * @param drawable アニメーションデータ
     */
    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }

    /**
     * 参照点を取得する
     * @return 参照点
     */
    public int[] getReferencePoint(){
        // Returns the stored array itself, not a copy. May be null; single-image icons set none.
        return referencePoint;
    }

    /**
     * 参照点を設定する
     * @param referencePoint 参照点
     */
    public void setReferencePoint(int[] referencePoint){
        this.referencePoint = referencePoint;
    }

}
