/*
 * Provides header title and subtitle hooks for activities. The resource-id overloads resolve the
 * text and delegate to the CharSequence overloads, which are empty here, so a subclass overrides
 * them to show the text.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;

public abstract class HeadedActivity extends Activity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * ヘッダのタイトルの設定
     */
    protected void setTitleInHeader(int resId) {
        setTitleInHeader(getResources().getText(resId));
    }

    protected void setTitleInHeader(CharSequence title) {
    }

    /**
     * ヘッダのサブタイトルの設定
     */
    protected void setSubtitleInHeader(int resId) {
        setSubtitleInHeader(getResources().getText(resId));
    }

    protected void setSubtitleInHeader(CharSequence title) {
    }
}
