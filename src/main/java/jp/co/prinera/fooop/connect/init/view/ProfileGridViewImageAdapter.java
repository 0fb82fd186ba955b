/*
 * An adapter that shows a list of default profile images as fixed-size WebImageViews, each loaded
 * from its URL into the download cache directory and cut into a circle. An item becomes selectable
 * only after its own image has finished downloading without error, which is tracked by URL in a
 * set that setImages replaces. setImages must supply the list before any item is shown, since
 * getCount reports zero until then. The circle-cropping modifier is one static instance, also
 * handed out by getCircleCropModifier.
 */
package jp.co.prinera.fooop.connect.init.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.util.BitmapUtils;
import com.zalsavel.widget.WebImageView;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;

public class ProfileGridViewImageAdapter extends BaseAdapter {
	private static final String TAG = ProfileGridViewImageAdapter.class.getSimpleName();

	private Context mContext;
	private int mWidth;
	private int mHeight;

	private List<DefaultProfileImage> mDefaultProfileImages = null;
	/**
	 * Keyed by image URL and filled by the download listeners in getView; null until setImages is
	 * called.
	 */
	private HashSet<String> mEnabledImages = null; // 表示可能なイメージのセット
	
	private static WebImageView.DrawableModifier mImageModifier = new WebImageView.DrawableModifier() {

		@Override
		public Drawable modifyDrawable(WebImageView view, Drawable drawable) {
			if(drawable instanceof BitmapDrawable){
				BitmapDrawable bd = (BitmapDrawable) drawable;
				// A non-bitmap drawable is passed through unchanged.
				Bitmap trimmedBmp = trimSquare(bd.getBitmap());	// 正方形にする
				Bitmap bmp = BitmapUtils.cropCircle(trimmedBmp);	// 丸くする
				drawable = new BitmapDrawable(bmp);
			}

			return drawable;
		}
		
		private Bitmap trimSquare(Bitmap bmp) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// The square is centred on the longer side: for 200x120 the size is 120 and the crop
			// starts at x 40, y 0.
			int size = Math.min(w, h);
			return Bitmap.createBitmap(bmp, (w - size) / 2,
					(h - size) / 2, size, size);
		}

	};

	public static WebImageView.DrawableModifier getCircleCropModifier() {
		return mImageModifier;
	}
	
    public ProfileGridViewImageAdapter(Context c,int width,int height) {
        mContext = c;
        mWidth = width;
        mHeight = height;
        
		mDefaultProfileImages = null;
    }
    
	@Override
	public int getCount() {
		return mDefaultProfileImages == null ? 0 : mDefaultProfileImages.size();
	}

	@Override
	public DefaultProfileImage getItem(int position) {
		return mDefaultProfileImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setImages(List<DefaultProfileImage> images) {
		mDefaultProfileImages = images;
		// A fresh set means flags from a previous list do not carry over to the new one.
		mEnabledImages = new HashSet<String>();
	}

	@Override
	public boolean areAllItemsEnabled() { return false; }

	/**
	 * ローカルキャッシュ済みのイメージのみ有効
	 */
	@Override
	public boolean isEnabled(int position) {
		DefaultProfileImage i = getItem(position);

		return (mEnabledImages != null && mEnabledImages.contains(i.getImageUrl()));
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	WebImageView imageView;
    	
        // Size and modifier are set only on new views; recycled views keep them.
        if (convertView == null) {
            imageView = new WebImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
            imageView.setDrawableModifier(mImageModifier);	// 丸く切る
        } else {
            imageView = (WebImageView) convertView;
        }
        
        final DefaultProfileImage i = getItem(position);
		if (i.getImageUrl() != null && i.getImageUrl().length() > 0) {
			// The listener is replaced on each bind, so a recycled view reports completion for the
			// item it now shows.
			imageView.setOnCompletedListener(new WebImageView.OnCompletedListener() {

				@Override
				public void onCompleted(WebImageView view, File file,
						HttpClientException error) {
					// A failed download leaves the item disabled.
					if (error == null && mEnabledImages != null) {
						mEnabledImages.add(i.getImageUrl());
					}
				}

			});
			imageView.setImageURL(i.getImageUrl(), FocoAppDir.getDownloadCacheDir().getPath());

		} else {
			// With a null or empty URL the view is cleared and the item is never enabled.
			imageView.setImageDrawable(null);
		}
        
        return imageView;
    }
}
