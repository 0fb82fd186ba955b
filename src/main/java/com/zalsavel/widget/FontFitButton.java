/*
 * A Button that hands its text, line-count, max-width, measure, size-change and text-change calls
 * to a FontFitTextViewBase helper, which reaches Button's own behavior back through the
 * SuperCaller methods. base creates the helper on first use. Button's constructor can call
 * overridden methods such as setText before this constructor body runs, while mBase is still null.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FontFitButton extends Button implements FontFitTextViewBase.SuperCaller {

	private FontFitTextViewBase<Button> mBase;
	
	private FontFitTextViewBase<Button> base() {
		if ( mBase == null )
			mBase = new FontFitTextViewBase<Button>(this);
		return mBase;
	}
	
	public FontFitButton(Context context) {
		super(context);
		// The code-only constructor passes null attributes, so initialize must cope with a null
		// set.
		base().initialize(context, null);
	}
	
	public FontFitButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		base().initialize(context, attributeSet);
	}

	public FontFitButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		base().initialize(context, attributeSet);
	}
	
	@Override
	public void setLines(int lines) {
		base().setLines(lines);
	}
	public void setMaxLines(int maxLines) {
		base().setMaxLines(maxLines);
	}
	public void setMaxWidth(int maxpixels) {
		base().setMaxWidth(maxpixels);
	}
	public void setText(CharSequence text, BufferType type) {
		base().setText(text, type);
	}
	
	public CharSequence getText() {
		return base().getText();
	}
	public int length() {
		return base().length();
	}
	
	/**
	 * Measuring is handed entirely to the helper, so it must end in callSuperOnMeasure or
	 * callSuperSetMeasuredDimension, or Android throws IllegalStateException for a missing
	 * measured size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		base().onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		base().onTextChanged(text, start, before, after);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		base().onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * The callSuper methods call Button's implementation directly; routing them through the
	 * overrides above would send the helper back into itself.
	 */
	@Override
	public void callSuperSetLines(int lines) {
		super.setLines(lines);
	}
	@Override
	public void callSuperSetMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
	}
	@Override
	public void callSuperSetMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
	}
	@Override
	public void callSuperOnSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public void callSuperSetText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
	@Override
	public void callSuperOnTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
	}
	@Override
	public void callSuperOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public void callSuperSetMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec) {
		super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
}
