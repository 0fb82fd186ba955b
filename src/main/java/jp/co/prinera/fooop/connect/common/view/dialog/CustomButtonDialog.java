package jp.co.prinera.fooop.connect.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.R;

/**
 * メッセージと縦に並んだボタンを表示するダイアログ
 * ボタンを押すとダイアログを閉じ、リスナーに要求コードと押されたボタンを通知する。
 */
public class CustomButtonDialog extends Dialog {

    /** キャンセルボタンのID */
    private static final int CANCEL_BUTTON_ID = 0;

    /**
     * ボタンのクリックリスナー
     */
    public interface OnClickListener {
        void onDialogButtonClick(int requestCode, DialogButton button);
    }

    /**
     * ダイアログのボタン
     */
    public static class DialogButton {
        private int mId;
        private String mLabel;
        private int mLayout = R.layout.custom_button_dialog_button;

        public DialogButton(int id, String label) {
            mId = id;
            mLabel = label;
        }

        public int getId() {
            return mId;
        }

        /**
         * ボタンのレイアウトを設定する(ルートがTextViewのレイアウト)
         * @param layoutRes レイアウトリソースID
         */
        public void setLayout(int layoutRes) {
            mLayout = layoutRes;
        }
    }

    private final int mRequestCode;
    private final List<DialogButton> mButtons = new ArrayList<DialogButton>();
    private CharSequence mMessage;
    private Integer mSelectedId;
    private OnClickListener mListener;

    private CustomButtonDialog(Activity activity, int requestCode) {
        super(activity, R.style.CustomDialogTheme);
        setOwnerActivity(activity);
        mRequestCode = requestCode;
    }

    /**
     * ダイアログを生成する
     * @param activity 表示するActivity
     * @param requestCode リスナーに返す要求コード
     * @return ダイアログ
     */
    public static CustomButtonDialog createInstance(Activity activity, int requestCode) {
        return new CustomButtonDialog(activity, requestCode);
    }

    public CustomButtonDialog add(DialogButton button) {
        mButtons.add(button);
        return this;
    }

    /**
     * キャンセルボタン(ID 0)を追加する
     */
    public CustomButtonDialog addCancel() {
        return add(new DialogButton(CANCEL_BUTTON_ID, getContext().getString(R.string.common_cancel)));
    }

    public CustomButtonDialog message(int resId) {
        return message(getContext().getString(resId));
    }

    public CustomButtonDialog message(String message) {
        mMessage = message;
        return this;
    }

    /**
     * 選択状態で表示するボタンのIDを設定する
     */
    public CustomButtonDialog selectedButton(Integer id) {
        mSelectedId = id;
        return this;
    }

    public CustomButtonDialog listener(OnClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 設定内容からダイアログの表示を作る
     * @return このダイアログ
     */
    public CustomButtonDialog make() {
        setContentView(R.layout.custom_button_dialog);

        TextView messageView = (TextView) findViewById(R.id.description);
        messageView.setText(mMessage);
        messageView.setVisibility(mMessage != null ? View.VISIBLE : View.GONE);

        ViewGroup buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
        buttonLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final DialogButton button : mButtons) {
            TextView view = (TextView) inflater.inflate(button.mLayout, buttonLayout, false);
            view.setText(button.mLabel);
            view.setSelected(mSelectedId != null && mSelectedId.intValue() == button.getId());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onDialogButtonClick(mRequestCode, button);
                    }
                }
            });
            buttonLayout.addView(view);
        }
        return this;
    }
}
