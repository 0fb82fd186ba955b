/*
 * Shows a single icon for a spot as a busy marker. measure lays out one square display object for
 * the icon URL, and createBitmaps then reads that object and asks the container's shared queued
 * downloader for the icon, so measure must run first. The download listener turns the result, or a
 * tinted recommend icon, into a bitmap and refreshes the container. The list swap and the bitmap
 * assignment are made under this object's lock.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.IconAnimation;
import com.zalsavel.widget.QueuedIconFileDownloader;

import java.util.ArrayList;

import jp.co.prinera.fooop.connect.R;

public class SpotBusyOverlay extends SpotOverlayBase<String> {
	
	final static public float DIP_ICON_SIZE = 100.0f;
	final static private float DIP_MARGIN_Y = 0.0f;
	/**
	 * Icon edge in pixels, computed once from the first context seen and shared by every instance.
	 */
	private static Integer sIconSize = null;
	/**
	 * Static, so only one download can be in flight across all instances; createBitmaps does not
	 * start another until the listener clears this flag.
	 */
	private static boolean mDownloadStarted = false;
	
	Context context = null;
	/** ダウンロード終了イベントリスナ */
	protected QueuedIconFileDownloader.DownloadedIconListener mReceievedListener = new QueuedIconFileDownloader.DownloadedIconListener() {
		@Override
		public void onDownloaded(QueuedIconFileDownloader spotIOProvider, IconAnimation icon, Exception error, Object param) {
			// Cleared first so the next createBitmaps call can queue a download again, even when
			// this one failed.
			mDownloadStarted = false;
			Drawable drawable = null;
			// A Recommend busy state ignores the downloaded image and uses the local recommend
			// icon. Otherwise a failed download leaves drawable null, and createIcon then gives a
			// null bitmap.
			if ( SpotOverlayBase.Busy.Recommend.equals(mBusy)) {
				drawable = getRecommendDrawable();
			} else {
				if ( error == null ) {
					drawable = icon.getDrawable();
				}	
			}
			Bitmap bmp = createIcon(drawable);
			synchronized (SpotBusyOverlay.this) {
				// Assumes measure has already put the single display object in mObjs.
				mObjs.get(0).mBitmap = bmp;
			}
			mContainer.refresh();
		}
	};

	public SpotBusyOverlay(View parent, NaviPath path, SpotOverlayContainer container, Region region, Spot spot, SpotOverlayBase.ScoreResolver scoreResolver) {
		super(parent, path, container, region, spot, scoreResolver);

		this.context = parent.getContext();
		mMarginY = ScreenUtils.dipToFloatPixel(context, DIP_MARGIN_Y);
		
		allocateStaticMember(context);
	}
	
	private static void allocateStaticMember(Context ctx) {
		// The null check makes the conversion happen only once; later contexts with another
		// density do not change it.
		if (sIconSize == null) sIconSize = (int)ScreenUtils.dipToFloatPixel(ctx, DIP_ICON_SIZE);
    }

	@Override
	protected boolean measure() {
		ArrayList<DisplayObj<String>> objs = new ArrayList<DisplayObj<String>>();
		DisplayObj<String> o = new DisplayObj<String>(mUrl);
		// This square size is only a starting value; createIcon replaces it with the drawable's
		// intrinsic size once the icon arrives.
		o.mWidth = sIconSize;
		o.mHeight = sIconSize;
		objs.add(o);
		synchronized (this) {
			mObjs = objs;
			return true;
		}
	}

	@Override
	protected void createBitmaps() {
		final DisplayObj<String>obj = mObjs.get(0);
		obj.mObj = mUrl;
		
		String url = obj.mObj;
		// No download starts for an empty URL, and none starts while another instance's download
		// is still pending.
		if (!TextUtils.isEmpty(url) && !mDownloadStarted) {
			mDownloadStarted = true;
			String dCacheDir = FocoAppDir.getDownloadCacheDir().getPath();
			String eCacheDir = FocoAppDir.getTempDir().getPath();
			
			// The downloader is created lazily and stored on the container, so every overlay in it
			// shares one queue. Icons are loaded no larger than sIconSize on each side.
			if (mContainer.getQueuedDownloader() == null) {
				QueuedIconFileDownloader q = new QueuedIconFileDownloader(mParent.getContext(), 2);
				q.setLoadingMaxSize(sIconSize, sIconSize);
				mContainer.setQueuedDownloader(q);
			}
			mContainer.getQueuedDownloader().startDownload(url, dCacheDir, eCacheDir, this, mReceievedListener);
		}
	}

	@Override
	public boolean isBusy() {
		return true;
	}
	
    private Drawable getRecommendDrawable() {
        Drawable ret = mParent.getContext().getResources().getDrawable(R.drawable.common_recommend_icon);
        // SRC_ATOP tints only the opaque pixels of the icon with color01, keeping its shape.
        ret.setColorFilter(context.getResources().getColor(R.color.color01), PorterDuff.Mode.SRC_ATOP);

        return ret;
    }

	private Bitmap createIcon(Drawable drawable) {
		Bitmap bmp = null;
		if (drawable != null) {
			// Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap and records
			// that size on the display object. A null drawable gives a null bitmap.
			bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			mObjs.get(0).mWidth = drawable.getIntrinsicWidth();
			mObjs.get(0).mHeight = drawable.getIntrinsicHeight();

			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bmp;
	}
}
