/*
 * Limits how many icon downloads run at once. Each request is wrapped in a QueueParam with its own
 * IconFileDownloader and put on a FIFO queue, and start() takes items off only while fewer than
 * capacity (2) are in flight. An item either completes at once from the optional in-memory
 * CachedIconManager or finishes later through ifListener. Both paths end in startNext(), which
 * frees a slot and then pulls the next item or, if the queue is empty and nothing is downloading,
 * calls the QueueListener. cancel() empties the queue and blocks further starts until resume(),
 * and pause() also clears the cache.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Point;

import com.zalsavel.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * ページ遷移直後はダウンロードアイコンが少なく、快適に動作するが
 * アイコンがたくさんある場合、一度に大量のアイコンをダウンロードして負荷がかかりすぎる
 * そのため、アイコンをダウンロードする場合には、FIFOに積んで一度のダウンロードアイコン数を
 * 制限してダウンロードできるようする。
 */
public class QueuedIconFileDownloader {
	private static final String TAG = QueuedIconFileDownloader.class.getName();
	
	// 最大でいくつまでダウンロード可能か
	private int capacity = 2;
	
	// context
	private Context context;
	
	// stop flag
	protected boolean isCancel;
	
	// download queue
	protected LinkedBlockingQueue<QueueParam> queue;
	
	// 全アイコンダウンロード終了時にコールするリスナー
	private QueueListener queueListener;
	
	// 現在のダウンロード中数
	private int downloadingCount;
	
	// ロードするアイコンの最大サイズ
	private Point loadingMaxSize;
	
	// アイコンキャッシュマネージャー
	private CachedIconManager cachedIconManager;
	
	/**
	 * ダウンロードパラメータを保持する
	 * アイコンファイルダウンローダ、URL、キャッシュフォルダ、コールバックリスナーを保持する
	 */
	private static class QueueParam {
		/**
		 * Created per request in startDownload, so each queued item has its own downloader that
		 * cancel() can stop on its own.
		 */
		public IconFileDownloader downloader;
		public String url;
		public String downloadCacheDir;
		public String extractCacheDir;
		public DownloadedIconListener listener;
		/**
		 * Handed back to the DownloadedIconListener as given; ifListener gets back the whole
		 * QueueParam through the downloader's setParameter/getParameter.
		 */
		public Object parameter;
	}
	
	/**
	 * QueuedIconFileDownloader constructor
	 * 
	 * @param context Context
	 */
	public QueuedIconFileDownloader(Context context) {
		// No cache size means no CachedIconManager, so every request goes through a downloader.
		this(context, null);
	}
	
	/**
	 * QueuedIconFileDownloader constructor
	 * 
	 * @param context Context
	 * @param iconCacheSize icon cache size
	 */
	public QueuedIconFileDownloader(Context context, Integer iconCacheSize) {
		this.context = context;
		this.isCancel = false;
		this.queue = new LinkedBlockingQueue<QueueParam>();
		this.queueListener = null;
		this.downloadingCount = 0;
		// A single Point instance; setLoadingMaxSize changes its fields in place, and
		// startDownload passes this same instance to each new IconFileDownloader.
		this.loadingMaxSize = new Point(0, 0);
		
		// アイコンキャッシュマネージャーの初期化
		if (iconCacheSize == null) {
			this.cachedIconManager = null;
		} else {
			this.cachedIconManager = new CachedIconManager(iconCacheSize);
		}
	}
	
	/**
	 * 全アイコンダウンロード終了時のリスナーを設定する
	 * 
	 * @param listener 全アイコンダウンロード終了時のリスナー
	 */
	public void setQueueListener(QueueListener listener) {
		queueListener = listener;
	}
	
	/**
	 * アイコンのダウンロードを開始する。
	 * URL指定を行い、キャッシュを指定するだけで、キャッシュ済みの場合は自動的に
	 * 取得してコールバックを呼び出す。
	 * 
	 * @param url url
	 * @param downloadCacheDir ダウンロードアイコンキャッシュディレクトリ
	 * @param extractCacheDir 展開アイコンキャッシュディレクトリ
	 * @param parameter コールバックに渡すパラメータ
	 * @param downloadedIconListener ダウンロード完了時のハンドラ
	 */
	public void startDownload(String url, String downloadCacheDir, String extractCacheDir, Object parameter, DownloadedIconListener downloadedIconListener) {
		// The downloader is created and given the load size when the request is made; the download
		// itself begins only when start() gives the item a slot, which may be right away.
		QueueParam param = new QueueParam();
		param.downloader = new IconFileDownloader(context);
		param.downloader.setLoadingMaxSize(this.loadingMaxSize);
		param.url = url;
		param.downloadCacheDir = downloadCacheDir;
		param.extractCacheDir = extractCacheDir;
		param.listener = downloadedIconListener;
		param.parameter = parameter;
		// offer does not block on an unbounded LinkedBlockingQueue; start() then tries to fill any
		// free slots.
		queue.offer(param);
		start();
	}
	
	private void start() {
		// Requests made while cancelled stay in the queue and start only when a later call reaches
		// start() after resume().
		if (isCancel) {
			return;
		}
		// Fills up to capacity slots. For example, with 5 queued and none in flight, two items are
		// taken and 3 stay queued; each later completion goes through startNext, which frees one
		// slot and comes back here.
		while (downloadingCount < capacity) {
			QueueParam param = null;
			try {
				// The emptiness check, take() and the counter increment share one lock, so take()
				// is reached only after the queue was seen non-empty and the slot is counted
				// before the download begins.
				synchronized (this) {
					if (queue.isEmpty()) {
						return;
					}
					param = queue.take();
					downloadingCount++;
				}
				// Called outside the lock; on a cache hit this runs startNext synchronously, which
				// may re-enter start().
				startDownload(param);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Serves a cached icon at once with a null error; otherwise hands the item to its own
	 * downloader with ifListener as the completion callback.
	 */
	private void startDownload(QueueParam param) {
		// キャッシュマネージャーが存在し、キャッシュがある場合は即時キャッシュを利用する
		if (cachedIconManager != null && cachedIconManager.isCachedIconExists(param.url)) {
			if (param.listener != null) {
				param.listener.onDownloaded(this, cachedIconManager.getIcon(param.url), null, param.parameter);
			}
			Log.v(TAG, String.format("icon cache size = %d (hit cache)", cachedIconManager.getSize()));
			// A cache hit still took a slot in start(), so it must be released the same way as a
			// finished download.
			startNext();
		} else {
			// Stored on the downloader so ifListener, which all items share, can tell which
			// request finished.
			param.downloader.setParameter(param);
			param.downloader.startDownload(param.url, param.downloadCacheDir, param.extractCacheDir, ifListener);
		}
	}
	
	/**
	 * アイコンを全て削除し、ダウンロードを停止する
	 * 既にダウンロード中のアイコンはダウンロードを続け、ダウンロード終了時に
	 * コールバックが呼ばれ、ダウンロード終了時に次のアイコンのダウンロードは開始しない。
	 */
	public void cancel() {
		isCancel = true;
		// Only downloaders still in the queue are cancelled; ones already taken by start() are not
		// touched here.
		for (QueueParam qp : queue) {
			qp.downloader.cancel();
		}
		queue.clear();
	}
	
	// キャンセル状態を解除する（キャンセルされたダウンロードは再開されない）
	public void resume() {
		isCancel = false;
	}
	
	// すべてのアイコンの破棄とダウンロードの停止を行う（停止含む）
	public void pause() {
		// Unlike cancel(), this also empties the in-memory icon cache, so later requests for the
		// same URLs download again.
		cancel();
		if (cachedIconManager != null) {
			cachedIconManager.clear();
		}
	}
	
	/**
	 * 現在ダウンロード中のアイコンの数を取得する
	 * 
	 * @return ダウンロード中のアイコンの数
	 */
	public int getDownloadingIconsCount() {
		synchronized (this) {
			// Counts both waiting and in-flight items, e.g. 3 queued plus 2 downloading gives 5.
			return queue.size() + downloadingCount;
		}
	}
	
	private void startNext() {
		int count;
		synchronized (this) {
			// Releases the slot taken in start(); the new count is copied under the lock so the
			// check below can tell whether this was the last item in flight.
			downloadingCount--;
			count = downloadingCount;
		}
		
		// Fires when a finished item finds the queue empty and no other download is in flight.
		if (queue.size() <= 0) {
			// キューが無くなった場合はコールバックを呼び出す
			if (count <= 0 && queueListener != null) {
				queueListener.onDownloadedAllIcons(this);
			}
		} else {
			// Refills free slots; start() returns at once while cancelled.
			start();
		}
	}
	
	// アイコンダウンローダのリスナー
	private IconFileDownloader.Listener ifListener = new IconFileDownloader.Listener() {
		public void onReceived(IconFileDownloader host, IconAnimation iconAnim, Exception error) {
			// Gets back the QueueParam stored in startDownload(QueueParam).
			QueueParam param = (QueueParam) host.getParameter();
			
			if (cachedIconManager != null) {
				// A cached copy replaces whatever this download produced and drops its error;
				// otherwise a result with no error and a non-null icon is added to the cache.
				if (cachedIconManager.isCachedIconExists(param.url)) {
					// ダウンロード中の場合、既にキャッシュが存在する場合がある
					iconAnim = cachedIconManager.getIcon(param.url);
					error = null;
				} else {
					if (error == null && iconAnim != null) {
						cachedIconManager.setIcon(param.url, iconAnim);
					}
				}
			}
			
			if (cachedIconManager != null) {
				Log.v(TAG, String.format("icon cache size = %d", cachedIconManager.getSize()));
			}
			
			// The listener runs before the slot is released, so if it calls startDownload this
			// item is still counted in downloadingCount.
			if (param.listener != null) {
				param.listener.onDownloaded(QueuedIconFileDownloader.this, iconAnim, error, param.parameter);
			}
			
			startNext();
		}
	};
	
	/**
	 * Receives each icon with the parameter given to startDownload; the error is null on success
	 * and on every cache hit.
	 */
	public interface DownloadedIconListener {
		void onDownloaded(QueuedIconFileDownloader host, IconAnimation ianim, Exception e, Object parameter);
	}
    
	public interface QueueListener {
		void onDownloadedAllIcons(QueuedIconFileDownloader host);
	}
	
	
	// アイコンロードの最大サイズを設定する
	public void setLoadingMaxSize(int width, int height) {
		// Changes the same Point instance that startDownload passes to each downloader rather than
		// replacing it.
		loadingMaxSize.x = width;
		loadingMaxSize.y = height;
	}

	public Point getLoadingMaxSize() {
		// Returns the live instance, so a caller changing it changes the size handed to later
		// requests.
		return loadingMaxSize;
	}
	
}
