/*
 * Shows a progress dialog with a custom theme and layout, plus an optional message line that is
 * hidden whenever no message is given.
 */
package jp.co.prinera.fooop.connect.common.view.list;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;

/**
 * プログレス表示ダイアログ
 *
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.Theme_CustomProgressDialog);
        // The content view has to be set before either setProgressText overload runs, because both
        // look up the text view inside it; the other two constructors chain here first for that
        // reason.
        setContentView(R.layout.custom_progress_dialog);
    }

    public CustomProgressDialog(Context context, int resId) {
        this(context);
        setProgressText(resId);
    }

    public CustomProgressDialog(Context context, CharSequence text) {
        this(context);
        setProgressText(text);
    }

    public void setProgressText(int resId) {
        View view = findViewById(R.id.progress_text);
        TextView progressText = (TextView)view;
        // A resource id of 0 means no message: the text view is set to GONE so it takes no space,
        // and its old text is cleared.
        if(resId == 0) {
            progressText.setVisibility(View.GONE);
            progressText.setText(null);
        }else{
            progressText.setText(resId);
            progressText.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressText(CharSequence text) {
        View view = findViewById(R.id.progress_text);
        TextView progressText = (TextView)view;
        // Null and empty text both count as no message, matching the 0 case of the resource-id
        // overload.
        if(TextUtils.isEmpty(text)) {
            progressText.setVisibility(View.GONE);
            progressText.setText(null);
        }else{
            progressText.setText(text);
            progressText.setVisibility(View.VISIBLE);
        }
    }
}
