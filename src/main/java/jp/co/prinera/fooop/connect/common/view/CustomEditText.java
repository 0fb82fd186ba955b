package jp.co.prinera.fooop.connect.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * IMEより先にキーイベント(戻るキー等)を受け取れるEditText
 */
public class CustomEditText extends EditText {

    /**
     * IMEより先にキーを受け取るリスナー
     */
    public interface CustomIMEListener {
        /**
         * @return trueならイベントを消費する
         */
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    private CustomIMEListener mListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CustomIMEListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mListener != null && mListener.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
