/*
 * A ToggleButton whose font adapts to its bounds. It forwards setters, text access, measuring and
 * change callbacks to a FontFitTextViewBase helper, and implements SuperCaller so that helper can
 * reach ToggleButton's inherited behaviour without looping back into these overrides.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ToggleButton;

public class FontFitToggleButton extends ToggleButton implements FontFitTextViewBase.SuperCaller{
	/**
	 * Has no initializer on purpose: a helper created by base() while the superclass constructor
	 * runs survives, whereas an initializer would reset it to null afterwards.
	 */
	private FontFitTextViewBase<ToggleButton> mBase;
	
	/**
	 * Created on first use, so any override reached while the superclass constructor runs still
	 * gets a helper.
	 */
	private FontFitTextViewBase<ToggleButton> base(){
		if( mBase == null )
			mBase = new FontFitTextViewBase<ToggleButton>(this);
		
		return mBase;
	}
	
	public FontFitToggleButton(Context context) {
		super(context);
		
		// Without attributes the helper keeps its defaults: no font bounds and no line limit.
		base().initialize(context, null);
	}
	
	public FontFitToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		base().initialize(context, attrs);
	}

	public FontFitToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		base().initialize(context, attrs);
	}

	@Override
	public void setLines(int lines) {
		base().setLines(lines);
	}
	
	@Override
	public void setMaxLines(int maxLines){
		base().setMaxLines(maxLines);
	}
	
	@Override
	public void setMaxWidth(int maxpixels)
	{
		base().setMaxWidth(maxpixels);
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type){
		base().setText(text, type);
	}
	
	@Override
	public CharSequence getText(){
		// Returns the text as given to setText, not the filtered text the view may be displaying.
		return base().getText();
	}
	
	@Override
	public int length(){
		return base().length();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		base().onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
    protected void onTextChanged(CharSequence text, int start, int before, int after){
		base().onTextChanged(text, start, before, after);
    }
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
		base().onSizeChanged(w, h, oldw, oldh);
    }

	//  super caller functions used by FontFitTextViewBase
    public void callSuperSetLines(int lines) {
    	super.setLines(lines);
    }
	public void callSuperSetMaxLines(int maxLines){
		super.setMaxLines(maxLines);
	}
	public void callSuperSetMaxWidth(int maxpixels){
		super.setMaxWidth(maxpixels);
	}
	public void callSuperOnSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	public void callSuperSetText(CharSequence text, TextView.BufferType type){
		super.setText(text, type);
	}
	public void callSuperOnTextChanged(CharSequence text, int start, int before, int after){
		super.onTextChanged(text, start, before, after);
	}
	public void callSuperOnMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Used by the helper's measure paths; calling this class's onMeasure here instead would
		// re-enter the helper.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public void callSuperSetMeasuredDimension(int w, int h){
		super.setMeasuredDimension(w, h);
	}
}
