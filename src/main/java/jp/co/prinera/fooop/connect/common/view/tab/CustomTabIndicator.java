package jp.co.prinera.fooop.connect.common.view.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;

/**
 * アイコンと文字を表示するタブのインジケータ
 * TabSpec.setIndicator(View)に渡す。
 */
public class CustomTabIndicator extends FrameLayout {

    private TextView mTextView;

    private CustomTabIndicator(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_tab_indicator, this);
        mTextView = (TextView) findViewById(R.id.tab_icon_text);
    }

    /**
     * インジケータを生成する
     * @param context コンテキスト
     * @return インジケータ
     */
    public static CustomTabIndicator create(Context context) {
        return new CustomTabIndicator(context);
    }

    /**
     * 文字を設定する
     * @param resId 文字列リソースID
     * @return このインジケータ
     */
    public CustomTabIndicator text(int resId) {
        mTextView.setText(resId);
        return this;
    }

    /**
     * 文字の上に表示するアイコンを設定する
     * @param resId drawableリソースID
     * @return このインジケータ
     */
    public CustomTabIndicator icon(int resId) {
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        return this;
    }
}
