/*
 * Draws a spot's icon as one square bitmap inside a rounded border, centred on the spot's screen
 * position. measure() makes a single DisplayObj that holds the icon URL and has the square icon
 * size. createBitmaps() then either renders the default icon at once when the URL is empty, or
 * gives the URL to a downloader kept on the container. That downloader's listener renders the
 * result, or the default icon on failure, into that same object and asks the container to refresh.
 * Pixel sizes come from the DIP constants once, into static fields shared by every instance, and
 * the download flag is also static, so no icon overlay requests a new download until the pending
 * one's listener has run.
 */
package jp.co.prinera.fooop.connect.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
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

/**
 * スポットアイコンを表示するためのオーバーレイ
 * 
 */
public class SpotIconOverlay extends SpotOverlayBase<String> {
	
	/** ボーダーのサイズ(DIP単位) */
	public static final float DIP_BORDER_SIZE = 1.5f;
	/** ボーダーの角丸め半径サイズ(DIP単位) */
	public static final float DIP_BORDER_ROUND_SIZE = 2f;
	/** アイコンの横幅(=縦幅)(DIP単位) */
	public static final float DIP_ICON_SIZE = 50f;
	/** ビットマップを貼り付けるY座標のマージン(DIP単位) */
	private static final float DIP_MARGIN_Y = -25f;
	
	/** ボーダーのサイズ */
	private static Integer sBorderSize = null;
	/** ボーダーの角丸め半径サイズ */
	private static Float sBorderRoundSize = null;
	/** アイコンの横幅(=縦幅) */
	private static Integer sIconSize = null;
	
	private static boolean mDownloadStarted = false;
	
	protected QueuedIconFileDownloader.DownloadedIconListener mReceievedListener = new QueuedIconFileDownloader.DownloadedIconListener() {
		@Override
		public void onDownloaded(QueuedIconFileDownloader downloader, IconAnimation iconAnim, Exception exception, Object contex) {
			// Clearing the shared flag first lets the next createBitmaps call, from any icon
			// overlay, start another download.
			mDownloadStarted = false;
			
			Drawable drawable;
			if(exception != null){
				drawable = getDefaultThumbnailIcon();
			}
			else{
				drawable = iconAnim.getDrawable();
			}
			Bitmap bitmap = createIconWithBorder(drawable);
			// Index 0 exists because updateStatus runs measure before createBitmaps ever starts a
			// download; the write uses the same lock that draw and recycle use.
			synchronized(SpotIconOverlay.this){ mObjs.get(0).mBitmap = bitmap; }
			
			// The refresh makes the new bitmap get drawn, and loadedBitmap now returns true, so
			// createBitmaps is not called again for this overlay.
			mContainer.refresh();
		}
	};
	
	/**
	 * コンストラクタ
	 */
	public SpotIconOverlay(View parent, NaviPath naviPath, SpotOverlayContainer container, Region region, Spot spot, ScoreResolver scoreResolver) {
		super(parent, naviPath, container, region, spot, scoreResolver);
		
		Context context = parent.getContext();
		// A margin of minus half the 50 DIP icon makes draw place the icon's top 25 DIP above the
		// spot point, so the icon ends 25 DIP below it and is centred vertically.
		mMarginY = ScreenUtils.dipToFloatPixel(context, DIP_MARGIN_Y);
		allocateStaticMember(context);
	}
	
	private static void allocateStaticMember(Context context){
		// Runs its body only on the first construction, so the pixel sizes follow the density of
		// the first context seen.
		if(sBorderSize == null || sIconSize == null || sBorderRoundSize == null){
			sBorderSize = (int)ScreenUtils.dipToFloatPixel(context, DIP_BORDER_SIZE);
			sIconSize = (int)ScreenUtils.dipToFloatPixel(context, DIP_ICON_SIZE);
			sBorderRoundSize = ScreenUtils.dipToFloatPixel(context, DIP_BORDER_ROUND_SIZE);
		}
	}
	
	@Override
	protected boolean measure() {
		// 表示要素を作成
		String url = mNaviPath.getSpotIconPathUrl(mSpot);
		ArrayList<DisplayObj<String>> objs = new ArrayList<DisplayObj<String>>();
		DisplayObj<String> obj = new DisplayObj<String>(url);
		// Width and height must be non-null, or draw returns without drawing anything.
		obj.mWidth = sIconSize;
		obj.mHeight = sIconSize;
		objs.add(obj);
		synchronized(this){ mObjs = objs; }
		return true;
	}
	
	@Override
	protected void createBitmaps() {
		DisplayObj<String> obj = mObjs.get(0);
		String url = obj.mObj;
		// A null or empty URL never starts a download; the default icon is drawn at once.
		if(TextUtils.isEmpty(url)){
			Drawable defaultThumbnail = getDefaultThumbnailIcon();
			Bitmap bmp = createIconWithBorder(defaultThumbnail);
			synchronized(this) { mObjs.get(0).mBitmap = bmp; }
		}
		else if(!mDownloadStarted){
			mDownloadStarted = true;
			String downloadPath = FocoAppDir.getDownloadCacheDir().getPath();
			String extraPath = FocoAppDir.getTempDir().getPath();
			// The downloader is created lazily once and then kept on the container, where other
			// overlays of the same container reuse it; decoded icons are capped at the icon
			// square.
			if(mContainer.getQueuedDownloader() == null){
				QueuedIconFileDownloader queuedDownloader = new QueuedIconFileDownloader(mParent.getContext(), 2);
				queuedDownloader.setLoadingMaxSize(sIconSize, sIconSize);
				mContainer.setQueuedDownloader(queuedDownloader);
			}
			mContainer.getQueuedDownloader().startDownload(url, downloadPath, extraPath, this, mReceievedListener);
		}
	}
	
	/**
	 * アイコンURLが空の場合、ダウンロード失敗時に使用するアイコンを取得する。（初期化されていない場合は初期化する）
	 * @return デフォルトのアイコン画像
	 */
	private Drawable getDefaultThumbnailIcon(){
		// The decoded default icon is cached on the container, so the resource is decoded at most
		// once per container.
		Drawable drawable = mContainer.getDefaultThumbnailIcon();
		if(drawable == null){
			Resources res = mParent.getContext().getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.pub_bin_default);
			drawable = new BitmapDrawable(res, bmp);
			mContainer.setDefaultThumbnailIcon(drawable);
		}
		return drawable;
	}
	
	/**
	 * Fills the whole square as a rounded border, paints an inner square inset by the border size,
	 * then scales the drawable to fit inside the inner square with its aspect ratio kept.
	 */
	private Bitmap createIconWithBorder(Drawable drawable){
		Bitmap bmp = Bitmap.createBitmap(sIconSize, sIconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		RectF rect = new RectF(0, 0, sIconSize, sIconSize);
		Paint paint = new Paint();
		paint.setColor(mParent.getContext().getResources().getColor(R.color.mono05));
		canvas.drawRoundRect(rect, sBorderRoundSize, sBorderRoundSize, paint);
		RectF in_rect = new RectF(sBorderSize, sBorderSize, sIconSize-sBorderSize, sIconSize-sBorderSize);
		paint.setColor(mParent.getContext().getResources().getColor(R.color.mono03));
		canvas.drawRect(in_rect, paint);
		
		Rect drawrect = new Rect();
		int drawsize = sIconSize - sBorderSize * 2;
		// Example with an icon size of 100 and a border of 3, so drawsize is 94: a 200x100
		// drawable gets tallsize = 100*94/200 = 47, top = 50-23 = 27, bottom = 74, and spans from
		// 3 to 97 across; a square drawable takes this branch and fills the inner square.
		if(drawable.getIntrinsicWidth() >= drawable.getIntrinsicHeight()) {
			// 横長
			// 左右をボーダーサイズかつ上下を中央揃えにする
			drawrect.left = sBorderSize;
			drawrect.right = sIconSize - sBorderSize;
			int tallsize = drawable.getIntrinsicHeight() * drawsize / drawable.getIntrinsicWidth();
			drawrect.top = sIconSize / 2 - tallsize / 2;
			drawrect.bottom = drawrect.top + tallsize;
		}
		else {
			// 縦長
			// 上下をボーダーサイズかつ左右を中央揃えにする
			drawrect.top = sBorderSize;
			drawrect.bottom = sIconSize - sBorderSize;
			// Integer division truncates, so the scaled side can be a pixel short of the exact
			// ratio.
			int widesize = drawable.getIntrinsicWidth() * drawsize / drawable.getIntrinsicHeight();
			drawrect.left = sIconSize / 2 - widesize / 2;
			drawrect.right = drawrect.left + widesize;
		}
		drawable.setBounds(drawrect);
		drawable.draw(canvas);
		return bmp;
	}
	/**
	 * Always false for the icon overlay.
	 */
	@Override
	public boolean isBusy() {
		return false;
	}
}
