/*
 * Shows a stamp card built from four images (header, footer, body and stamp), each fetched from a
 * URL through a CacheDownloader file cache and decoded off the UI thread by ImageTask. The TYPE_
 * constants index four parallel arrays holding each slot's last URL, pending download and pending
 * decode, so a new URL for one slot cancels only that slot's work. The body image is repeated once
 * per line as a row background holding stamp slots. Stamps are drawn only once both body and stamp
 * bitmaps exist, triggered by whichever decodes second, and are then followed by the newly added
 * stamps with a short pop animation.
 */
package jp.co.prinera.fooop.connect.stamp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalsavel.http.HttpClientException;
import com.zalsavel.util.Log;
import com.zalsavel.widget.CacheDownloader;

import java.io.File;

import jp.co.prinera.fooop.connect.R;

public class StampCardView extends FrameLayout {
	private static final int MAX_RETRY_COUNT = 3;	// 画像メモリ展開失敗時に実行するリトライの回数
	private static final String TAG = StampCardView.class.getSimpleName();

	// 定数
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_FOOTER = 1;
	private static final int TYPE_BODY = 2;
	private static final int TYPE_STAMP = 3;

	private LayoutInflater mInflater;
	private ImageView mHeader;
	private LinearLayout mBodyLayout;
	private ImageView mFooter;
	private ProgressBar mProgressBar;
	/**
	 * Indexed by the TYPE_ values 0 to 3, like the two arrays below; each entry holds one slot's
	 * last requested URL, pending download or pending decode.
	 */
	private String[] mLastUrls = new String[4];
	private CacheDownloader[] mDownloaders = new CacheDownloader[4];
	private ImageTask[] mImageTasks = new ImageTask[4];
	/**
	 * Line count, already pressed stamps and stamps added now; the setters store them, and they
	 * are read only when a body or stamp image finishes decoding.
	 */
	private int mLineNumber;
	private int mStampNumber;
	private int mAddStampNumber;
	/**
	 * Slots in one body line, read from the inflated line layout in createBodyLayout; it stays 0
	 * until a body image has been laid out with at least one line.
	 */
	private int mStampPerLine;
	/**
	 * Kept so that whichever of the stamp and body bitmaps decodes second can draw the stamps;
	 * initDisp resets the matching one to null.
	 */
	private Bitmap mStampBitamp;
	private Bitmap mBodyBitmap;
	private Handler mHandler = null;

	/**
	 * Inflates the card layout into this view itself and keeps references to its header, body
	 * container, footer and progress bar.
	 */
	public StampCardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = mInflater.inflate(R.layout.stamp_card_layout, this);
		mHeader = (ImageView) layout.findViewById(R.id.header);
		mBodyLayout = (LinearLayout) layout.findViewById(R.id.body_layout);
		mFooter = (ImageView) layout.findViewById(R.id.footer);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
	}

	public void setHeaderImageUrl(String url, String cacheDir) {
		setImageURL(url, cacheDir, TYPE_HEADER);
	}

	public void setFooterImageUrl(String url, String cacheDir) {
		setImageURL(url, cacheDir, TYPE_FOOTER);
	}

	/**
	 * A null or negative count becomes 0, so createBodyLayout adds no lines and the card has no
	 * stamp slots. The count is applied only when the body image decodes, so a later call with an
	 * unchanged URL stores it without redrawing.
	 */
	public void setBodyImageUrl(String url, String cacheDir, Integer lineNumber) {
		if (lineNumber == null ||  lineNumber < 0) {
			mLineNumber = 0;
		} else {
			mLineNumber = lineNumber;
		}
		setImageURL(url, cacheDir, TYPE_BODY);
	}

	/**
	 * The counts take effect at the next body or stamp decode; an unchanged URL starts no reload,
	 * so on its own it does not redraw the stamps.
	 */
	public void setStampImageUrl(String url, String cacheDir, int stampNumber, int addStampNumber) {
		mStampNumber = stampNumber;
		mAddStampNumber = addStampNumber;
		setImageURL(url, cacheDir, TYPE_STAMP);
	}

	/**
	 * Loads a slot only when its URL differs from the last one requested for it; repeating the
	 * same URL does nothing, even while its download is still running. A null or empty URL clears
	 * the slot, and a file already in the cache skips the download and goes straight to decoding.
	 */
	private void setImageURL(String url, String cacheDir, final int type) {
		if (mLastUrls[type] == null || !TextUtils.equals(mLastUrls[type], url)) {
			mLastUrls[type] = url;

			if (TextUtils.isEmpty(url)) {
				// URLが空文字の場合は、Viewをクリア
				initDisp(type);
			} else {
				// URLが変更された場合、実行中のタスク・Downloaderをキャンセル
				cancelTask(type);
				// ダウンロード・キャッシュ処理を非同期で実行
				mDownloaders[type] = new CacheDownloader(url, cacheDir, new CacheDownloader.Listener() {
					@Override
					public void onReceiving(CacheDownloader dl, long receivedSize,
							long sumReceivedSize, long contentLength) {
						// デバッグ用
						Log.d(TAG, String.format("caching %s / %d / %d / %d", dl.getURL(), receivedSize, sumReceivedSize, contentLength));
					}

					@Override
					public void onReceived(final CacheDownloader dl, final HttpClientException error) {
						// A result for a URL that has since been replaced is dropped here, and its
						// error is not logged.
						if(dl.getURL().equals(mLastUrls[type])) {
							// View.post runs the update on the UI thread. The identity check
							// inside drops a download that is no longer the slot's own: after
							// switching from URL A to B and back to A, the first A download still
							// matches the URL but has been replaced.
							post(new Runnable() {
								@Override
								public void run() {
									File f = null;
									if (mDownloaders[type] == dl) {
										mDownloaders[type] = null;
										// On a failed download f stays null, so setImageFile
										// clears the slot.
										if (error == null) {
											f = dl.getCachedFile();
										}
										setImageFile(f, type);
									}
								}
							});

							if (error != null) {
								Log.e(TAG, "failed to get image!", error);
							}
						}
					}
				});
				// キャッシュ確認
				File f = mDownloaders[type].getCachedFile();
				// When the file for this URL is already cached, the downloader is dropped without
				// ever being started.
				if (f.exists()) {
					// キャッシュファイルがあればそのまま表示
					mDownloaders[type] = null;
					setImageFile(f, type);
				} else {
					// プログレスバーの表示
					showProgress();
					// The bar is hidden again by initDisp or by ImageTask once a decode finishes.
					mDownloaders[type].start();
				}
			}
		}
	}
	
	/**
	 * Cancels any decode still running for the slot before starting a new one, so only the latest
	 * file's bitmap is applied; a null file, which comes from a failed download, clears the slot.
	 */
	private void setImageFile(File f, int type) {
		cancelTask(type);
		if (f != null) {
			// ファイルがあればタスクを開始
			// ImageTask内でFileをBitmapに展開し、ImageViewに設定する
			mImageTasks[type] = new ImageTask(type);
			mImageTasks[type].execute(f);
		} else {
			// ファイルがなければ画像をクリアする
			initDisp(type);
		}
	}
	
	/**
	 * スタンプカード背景のライン数ごとのLinearLayout生成を行う。
	 * @param bitmap
	 */
	private void createBodyLayout(Bitmap bitmap) {
		// Each line is a freshly inflated row with the body bitmap as its background; its children
		// are the stamp slots, each made square with the scaled image height as its side, and the
		// row takes the scaled width.
		LinearLayout ll;
		// Scales the body image to this view's width. For example, a 1080 px view and a 540x120
		// image give mag 2.0 and each line 1080x240.
		float mag = (float)this.getWidth() / bitmap.getWidth();	// 倍率
		int newWidth = (int) (bitmap.getWidth() * mag);
		int newHeight = (int) (bitmap.getHeight() * mag);
		// The lines of an earlier body image are removed, so a new image replaces them.
		mBodyLayout.removeAllViews();
		for (int i = 0; i < mLineNumber; i++) {
			ll = (LinearLayout) mInflater.inflate(R.layout.stamp_card_body_layout, null);
			ll.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			// スタンプ1個分の画像サイズを変更する。
			mStampPerLine = ll.getChildCount();
			for (int j = 0; j < mStampPerLine; j++) {
				// 画像の縦サイズとイコールのサイズとする。
				View iv = ll.getChildAt(j);
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(newHeight, newHeight);
				iv.setLayoutParams(lparam);
			}
			// ラインごとのLinearLayoutの幅は背景画像の表示幅とイコールのサイズとする。
			mBodyLayout.addView(ll, new LinearLayout.LayoutParams(newWidth, newHeight));
		}
	}

	/**
	 * 渡された画像を取得したスタンプ個数分表示する。
	 * @param bitmap
	 */
	private void showStamp(Bitmap bitmap) {
		// スタンプ画像を縮小する。
		float mag = (float) this.getWidth() / mBodyBitmap.getWidth();
		// Uses the same factor as the body (view width over body width) so the stamp keeps its
		// size relative to the slots; mBodyBitmap must already be set.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * mag),
				(int) (bitmap.getHeight() * mag), true);
		// スタンプカードに表示するスタンプ個数を決定する。
		int maxStamp = mLineNumber * mStampPerLine;
		int showStamp = mStampNumber;
		// With 10 slots, 6 pressed plus 2 added make 8, so slots 0 to 5 get the image; 8 pressed
		// plus 4 added make 12, so none are drawn here and showAddStamp refills from slot 0.
		if (mStampNumber + mAddStampNumber > maxStamp) {
			// マックスを超えた場合は全て非表示。
			showStamp = 0;
		}
		for (int i = 0; i < showStamp; i++) {
			if (i == maxStamp) {
				break;
			}
			int lineNum = i / mStampPerLine;
			LinearLayout parentLL = (LinearLayout) mBodyLayout.getChildAt(lineNum);
			// Slots are skipped when their line is not in the layout, as happens when mLineNumber
			// was raised by a setter without the body being rebuilt.
			if (parentLL != null) {
				ImageView iv = (ImageView)parentLL.getChildAt(i % mStampPerLine);
				iv.setImageBitmap(newBitmap);
			}
		}
	}

	/**
	 * 渡された画像を取得した追加スタンプ個数分表示する。
	 * @param bitmap
	 */
	private void showAddStamp(Bitmap bitmap) {
		// Added stamps fill the slots right after the pressed ones, for example slots 6 and 7 for
		// 6 pressed and 2 added, and each pops from 1.5 times down to normal size over 500 ms.
		if (mAddStampNumber > 0) {
			// スタンプ画像を縮小する。
			float mag = (float) this.getWidth() / mBodyBitmap.getWidth();
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * mag),
					(int) (bitmap.getHeight() * mag), true);
			// スタンプカードに表示するスタンプ個数を決定する。
			int maxStamp = mLineNumber * mStampPerLine;
			int showStamp = mStampNumber;
			int stampNum = mAddStampNumber;
			// 押印数と追加押印数の合計がスタンプカードの最大押印数を超えた場合、
			// 押印数はスタンプカードの最初から押す。
			if (mStampNumber + mAddStampNumber > maxStamp) {
				// For example, 2 lines of 5 slots give maxStamp 10, and 8 pressed plus 4 added
				// make 12, so filling restarts at slot 0.
				showStamp = 0;
				// Continuing the example, 12 % 10 = 2 stamps go in slots 0 and 1. A total that is
				// an exact multiple of the capacity, such as 20, draws none, and so does a card
				// without lines.
				stampNum = (maxStamp == 0) ? 0 : (mStampNumber + mAddStampNumber) % maxStamp;
			}
			for (int i = 0; i < stampNum; i++) {
				int spotNum = i + showStamp;
				if (spotNum >= maxStamp) {
					break;
				}
				int lineNum = spotNum / mStampPerLine;
				LinearLayout parentLL = (LinearLayout) mBodyLayout.getChildAt(lineNum);
				if (parentLL != null) {
					final ImageView iv = (ImageView)parentLL.getChildAt(spotNum % mStampPerLine);
					iv.setImageBitmap(newBitmap);
					// A Handler created here binds to the calling thread's looper, the UI thread
					// since this runs from onPostExecute; each slot posts its own animation, and
					// mHandler keeps only the last Handler.
					mHandler = new Handler();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							iv.setScaleX(1.5f);
							iv.setScaleY(1.5f);
							iv.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).start();
						}
					});
				}
			}
		}
	}

	/**
	 * Clearing the body drops its lines and bitmap, so stamps cannot be drawn until a new body
	 * image decodes; clearing the stamp only empties the slot images and keeps the lines.
	 */
	private void initDisp(int type) {
		cancelTask(type);
		switch(type) {
			case TYPE_HEADER:
				mHeader.setImageDrawable(null);
				break;
			case TYPE_FOOTER:
				mFooter.setImageDrawable(null);
				break;
			case TYPE_BODY:
				mBodyBitmap = null;
				mBodyLayout.removeAllViews();
				break;
			case TYPE_STAMP:
				mStampBitamp = null;
				for (int i=0; i<mBodyLayout.getChildCount(); i++) {
					ViewGroup vg = (ViewGroup) mBodyLayout.getChildAt(i);
					for (int j=0; j<vg.getChildCount(); j++) {
						View v = vg.getChildAt(j);
						if (v instanceof ImageView) {
							ImageView iv = (ImageView) v;
							iv.setImageDrawable(null);
						}
					}
				}
				break;
		}
		hideProgress();
	}
	
	/**
	 * Stops and forgets the slot's pending download and decode, so their late results fail the
	 * identity checks in onReceived and onPostExecute.
	 */
	private void cancelTask(int type) {
		if (mDownloaders[type] != null) {
			mDownloaders[type].cancel();
			mDownloaders[type] = null;
		}
		if (mImageTasks[type] != null) {
			mImageTasks[type].cancel(true);
			mImageTasks[type] = null;
		}
	}
	
	/**
	 * One bar serves all four slots, so whichever slot finishes or is cleared first hides it, even
	 * while another slot is still loading.
	 */
	private void showProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Decodes one cached file on a background thread and applies the bitmap to the slot named by
	 * mType on the UI thread.
	 */
	private class ImageTask extends AsyncTask<File, Void, Bitmap> {
		private int mType = -1;

		public ImageTask(int type) {
			mType = type;
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			// File取得
			File f = params[0];
			
			Bitmap bmp = null;
			// An OutOfMemoryError triggers a garbage collection before the next try, and a null
			// decode is retried as well; after three failures null is returned and the slot is
			// cleared.
			for (int i = 0; i < MAX_RETRY_COUNT; i++) {
				try {
					// Fileから画像をデコード
					bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (bmp != null) {
						// 画像のデコードに成功した場合は処理を終了
						break;
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "out of memory exception! retry count=" + i);
					System.gc();
				}
			}
			return bmp;
		}

		@Override
		protected void onPreExecute() {
			// プログレスバーの表示
			showProgress();
		}

		@Override
		protected void onPostExecute(final Bitmap bmp) {
			// Body and stamp images are scaled to this view's width, so before the first layout
			// they wait for it.
			if (getWidth() == 0 && (mType == TYPE_BODY || mType == TYPE_STAMP)) {
				addOnLayoutChangeListener(new OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom,
							int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// The listener removes itself before rerunning this method, so it fires
						// only once; the task identity check below still applies on that rerun.
						removeOnLayoutChangeListener(this);
						onPostExecute(bmp);
					}
				});
				return;
			}
			boolean isShownStamp = false;
			// 画像の設定・表示処理
			if (mImageTasks[mType] == this) {
				mImageTasks[mType] = null;
				if (bmp != null) {
					if (mType == TYPE_HEADER) {
						mHeader.setImageBitmap(bmp);
						mHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else if (TYPE_FOOTER == mType) {
						mFooter.setImageBitmap(bmp);
						mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else if (TYPE_BODY == mType) {
						createBodyLayout(bmp);
						// Assigned before showStamp runs, because showStamp divides by the body
						// bitmap's width.
						mBodyBitmap = bmp;
						if (mStampBitamp != null) {
							showStamp(mStampBitamp);
							isShownStamp = true;
						}
					} else if (TYPE_STAMP == mType) {
						if (mBodyBitmap != null) {
							// ボディのBitmap情報があれば、スタンプを表示
							showStamp(bmp);
							isShownStamp = true;
						}
						// Kept even when no body exists yet, so the body branch can draw the
						// stamps later.
						mStampBitamp = bmp;
					}
				} else {
					// 画像を展開できなかった場合は表示をクリア
					initDisp(mType);
				}
				// プログレスバーの非表示
				hideProgress();
				// Added stamps are drawn only in the same pass that drew the pressed ones, so they
				// appear and animate after the stamps are shown.
				if (isShownStamp && mAddStampNumber > 0) {
					showAddStamp(mStampBitamp);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.v(TAG, "onLayout left:" + left + " top" + top + " right" + right + " bottom" + bottom);
		super.onLayout(changed, left, top, right, bottom);
		// On each layout that changes the bounds, the header and footer are set to stretch their
		// images to fill their bounds.
		if (changed) {
			mHeader.setScaleType(ImageView.ScaleType.FIT_XY);
			mFooter.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
