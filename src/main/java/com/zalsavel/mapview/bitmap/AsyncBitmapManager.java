/*
 * Loads bitmaps by id on a background thread, caches them behind soft references, and recycles
 * bitmaps whose cache entries the garbage collector has dropped. Callers collect ids between
 * begin() and end(). end() first pins the strong-reference ids so they survive collection, then
 * replaces the load queue with the offered ids and wakes the Loader. The Loader decodes each file,
 * stores the bitmap in both caches and strongReferences, and posts the id to the listener on the
 * main looper. The Recycler waits on the cache's reference queue and recycles each dropped bitmap;
 * start() launches both threads and dispose() interrupts and joins them.
 */
package com.zalsavel.mapview.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zalsavel.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsyncBitmapManager {
	
	/**
	 * Runs on the main thread with the id of a bitmap now in the cache; it also fires when an
	 * already cached id is dequeued again.
	 */
	public interface OnLoadCompleteListener {
		public void onLoadComplete(String bitmapId);
	}
	
	/**
	 * 非同期にロードする
	 */
	
	private File basePath;
	private Loader loader;
	private Recycler recycler;
	/**
	 * Pending ids; its own monitor guards it, the Loader waits on it, and offerLoadingByIds
	 * notifies it.
	 */
	private List<String> queue;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread built
	 * the manager.
	 */
	private Handler handler;
	private OnLoadCompleteListener loadCompleteListener;
	
	/**
	 * Its monitor also guards strongReferences in every method that touches that map.
	 */
	private CacheHashMap<String, Bitmap> caches;
	/**
	 * Holds the CacheReference wrappers strongly; while an entry is here, its soft reference in
	 * caches stays reachable and is not cleared.
	 */
	private HashMap<String, CacheReference<Bitmap>> strongReferences;
	
	/**
	 * Both sets are non-null only between begin() and end(), so the add methods need begin()
	 * first.
	 */
	private Set<String> offerIds = null;
	private Set<String> strongReferenceIds = null;
	
	public AsyncBitmapManager() {
		this(null);
	}
	
	/**
	 * With a null basePath each id is used as the file path itself.
	 */
	public AsyncBitmapManager(File basePath) {
		
		this.basePath = basePath;
		this.queue = new LinkedList<String>(); 
		this.handler = new Handler(Looper.getMainLooper());  
		this.caches = new CacheHashMap<String, Bitmap>();
		this.strongReferences = new HashMap<String, CacheReference<Bitmap>>();
		this.offerIds = null;
		this.strongReferenceIds = null;
		this.loader = null;
		this.recycler = null;
	}

	public void changeBasePath(File basePath) {
		this.basePath = basePath;
	}

	public void start() {
		loader = new Loader(this);
		recycler = new Recycler(this);
		loader.start();
		recycler.start();
	}
	
	public void stop() {
		dispose();
	}

	/**
	 * Interrupting wakes the Loader out of queue.wait() and the Recycler out of its
	 * reference-queue wait; each join blocks until that thread returns, and a failed first join
	 * still lets the recycler step run.
	 */
	public void dispose() {
		try {
			if (loader != null) {
				loader.interrupt();
				loader.join();
				loader = null;
			}
		} catch (InterruptedException e) {
			Log.d("AsyncBitmapManager", "oops!");
		}

		try {
			if (recycler != null) {
					recycler.interrupt();
					recycler.join();
					recycler = null;
			}
		} catch (InterruptedException e) {
			Log.d("AsyncBitmapManager", "oops!");
		}
	}
	
	/**
	 * Returns null for an id never loaded or no longer held; the wrapper's get() also yields null
	 * once the Recycler has cleared it.
	 */
	public CacheReference<Bitmap> getBitmapById(String id) {
		synchronized (caches) {
			return caches.get(id);
		}
	}

	public void setOnLoadCompleteListener(
			OnLoadCompleteListener loadCompleteListener) {
		this.loadCompleteListener = loadCompleteListener;
	}

	/**
	 * Example: queue [a, b, c] with ids {b, d} becomes [b, d]; stale ids drop, kept ids keep their
	 * order, new ones are appended.
	 */
	public void offerLoadingByIds(Set<String> ids) {
		/** 
		 * ロードされるであろうIDをロードキューに追加する
		 */
		synchronized (queue) {
			/** ロードキューにidsに含まれているidのみ残す…*/
			queue.retainAll(ids);
			
			for (String id : ids) {
				if(!queue.contains(id)) queue.add(id);
			}
			// Wakes the Loader if it is waiting on an empty queue; notify() needs the queue
			// monitor held here.
			queue.notify();
		}
	}

	public void acquireStrongReferencesByIds(Set<String> ids) {
		/**
		 *  ロードが期待されているidsの画像を強参照で保持する
		 *  ids の画像が状態が強参照保持の画像に存在しないのに
		 *  ids のIDが画像キャッシュの画像に存在する場合、その画像
		 *  を強参照に含める
		 */
		synchronized (caches) {
			// Doomed keys are gathered first because removing from the map while iterating its
			// keySet would throw ConcurrentModificationException.
			Set<String> trash = new HashSet<String>();
			for (String k : strongReferences.keySet()) {
				if (!ids.contains(k)) {
					trash.add(k);
				}
			}

			for (String k : trash) {
				strongReferences.remove(k);
			}
			
			// Only ids already cached can be pinned here; putBitmap pins each bitmap the Loader
			// finishes.
			for (String id : ids) {
				if (!strongReferences.containsKey(id)) {
					CacheReference<Bitmap> bitmap = caches.get(id);
					if (bitmap != null) {
						strongReferences.put(id, bitmap);
					}
				}
			}
		}
	}
	
	public void clearCaches() {
		synchronized ( caches) {
			strongReferences.clear();
			caches.clear();
		}
	}

	///collect ids by begin() - end() block
	public void begin() {
		offerIds = new HashSet<String>();
		strongReferenceIds = new HashSet<String>();
	}
	
	public void addStrongReferencesId(String id) {
		strongReferenceIds.add(id);
	}
	
	public void addOfferId(String id) {
		offerIds.add(id);
	}
	
	public void end() {
		// Pins are updated before the queue is replaced, and both sets are dropped afterwards.
		acquireStrongReferencesByIds(strongReferenceIds);
		offerLoadingByIds(offerIds);
		
		offerIds = null;
		strongReferenceIds = null;
	}
	/**
	 * このスレッドはあらゆるインスタンス変数が正常化している状況で
	 * 実行されることが前提となります
	 */
	static class Loader extends Thread implements Runnable {

		private AsyncBitmapManager parent;

		public Loader(AsyncBitmapManager parent) {
			this.parent = parent;
		}

		/**
		 * Takes ids from the front, so they load in queue order; a null return on interrupt is
		 * run()'s signal to stop.
		 */
		private String dequeue() {
			synchronized (parent.queue) {
				while (parent.queue.isEmpty()) {
					try {
						parent.queue.wait();
					} catch (InterruptedException e) {
						Log.d("AsyncBitmapManager", "loader: terminate");
						return null;
					}
				}

				return parent.queue.remove(0);
			}
		}

		private void notifyId(final String id) {
			// The listener is read once, so the posted Runnable calls the one set now; with none,
			// nothing is posted.
			final OnLoadCompleteListener listener = parent.loadCompleteListener;
			if (listener != null) {
				parent.handler.post(new Runnable() {
					public void run() {
						listener.onLoadComplete(id);
					}
				});
			}

		}

		private void putBitmap(String id, Bitmap bm) {
			synchronized (parent.caches) {
				CacheReference<Bitmap> rbm = new CacheReference<Bitmap>(bm);
				// The wrapper enters both maps under one lock, so a fresh bitmap stays pinned
				// until acquireStrongReferencesByIds drops its id.
				parent.caches.put(id, rbm);
				parent.strongReferences.put(id, rbm);
			}
		}

		/**
		 * キャッシュ全部潰してstrongRefだけのキャッシュマップを生成する
		 */
		private Pair<Integer, Integer> reduceCaches() {
			Pair<Integer, Integer> ret;
			synchronized (parent.caches) {
				// Keeps only pinned entries: 40 cached with 12 pinned returns the pair (40, 12).
				int before = parent.caches.size();
				parent.caches.clear();
				for (Map.Entry<String, CacheReference<Bitmap>> entry: parent.strongReferences.entrySet()) {
					parent.caches.put(entry.getKey(), entry.getValue());
				}

				int after = parent.caches.size();

				ret = Pair.create(before, after);
			}
			// Requests a collection so the dropped wrappers can be cleared, enqueued and handed to
			// the Recycler.
			System.gc();
			return ret;
		}
		
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {

				String id = dequeue();
				if (id == null) {
					parent = null;
					return;
				}

				// A cached id is reported again without reading the file.
				if (parent.getBitmapById(id) != null) {
					notifyId(id);
					continue;
				}
				
				try {
					String path;
					if (parent.basePath != null) {
						File f = new File(parent.basePath, id);
						path = f.getPath();
					} else {
						path = id;
					}

					//find thumb file
					// Tries id + ".jpg", then id + ".png", under basePath, or id alone as the path
					// when there is none. A failed id is not retried unless it is offered again.
					Bitmap bm = BitmapFactory.decodeFile(path + ".jpg");
					
					if (bm == null)
						bm = BitmapFactory.decodeFile(path + ".png");
					
					if (bm != null) {
						putBitmap(id, bm);
						notifyId(id);
					} else {
						Log.d("AsyncBitmapManager", "loader: decodeFile failure. path = " + path);
					}
				} catch (OutOfMemoryError e) {
					// Unpinned entries are dropped and the thread pauses 500 ms before taking the
					// next id.
					long size = Debug.getNativeHeapFreeSize();
					Log.d("AsyncBitmapManager", String.format(
							"loader: OOM is thrown. native heap free size is %d", size));

					Pair<Integer, Integer> cacheSize = reduceCaches();
					Log.d("AsyncBitmapManager", String.format(
							"loader: reduce caches. cache size is ... before = %d, after = %d",
							cacheSize.first, cacheSize.second));

					try {
						Thread.sleep(500); // sleep 500msec
					} catch (InterruptedException ie) {
						parent = null;
						return;
					}
				}
			}
			parent = null;
		}
	}

	private static class Recycler extends Thread implements Runnable {

		private AsyncBitmapManager parent;

		public Recycler(AsyncBitmapManager parent) {
			this.parent = parent;
		}

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					//recycle trash
					long before = Debug.getNativeHeapFreeSize();
					// getTrash blocks until the collector enqueues a dropped entry, and throws
					// InterruptedException on dispose(), ending the loop.
					Bitmap bm = parent.caches.getTrash();
					if (bm != null) bm.recycle();
					long after = Debug.getNativeHeapFreeSize();

					Log.d("AsyncBitmapManager",
							String.format("recycler: recycle trash. native heap free size is ... before = %d, after = %d" , before, after));
				} catch (InterruptedException e) {
					Log.d("AsyncBitmapManager", "recycler: terminate");
					parent = null;
					return;
				}

			}

			parent = null;
		}
	}

}
