/*
 * Shrinks or grows a TextView's font so its text fits the measured width, height or both. Once the
 * font reaches its minimum on a multi-line view, it switches to line-break filtering with tail
 * truncation instead. The host view forwards its setters, measuring and change callbacks here.
 * This helper keeps the caller's original text and line limit, binary-searches a font size in
 * refitText through isTooBig, and reaches the host's inherited TextView behaviour through
 * SuperCaller. onMeasure picks the font-fit or truncated path from mUsingTailTruncatedTextView,
 * which refitText and setText switch, and the host must implement SuperCaller because every
 * forwarded call casts the view to it.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.util.ScreenUtils;

public class FontFitTextViewBase<T extends TextView> {
	/**
	 * Entry points into the host's inherited TextView methods; going through these instead of the
	 * view's own methods avoids re-entering the host's overrides, which delegate back to this
	 * class.
	 */
	public interface SuperCaller {
		public void callSuperSetLines(int lines);
		public void callSuperSetMaxLines(int maxLines);
		public void callSuperSetMaxWidth(int maxpixels);
		public void callSuperSetText(CharSequence text, TextView.BufferType type);
		public void callSuperOnTextChanged(CharSequence text, int start, int before, int after);
		public void callSuperOnSizeChanged(int w, int h, int oldw, int oldh);
		public void callSuperOnMeasure(int widthMeasureSpec, int heightMeasureSpec);
		public void callSuperSetMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec);
	}
	
	private TextView.BufferType mOriginalBufferType;
	/**
	 * Text as last given to setText, with null stored as an empty string; getText and length
	 * report this rather than the filtered text the view may be showing.
	 */
	private CharSequence mOriginalText;
	/**
	 * NaN means no bound was given, and refitText then falls back to its computed bounds.
	 */
	private float mMaxFontSize = Float.NaN;
	private float mMinFontSize = Float.NaN;
	private int mMaxWidth = Integer.MAX_VALUE;
	/**
	 * Set by each font-fit measure pass from the measure-spec modes; refitText does nothing while
	 * both are false.
	 */
	private boolean mCalcWidth = false;
	private boolean mCalcHeight = false;
	
	private boolean mUsingTailTruncatedTextView = false;
	/**
	 * -1 when no line limit is known; a limit above 1 allows truncation once the font is at its
	 * minimum size.
	 */
	private int mMaxLines = -1;
	
	private TailTruncatedTextView.LinebreakFilter mLinebreakFilter;
	private Paint mTestPaint;
	private T mTextView;
	
	public FontFitTextViewBase(T textView){
		mTextView = textView;
		mUsingTailTruncatedTextView = false;
		mLinebreakFilter = new TailTruncatedTextView.LinebreakFilter(mTextView);
		
		mTestPaint = new Paint();
		// A separate paint lets isTooBig try sizes without touching the view's own paint.
		mTestPaint.set(mTextView.getPaint());
	}
	
	public void initialize(Context context, AttributeSet attrs){
		if( attrs != null ){
			// Font bounds come from attributes with no namespace and are parsed into pixels.
			String s = attrs.getAttributeValue(null, "maxFontSize");
			if( s != null ) mMaxFontSize = ScreenUtils.parseDimensionToPixel(context, s);
			
			s = attrs.getAttributeValue(null, "minFontSize");
			if( s != null ) mMinFontSize = ScreenUtils.parseDimensionToPixel(context, s);
			
			// android:maxLines takes precedence; android:lines is the fallback
			TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines, android.R.attr.lines});
			mMaxLines = a.getInteger(0, mMaxLines);
			// getInteger returns the default -1 when android:maxLines is absent, which triggers
			// the android:lines fallback.
			if(mMaxLines == -1) {
				mMaxLines = a.getInteger(1, -1);
			}
			a.recycle();
		}
	}
	
	public void setLines(int lines) {
		// Remembered so refitText and onMeasureTailTruncated know the limit, while the super call
		// still applies it to the view.
		mMaxLines = lines;
		((SuperCaller)mTextView).callSuperSetLines(lines);
	}
	
	public void setMaxLines(int maxLines){
		mMaxLines = maxLines;
		((SuperCaller)mTextView).callSuperSetMaxLines(maxLines);
	}
	
	public void setMaxWidth(int maxpixels){
		mMaxWidth = maxpixels;
		((SuperCaller)mTextView).callSuperSetMaxWidth(maxpixels);
	}
	
	public void setText(CharSequence text, TextView.BufferType type){
		mOriginalText = text != null ? text : "";
		mOriginalBufferType = type;
		// New text leaves truncation mode and drops the line-break filter, so the next measure
		// takes the font-fit path again.
		if( mUsingTailTruncatedTextView){
			mUsingTailTruncatedTextView = false;
			mTextView.setFilters(new InputFilter[0]);
		}
		((SuperCaller)mTextView).callSuperSetText(text, type);
	}
	
	public CharSequence getText(){
		return mOriginalText;
	}
	
	public int length(){
		return mOriginalText.length();
	}
	
	/**
	 * Returns true only when a single-line view ends at the maximum font size, which the font-fit
	 * measure uses to keep the superclass measurement.
	 */
	private boolean refitText(CharSequence text, int textWidth, int textHeight)
	{
		boolean shouldRequestLayout = false;
		
		if( mUsingTailTruncatedTextView )
			return false;
		
		if( text == null )
			return false;
        
        // Before a measure pass sets a constraint, or while the constrained size is zero or less,
        // the font is left unchanged.
        if (!mCalcWidth && !mCalcHeight)
        	return false;
        
		if (mCalcWidth && textWidth <= 0)
			return false;
		
		if (mCalcHeight && textHeight <= 0)
			return false;
		
        // Get width and height without padding
        textWidth -= mTextView.getTotalPaddingLeft() + mTextView.getTotalPaddingRight();
        textHeight -= mTextView.getCompoundPaddingTop() + mTextView.getCompoundPaddingBottom();

        // Without explicit bounds the search runs from 2 px up to the content height, capped at
        // 1000 px.
        float hi = !Float.isNaN(mMaxFontSize) ? mMaxFontSize : Math.min(textHeight, 1000);
        float lo = !Float.isNaN(mMinFontSize) ? mMinFontSize : 2;
        final float max = hi;
        final float min = lo;
        final float threshold = 0.5f; // How close we have to be

        mTestPaint.set(mTextView.getPaint());

        // Binary search keeps lo as a size that fits and hi as one that doesn't, until they are
        // within 0.5 px. With min 10, max 20 and text that fits at every size, lo climbs 15, 17.5,
        // 18.75, 19.375, 19.6875 and stops with hi - lo = 0.3125.
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2;
            if (isTooBig(size, text, textWidth, textHeight)) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }

        // Results within 0.5 px of a bound snap to it exactly so the equality tests below can
        // detect the limits; in the example max - lo = 0.3125, so lo becomes 20.
        if (hi - min <= threshold)
        	lo = min;
        else if (max - lo <= threshold)
        	lo = max;
        
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        
        // At the minimum size a multi-line view switches to truncation: the filter is set up for
        // the content width and line limit, then the original text is set again through super so
        // it passes through the filter.
        if( lo == min && mMaxLines > 1){
        	//	if not using TextTruncator, then initialize TextTruncator
        	if( !mUsingTailTruncatedTextView ){
	        	mUsingTailTruncatedTextView = true;
	        	
	        	mTextView.setFilters(new InputFilter[]{mLinebreakFilter});
	        	mLinebreakFilter.init(textWidth, mMaxLines);			
				((SuperCaller)mTextView).callSuperSetText(mOriginalText, mOriginalBufferType);
        	}
        }
        else if( lo == max && mMaxLines > 1){
        	//	if using TextTruncator, then free up TextTruncator
        	if( mUsingTailTruncatedTextView ){
	        	// Back at the maximum size, the filter is removed and the original text is
	        	// restored unfiltered.
	        	mUsingTailTruncatedTextView = false;
	        	
	        	mTextView.setFilters(new InputFilter[0]);
	        	((SuperCaller)mTextView).callSuperSetText(mOriginalText, mOriginalBufferType);        		
        	}
        }
        else if( lo == max && mMaxLines == 1 ){
        	shouldRequestLayout = true;
        }

		return shouldRequestLayout;
	}

	private boolean isTooBig(float size, CharSequence text, float targetWidth, float targetHeight)
	{
		boolean bw = false;
		boolean bh = false;
		
		mTestPaint.setTextSize(size);
		
		Paint.FontMetrics fontMetrics = mTestPaint.getFontMetrics();
        // Line height from font metrics: from top, which is negative above the baseline, down to
        // bottom, truncated to int.
        int height = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);
        
        // The whole text is measured as one line, so wrapping isn't taken into account; reaching
        // the target exactly counts as too big.
        bw = ( mTestPaint.measureText(text.toString()) >= targetWidth );
        bh = ( height >= targetHeight );
	        
        if (mCalcWidth && mCalcHeight)
			return bw || bh;
        else if (mCalcWidth)
			return bw;
        else if (mCalcHeight)
			return bh;
        else
            return false;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if( mUsingTailTruncatedTextView )
			onMeasureTailTruncated(widthMeasureSpec, heightMeasureSpec);
		else 
			onMeasureFontFit(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void onMeasureTailTruncated(int widthMeasureSpec, int heightMeasureSpec){
		// Width is capped by setMaxWidth. The line limit comes from mMaxLines, else from how many
		// line heights fit the given height, else it is unlimited.
		int widthSize = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), mMaxWidth);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		int maxLines = Integer.MAX_VALUE;
		
		if( mMaxLines > 0 )
			maxLines = mMaxLines;
		else if(heightSize > 0)
			maxLines = heightSize / mTextView.getLineHeight();
		
		// With a known width the filter is re-initialised for the content width and the text is
		// set again, so truncation follows the new bounds before the superclass measures.
		if(widthSize > 0){
			widthSize -= (mTextView.getTotalPaddingLeft() + mTextView.getTotalPaddingRight());
			
			mLinebreakFilter.init(widthSize, maxLines);
			((SuperCaller)mTextView).callSuperSetText(mOriginalText, mOriginalBufferType);
		}
			
		((SuperCaller)mTextView).callSuperOnMeasure(widthMeasureSpec, heightMeasureSpec);
		
		return;
	}
	
	private void onMeasureFontFit(int widthMeasureSpec, int heightMeasureSpec){
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		
		//  Reset constraints. They are set below according to the modes
        //  of the measure specs
        mCalcHeight = false;
        mCalcWidth = false;
        // Width is fitted for EXACTLY and AT_MOST, height only for EXACTLY; UNSPECIFIED gives no
        // bound to fit to.
        if( widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST)
        	mCalcWidth = true;
        if( heightMode == View.MeasureSpec.EXACTLY )
        	mCalcHeight = true;
        
        ((SuperCaller)mTextView).callSuperOnMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // The superclass measures first so its measured height can serve as the height to fit.
        if( mCalcWidth || mCalcHeight ){
    		int parentWidth = mCalcWidth ? Math.min(View.MeasureSpec.getSize(widthMeasureSpec), mMaxWidth) : mTextView.getMeasuredWidth();
    		
			int height = mTextView.getMeasuredHeight();
			// Unless refit reported a single line at full size, the view takes the whole available
			// width.
			if (!refitText(mTextView.getText(), parentWidth, height)) {
				((SuperCaller)mTextView).callSuperSetMeasuredDimension(parentWidth, height);
			}
			else{
   				// Width stops being a constraint for refits from onTextChanged and onSizeChanged
   				// until the next measure pass resets the flags.
   				mCalcWidth = false;
			}
    	}
	}

    protected void onTextChanged(CharSequence text, int start, int before, int after){
    	((SuperCaller)mTextView).callSuperOnTextChanged(text, start, before, after);
    	
		// Uses the current laid-out size; before the first measure pass both flags are false, so
		// nothing is refitted.
		refitText(text, mTextView.getWidth(), mTextView.getHeight());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	((SuperCaller)mTextView).callSuperOnSizeChanged(w, h, oldw, oldh);
    	
        if (w != oldw || h != oldh) {
            refitText(mTextView.getText(), w, h);
        }
    }
}
