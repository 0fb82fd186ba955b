package com.zalsavel.pochi;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.io.IOException;

import jp.co.prinera.fooop.connect.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アプリケーション固有のダイアログメッセージクラス
 */
public class FocoMessage extends Message {

	public FocoMessage(Context context) {
		// Every dialog built by this class uses CustomDialogTheme.
		super(context, R.style.CustomDialogTheme);
	}
	
	/**
	 * メッセージ関係の初期化
	 * @param context
	 */
	@Override
	protected void initMessage(Context context) {
		super.initMessage(context);
		// The width is applied after the base initialisation. It comes from the custom_dialog
		// layout's maximum and the screen width.
		setWindowWidth(context);//ダイアログのサイズを設定 
	}

	/**
	 * OKダイアログを表示する
	 * @param message メッセージ文字列
	 */
	@Override
	public void show(CharSequence message) {
		// Single-button dialog: null is passed for the second button's label and listener.
		show(message, getContext().getText(R.string.common_ok), null, null, null);
	}
	
	/**
	 * OKダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 */
	public void show(int message) {
		show(getContext().getText(message));
	}
	
	/**
	 * OKダイアログを表示する
	 * @param message メッセージ文字列
	 * @param positiveListener OKボタン押下リスナー
	 */
	@Override
	public void show(CharSequence message, View.OnClickListener positiveListener) {
		show(message, getContext().getText(R.string.common_ok), positiveListener, null, null);
	}

	
	/**
	 * OKダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 * @param positiveListener OKボタン押下リスナー
	 */
	public void show(int message, View.OnClickListener positiveListener) {
		show(getContext().getText(message), positiveListener);
	}

	/**
	 * OK/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列
	 * @param positiveListener OKボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	@Override
	public void showOkCancel(CharSequence message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

		show(message,
				getContext().getText(R.string.common_ok),
				positiveListener,
				getContext().getText(R.string.common_cancel),
				negativeListener);
	}

	/**
	 * OK/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 * @param positiveListener OKボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	public void showOkCancel(int message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		showOkCancel(getContext().getText(message), positiveListener, negativeListener);
	}
	
	/**
	 * 再試行/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列
	 * @param positiveListener 再試行ボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	public void showRetryCancel(CharSequence message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
 
		show(message,
				getContext().getText(R.string.common_retry),
				positiveListener,
				getContext().getText(R.string.common_cancel),
				negativeListener);
	}

	/**
	 * 再試行/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 * @param positiveListener 再試行ボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	public void showRetryCancel(int message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		showRetryCancel(getContext().getText(message), positiveListener, negativeListener);
	}

	/**
	 * チェックボックスつきOK/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列
	 * @param positiveListener OKボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	public void showCheckboxOkCancel(CharSequence message, CharSequence checkBoxMessage, View.OnClickListener positiveListener, View.OnClickListener negativeListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {

		// The checkbox belongs to the dialog's own layout. Its listener, text and visibility are
		// set before the dialog is shown.
		CheckBox checkBox = (CheckBox)findViewById(R.id.tvCheckbox);
		checkBox.setOnCheckedChangeListener(checkedChangeListener);
		checkBox.setText(checkBoxMessage);
		checkBox.setVisibility(View.VISIBLE);

		show(message,
				getContext().getText(R.string.common_ok),
				positiveListener,
				getContext().getText(R.string.common_cancel),
				negativeListener);
	}

	/**
	 * チェックボックス付きOK/キャンセルのダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 * @param positiveListener OKボタン押下リスナー
	 * @param negativeListener キャンセルボタン押下リスナー
	 */
	public void showCheckboxOkCancel(int message, int checkBoxMessage, View.OnClickListener positiveListener, View.OnClickListener negativeListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		showCheckboxOkCancel(getContext().getText(message), getContext().getText(checkBoxMessage), positiveListener, negativeListener, checkedChangeListener);
	}
	/**
	 * はい/いいえのダイアログを表示する
	 * @param message メッセージ文字列
	 * @param positiveListener はいボタン押下リスナー
	 * @param negativeListener いいえボタン押下リスナー
	 */
	@Override
	public void showYesNo(CharSequence message,  View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
	
		show(message,
				getContext().getText(R.string.common_yes),
				positiveListener,
				getContext().getText(R.string.common_no),
				negativeListener);
	}
	
	/**
	 * はい/いいえダイアログを表示する
	 * @param message メッセージ文字列リソースID
	 * @param positiveListener はいボタン押下リスナー
	 * @param negativeListener いいえボタン押下リスナー
	 */
	public void showYesNo(int message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		showYesNo(getContext().getText(message), positiveListener, negativeListener);
	}

	@Override
	public void show(AppException ex) {
		// An error shows ex.message() with only the OK button and no click listener.
		show(ex.message(), null);
	}

	@Override
	public void show(AppException ex, View.OnClickListener listener) {
		show(ex.message(), listener);
	}
	
	/**
	 * ダイアログのサイズをxmlで指定したサイズ/画面幅の90%の小さい方に変更する
	 * 
	 */
	protected void setWindowWidth(Context context) {
		//ダイアログの最大サイズをxmlより取得する
		AttributeSet as = null;
		
		// The layout XML is walked by hand to take the attributes of the first LinearLayout start
		// tag. If no such tag is found, as stays null.
		XmlResourceParser parser = context.getResources().getLayout(R.layout.custom_dialog);
		int state = 0;
		do {
			try {
				state = parser.next();
			} catch (XmlPullParserException e1) {
				// Parse errors are only printed, and the loop goes on with the previous state
				// value.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(state == XmlPullParser.START_TAG) {
				if(parser.getName().equals("LinearLayout")) {
	
					as = Xml.asAttributeSet(parser);
					break;
				}
			}
		}while (state != XmlPullParser.END_DOCUMENT);

		TypedArray tArray = context.obtainStyledAttributes(
				as, R.styleable.CustomDialog);
		parser.close();
		
		// Reads the CustomDialog styleable's maxWidth. A missing attribute yields Float.MAX_VALUE,
		// which the int cast clamps to Integer.MAX_VALUE, so the 90% width wins.
		int maxWidth = (int)tArray.getDimension(R.styleable.CustomDialog_maxWidth, Float.MAX_VALUE);
		
		// The TypedArray must be recycled once its value has been read.
		tArray.recycle();
		
		//xmlで指定されたサイズ、画面幅の90%から小さい方を最大ダイアログ幅とする 
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: with widthPixels 1080 this gives 972. A maximum of 600 uses 600, while a
		// maximum of 1200 uses 972.
		int dialogWidth = (int)(metrics.widthPixels * 0.9);

		if (maxWidth <= dialogWidth)
			lp.width = maxWidth;
		else
			lp.width = dialogWidth;
		
		// Only the width is capped; the height follows the content.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		this.getWindow().setAttributes(lp);
	}
}
