/*
 * A GridView that reads the size of its item images from XML attributes, falling back to 80dp for
 * width and height converted to pixels, and exposes them through getters for whoever builds the
 * items. When measured, it asks the grid for as much height as its rows need and writes that
 * height back into its own layout params, so every row is laid out at full height rather than
 * scrolled.
 */
package jp.co.prinera.fooop.connect.init.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalsavel.util.ScreenUtils;

import jp.co.prinera.fooop.connect.R;

public class ProfileGridView extends GridView {
	private static final String TAG = ProfileGridView.class.getSimpleName();
	
	private static final int DEFAULT_IMAGE_WIDTH = 80; // dp
	private static final int IMAGE_HEIGHT = 80; // dp
	
	private int mWidth;
	private int mHeight;

	public ProfileGridView(Context context) {
        // Skips setup, so both image sizes stay 0 for a view built this way.
        super(context);
    }
    
    public ProfileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }
    
    public ProfileGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileGridView);
		
		// The defaults are converted to pixels first because getDimension returns pixels and uses
		// the fallback unchanged.
		mWidth = ScreenUtils.dipToPixel(context, DEFAULT_IMAGE_WIDTH);
		mHeight = ScreenUtils.dipToPixel(context, IMAGE_HEIGHT);
		
		mWidth = (int)tArray.getDimension(R.styleable.ProfileGridView_imageWidth, mWidth);
		mHeight = (int)tArray.getDimension(R.styleable.ProfileGridView_imageHeight, mHeight);
		
		// Recycling returns the array to the framework, so it must come after both reads.
		tArray.recycle();
	}	
	
	public int getImageWidth() { return mWidth; }
	public int getImageHeight() { return mHeight; }
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a large height
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted down because a MeasureSpec keeps its mode in the top two bits;
        // AT_MOST with this bound lets the grid measure all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();

        // Adjust with actual height
        params.height = getMeasuredHeight();
    }
}
