/*
 * An image view built as a FrameLayout that stacks an ImageView under a centered ProgressBar.
 * setImageURL and setImageFile hide the image, show the progress bar and queue a task on
 * WebImageManager. managerListener then shows the decoded bitmap, or the error drawable, but only
 * if that task is still mLastTask. It afterwards reports the file and error to
 * OnCompletedListener. Showing any image, or detaching from the window, removes the pending task
 * from the queue. Style, progress scale, decode type and android:src are read from XML attributes
 * in the constructor.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.util.Log;
import com.zalsavel.widget.WebImageManager.WebImageManagerListener;
import com.zalsavel.widget.WebImageManager.WebImageTask;

import java.io.File;

public class WebImageView extends FrameLayout {
	
	/**
	 * Matched at the start of the URL, ignoring case; such URLs load from a local path with no
	 * download.
	 */
	private static final String FILE_SCHEME = "file://";
	
	private static final String TAG = WebImageView.class.getSimpleName();
	
    public static interface OnLayoutChangeListener {
        void onLayoutChange(WebImageView view, boolean changed, int left, int top, int right, int bottom);
    }

    public static interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
	
	/**
	 * The only task whose result is shown; results of any other task are ignored.
	 */
	private WebImageManager.WebImageTask mLastTask;
	/**
	 * Lets setImageURL skip a repeat call with the same URL.
	 */
	private String mLastUrl;
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	/**
	 * Null keeps the progress bar's default size; otherwise it sets the bar's side as a fraction
	 * of the view height.
	 */
	private Float mProgressScale;
	private Drawable mErrorDrawable;
	private DecodeType mDecodeType;
	private DrawableModifier mDrawableModifier = null;
    private OnLayoutChangeListener mLayoutChangeListener = null;
    private OnSizeChangedListener mSizeChangedListener = null;
	
	private static final String IMAGE_STYLE_TAG = "image_style";
	private static final String CIRCULATOR_SCALE_TAG = "circulator_scale";
	private static final String DECODE_TYPE_TAG = "decode_type";
	/**
	 * Sentinel for an absent attribute.
	 */
	private static final float DEFAULT_CIRCULATOR_SCALE = -1.f;
	
	/**
	 * Construct WebImageView
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

        // CENTER_CROP applies when image_style is missing or not recognized.
        ScaleType st = ScaleType.CENTER_CROP;
        if (attrs != null) {
        	// A null namespace reads attributes by their bare name.
        	String style = attrs.getAttributeValue(null, IMAGE_STYLE_TAG);
        	if ("fit_center".equals(style)) {
                st = ScaleType.FIT_CENTER;
        	}
        	else if ("center_crop".equals(style)) {
                st = ScaleType.CENTER_CROP;
        	}
        }

		mImageView = new ImageView(context);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(st);
		addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		if (attrs != null) {
			float scale = attrs.getAttributeFloatValue(null, CIRCULATOR_SCALE_TAG, DEFAULT_CIRCULATOR_SCALE);
			// An explicit value of -1 cannot be told apart from an absent attribute and also gives
			// null.
			if (scale == DEFAULT_CIRCULATOR_SCALE) {
				mProgressScale = null;
			}
			else {
				mProgressScale = Float.valueOf(scale);
			}
		}
		else {
			mProgressScale = null;
		}
		mErrorDrawable = null;
		if (attrs != null) {
			// Missing or unrecognized values fall back to Scalling.
			String decodeType = attrs.getAttributeValue(null, DECODE_TYPE_TAG);
			if ("scalling".equals(decodeType)) {
				mDecodeType = DecodeType.Scalling;
			}
			else if ("normal".equals(decodeType)) {
				mDecodeType = DecodeType.Normal;
			}
			else if ("fitting".equals(decodeType)) {
				mDecodeType = DecodeType.Fitting;
			}
			else {
				mDecodeType = DecodeType.Scalling;
			}
		}
		else {
			mDecodeType = DecodeType.Scalling;
		}

        if (attrs != null) {
            int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (resourceId != 0) {
                Resources resources = context.getResources();
                // Goes through setImageDrawable, which also clears mLastUrl.
                setImageDrawable(resources.getDrawable(resourceId));
            }
        }
	}
	
	public WebImageView(Context context) {
		this(context, null);
	}
	
	public static enum DecodeType {
		Normal,
		Scalling,
		Fitting
	}
	
	public interface DrawableModifier {
		Drawable modifyDrawable(WebImageView imageView, Drawable d);
	}
	
	public void setImageURL(String url, String cacheDir) {
		// The background is made opaque again on every call, even when the URL is unchanged.
		Drawable d = getBackground();
		if (d != null) {
			d.setAlpha(0xFF);
		}
		// A repeat call with the same URL does nothing until mLastUrl is cleared, either by
		// setImageDrawable or by a detach while a task is pending.
		if (mLastUrl != null && TextUtils.equals(mLastUrl, url)) return;
		mLastUrl = url;
		// Null or empty URL shows the error drawable, which clears the image if none is set.
		if (TextUtils.isEmpty(url)) {
			showImage(mErrorDrawable);
		}
		else {
			if (url.toLowerCase().indexOf(FILE_SCHEME) == 0) {
				File f = new File(url.substring(FILE_SCHEME.length()));
				if (!f.exists()) f = null;
				setImageFile(f);
			}
			else {
				// Cancelling first keeps at most one queued task per view.
				cancelAllTask();
				showProgress();
				mLastTask = WebImageManager.getInstance().createTask(this, url, cacheDir, managerListener);
				WebImageManager.getInstance().addTask(mLastTask);
			}
		}
	}

	private OnCompletedListener onCompletedListener;
	public static interface OnCompletedListener {
		public void onCompleted(WebImageView imageView, File file, HttpClientException error);
	}
	private void callListener(File f, HttpClientException e) {
		if (onCompletedListener != null) onCompletedListener.onCompleted(this, f, e);
	}
	
	/**
	 * A null file shows the error drawable at once; mLastUrl is left as it is.
	 */
	public void setImageFile(File f) {
		cancelAllTask();
		if (f != null) {
			showProgress();
			mLastTask = WebImageManager.getInstance().createTask(this, f, managerListener);
			WebImageManager.getInstance().addTask(mLastTask);
		}
		else {
			showImage(mErrorDrawable);
		}
	}
	
	public void setImageDrawable(Drawable d) {
		mLastUrl = null;
		showImage(d);
	}
	
	/**
	 * Every shown drawable cancels any pending task, so a later load result for it is dropped.
	 */
	private void showImage(Drawable d) {
		cancelAllTask();
		if (mDrawableModifier != null && d != null) {
			d = mDrawableModifier.modifyDrawable(this, d);
		}
		mProgressBar.setVisibility(View.GONE);
		mImageView.setImageDrawable(d);
	}
	
	private void showProgress() {
		mImageView.setImageDrawable(null);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Volatile because WebImageManager's worker thread reads it while waiting for a size.
	 */
	private volatile boolean detached = false; 
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		// Clearing the URL only when a load was pending lets a later setImageURL with the same URL
		// start the load again.
		if (mLastTask != null) mLastUrl = null;
		cancelAllTask();
	}
	
	public boolean isDetached() {
		return detached;
	}

	private void cancelAllTask() {
		if (mLastTask != null) {
			WebImageManager.getInstance().removeTask(mLastTask);
			mLastTask = null;
		}
	}
    
    /**
     * Called on the manager's handler thread, not on a worker.
     */
    protected WebImageManagerListener managerListener = new WebImageManagerListener() {
		@Override
		public void onStartLoading(WebImageTask task) {
			Log.d(TAG, "onStartLoading:" + task.getUrl());
		}
		@Override
		public void onFinishLoading(WebImageTask task, File file, Bitmap bmp, HttpClientException error) {
			Log.d(TAG, "onFinishLoading:" + task.getUrl());
			// A task that a worker took before it was cancelled still finishes and is ignored
			// here.
			if (mLastTask != task) return;
			WebImageView imageView = task.getImageView();
			Drawable d = null;
			if (bmp != null) {
				d = new BitmapDrawable(bmp);
			}
			else {
				d = mErrorDrawable;
			}
			// showImage also cancels and clears mLastTask before the completion listener runs.
			imageView.showImage(d);
			imageView.callListener(file, error);
			mLastTask = null;
		}
	};
    
    /**
     * Used by the decoder for a WRAP_CONTENT width; getScreenHeight plays the same role for
     * height.
     */
    public int getScreenWidth() {
    	Context context = getContext();
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	return display.getWidth();
    }
    
    public int getScreenHeight() {
    	Context context = getContext();
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	return display.getHeight();
    }
	
	public Drawable getErrorDrawable() { return mErrorDrawable; }
	
	public void setErrorDrawable(Drawable errorDrawable) { mErrorDrawable = errorDrawable; }
	
	public DecodeType getDecodeType() { return mDecodeType; }
	
	public void setDecodeType(DecodeType decodeType) { mDecodeType = decodeType; }
	
	public String getUrl() { return mLastUrl; }
	
	public ScaleType getScaleType() { return mImageView.getScaleType(); }
	
	public void setScaleType(ScaleType st) { mImageView.setScaleType(st); }
	
	public DrawableModifier getDrawableModifier() { return mDrawableModifier; }
 	
	/**
	 * The new modifier is applied to the image already shown; setting null leaves the current
	 * drawable unchanged.
	 */
	public void setDrawableModifier(DrawableModifier d) {
		mDrawableModifier = d; 
		Drawable dw = mImageView.getDrawable();
		if (dw != null && mDrawableModifier != null) {
			dw = mDrawableModifier.modifyDrawable(this, dw);
			mImageView.setImageDrawable(dw);
		}
	}

    public OnLayoutChangeListener getOnLayoutChangeListener() {
        return mLayoutChangeListener;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mLayoutChangeListener = listener;
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return mSizeChangedListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }
	
	public Drawable getDrawable() { return mImageView.getDrawable(); }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    	
    	if (mProgressScale != null) {
    		// For example, h = 200 and scale 0.25 give a 50 x 50 progress bar centered in the
    		// view.
    		int size = (int)(((float)h) * mProgressScale);
    		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
    		mProgressBar.setLayoutParams(layout);
    	}
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutChange(this, changed, left, top, right, bottom);
        }
        if (changed) {
            // The inner ImageView is laid out over the whole view in its local coordinates.
            mImageView.layout(0, 0, right - left, bottom - top);
            mImageView.setScaleType(mImageView.getScaleType());
        }
    }
	
	public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}
	
}
