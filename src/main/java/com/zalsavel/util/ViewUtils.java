/*
 * Drops drawable references from a whole view tree so the bitmaps they hold can be released. For
 * each view, the drawable of the first matching view type is cleared, then its background and
 * drawing cache, and then every child of a ViewGroup gets the same treatment, depth first.
 */
package com.zalsavel.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavel.widget.WebImageView;

public final class ViewUtils {
    
    /**
     * Viewから{@code android.graphics.drawable.Drawable}関連を開放します。
     * {@code android.activity.Activity#onDestroy()}で呼び出す事により、<br>
     * Dalvik HeapへのBitmapの多重ロードを防げます。<br>
     * 注意点として、キャッシュされたBitmapの破棄は行いません。
     * @param v クリーンナップするViewを指定します。
     */
    public static void cleanupDrawable(View v) {
        
        // The branches are exclusive and AbsSeekBar extends ProgressBar, so the AbsSeekBar branch
        // must come before the ProgressBar one for its thumb to be cleared.
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        } else if (v instanceof TextView) {
            ((TextView) v).setCompoundDrawables(null, null, null, null);
        } else if (v instanceof AbsSeekBar) {
            ((AbsSeekBar) v).setThumb(null);
            ((AbsSeekBar) v).setProgressDrawable(null);
        } else if (v instanceof ProgressBar) {
            ((ProgressBar) v).setProgressDrawable(null);
        } else if (v instanceof WebImageView) {
            ((WebImageView) v).setErrorDrawable(null);
        }
        
        v.setBackgroundDrawable(null);
        v.destroyDrawingCache();
        
        if (v instanceof ViewGroup) {
            int children = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < children; i++) {
                ViewUtils.cleanupDrawable(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Private so the class serves only its static method.
     */
    private ViewUtils() {
    }

}
