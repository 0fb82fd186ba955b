/*
 * Builds a pyramid of zoomed-out map tiles from a grid of images named X_Y.jpg or X_Y.png. A build
 * first counts the tiles of the source level and of every halved level to fix total and the notify
 * interval. It then copies or moves the source tiles into subdirectory "0" and repeatedly merges
 * each 2x2 block of level z-1 into one half-size PNG tile of level z, until a level yields at most
 * one tile. progress, total, notifyCount and notifiedLast are shared by the counting, building and
 * notification code, so each public entry resets them before starting. cancel sets a flag that
 * every loop checks, and the build then returns early without error.
 */
package com.zalsavel.pochi.floornavi.loading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalsavel.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MapImagesBuilder {
	private static final String TAG = "MapImagesBuilder";
	/**
	 * Reused by mergeImages for every draw; setRect overwrites all four edges each time, so no
	 * earlier value leaks through.
	 */
	private Rect srcRect;
	private Rect dstRect;
	/**
	 * Set by buildOneDir and read by notifyProgress; when it is null, progress is not counted at
	 * all.
	 */
	private OnProcessingListener listener;
	private Paint paint;
	private int progress; // 現在の遂行量
	private int total; // 作業量
	/**
	 * The listener is called each time progress reaches a multiple of this; the calc methods keep
	 * it at least 1.
	 */
	private int notifyCount; // 通知間隔
	/**
	 * Set once a periodic call has already reported progress >= total, so notifyLastProgress does
	 * not send the final value twice.
	 */
	private boolean notifiedLast; // 完了を通知済みの印
	/**
	 * Written by cancel and read by every loop; volatile so a write from another thread is seen.
	 * It is never reset, so a cancelled instance stops any later build too.
	 */
	private volatile boolean isCanceled;
	
	/**
	 * Receives a call every notifyCount images, plus one final (total, total) call unless that
	 * value was already sent.
	 */
	public interface OnProcessingListener {
		public void onProcessing(int progress, int total);
	}
	
	public MapImagesBuilder() {
		srcRect = new Rect();
		dstRect = new Rect();
		paint = new Paint();
		progress = 0;
		total = 0;
		notifyCount = 0;
		notifiedLast = false;
		isCanceled = false;
	}
	
	/**
	 * <div>指定ディレクトリ直下のディレクトリに対して、地図画像ファイルを生成する。</div>
	 * @param parentDir maps/ のように地図データセットディレクトリを指定する
	 * @param listener 変換するファイル数と現在の進捗状況を通知する
	 */
	public void buildDir(File parentDir, OnProcessingListener listener) {
		Log.v(TAG, "start build map images");
		long s = System.currentTimeMillis();
		ArrayList<File> mapDirs = new ArrayList<File>();
		File[] dirs = parentDir.listFiles();
		if (dirs != null) {
			for (File d : dirs) {
				// Only children holding a 0_0 tile count as map directories; a plain file also
				// yields null here, because no path under it exists.
				if (searchImageFile(d, "0_0") != null) {
					mapDirs.add(d);
				}
			}
		}
		if (!mapDirs.isEmpty()) {
			// 始める前に全量把握しておく 1
			progress = 0;
			total = 0;
			notifyCount = 0;
			notifiedLast = false;
			for (File d : mapDirs) {
				if (isCanceled) return;
				calcProgress(d);
			}
			
			// 画像ファイル作成 2
			try {
				for (File d : mapDirs) {
					if (isCanceled) return;
					// The null literal selects the File overload, which means move mode: tiles of
					// d move into d/0 and the new levels go to d/1, d/2 and so on.
					buildOneDir(d, null, listener);
				}
			} catch(Exception ex) {
				Log.e(TAG, "failed", ex);
				throw new RuntimeException(ex);
			}
			// Not reached after a cancel, so a cancelled build gets no final callback.
			notifyLastProgress();
	
			Log.v(TAG, String.format("ended build map images. time:%d[ms]", 
					(System.currentTimeMillis()-s)
					));
		} else {
			Log.v(TAG, "not found map directory in " + parentDir.getPath());
		}
	}

	public void buildDir(File parentDir, final int startZoomLevel, OnProcessingListener listener){
		Log.v(TAG, "start build map images");
		long s = System.currentTimeMillis();
		File f;
		progress = 0;
		total = 0;
		notifyCount = 0;
		notifiedLast = false;
		// 始める前に全量把握しておく 1
		if (isCanceled) return;
		// The count comes from the source level, e.g. startZoomLevel 2 counts the tiles in
		// parentDir/1.
		f = new File(parentDir, String.format("%d", startZoomLevel-1));
		calcOneDirProgress(f);
		// 画像ファイル作成 2
		try {
			if (isCanceled) return;
			buildOneDir(parentDir, startZoomLevel, listener);
		} catch(Exception ex) {
			Log.e(TAG, "failed", ex);
			throw new RuntimeException(ex);
		}
		
		notifyLastProgress();
		Log.v(TAG, String.format("ended build map images. time:%d[ms]", 
				(System.currentTimeMillis()-s)
				));

	}
	
	public void build(File sourceDir, File destDir) {
		// Uses the listener field, which is null on a new instance and otherwise holds the
		// listener of the previous build.
		build(sourceDir, destDir, listener);
	}
	
	/**
	 * 指定ディレクトリに対して、地図画像ファイルを生成する。
	 */
	public void build(File sourceDir, File destDir, OnProcessingListener listener) {
		Log.v(TAG, "start build map images");
		long s = System.currentTimeMillis();
		progress = 0;
		total = 0;
		notifyCount = 0;
		notifiedLast = false;
		// 始める前に全量把握しておく 1
		calcProgress(sourceDir);
		// 画像ファイル作成 2
		try {
			buildOneDir(sourceDir, destDir, listener);
		} catch(Exception ex) {
			Log.e(TAG, "failed", ex);
			throw new RuntimeException(ex);
		}
		notifyLastProgress();

		Log.v(TAG, String.format("ended build map images. time:%d[ms]", 
				(System.currentTimeMillis()-s)
				));
	}

	/**
	 * 指定ディレクトリをマップディレクトリとして解釈・解析し、縮小画像を生成する
	 * @param sourceDir 地図データセットディレクトリ(0_0.jpg 0_1.jpg ..という複数ファイルが存在しているディレクトリ)を指定する
	 *                  destDirがnullの場合、入力ディレクトリの画像ファイルはコピーせず移動で処理する
	 * @param destDir 出力先のディレクトリを指定する
	 * @param listener 変換するファイル数と現在の進捗状況を通知する
	 * @throws IOException
	 */
	private void buildOneDir(File sourceDir, File destDir, OnProcessingListener listener) throws IOException {
		// Stored before copying starts, so notifications from both the copy or move and the merges
		// reach this listener.
		this.listener = listener;
		long s = System.currentTimeMillis();
		File fromDir;
		File toDir;
		if (destDir != null) {
			// 入力画像ファイルをコピーする
			copyMapImagesFirst(sourceDir, new File(destDir, "0"));
		} else {
			// In move mode the levels sit beside the source tiles, e.g. a/0_0.jpg becomes
			// a/0/0_0.jpg.
			destDir = sourceDir;
			// 入力画像ファイルはディレクトリ移動
			moveMapImagesFirst(sourceDir, new File(destDir, "0"));
		}
		// 地図画像の縮小生成ループ
		int z = 1; // 現在のズームレベル
		// createZoomOutImages also returns true on cancel, which ends this loop. For a 5x3 grid
		// the levels have 3x2, 2x1 and then 1x1 tiles, and the loop stops after z=3.
		while (true) {
			if (isCanceled) return;
			Log.v(TAG, "createZoomOutImages " + z);
			fromDir = new File(destDir, String.format("%d", z-1));
			toDir = new File(destDir, String.format("%d", z));
			// 縮小画像の生成
			if (createZoomOutImages(fromDir, toDir)) {
				Log.v(TAG, String.format("time:%d[ms]", 
						(System.currentTimeMillis()-s)
						));
				break;
			}
			z++;
		}
	}
	private void buildOneDir(File sourceDir, final int startZoomLevel, OnProcessingListener listener) throws IOException {
		this.listener = listener;
		long s = System.currentTimeMillis();
		File fromDir;
		File toDir;
		// 指定ズームレベル1段分だけ縮小画像を生成
		int z = startZoomLevel; // 現在のズームレベル
		{
			// Builds just one level, reading z-1 and writing z, and does not check whether further
			// reduction is possible.
			if (isCanceled) return;
			fromDir = new File(sourceDir, String.format("%d", z-1));
			toDir = new File(sourceDir, String.format("%d", z));
			// 縮小画像の生成
			createZoomOutImages(fromDir, toDir);
			Log.v(TAG, String.format("time:%d[ms]", 
					(System.currentTimeMillis()-s)
					));
		}
	}

	public void cancel() {
		isCanceled = true;
	}
	
	/* 開始前の全量把握 */
	private void calcProgress(File srcDir) {
		// Columns are counted along row 0 and rows along column 0, so the grid is taken to be
		// rectangular.
		int mapNumX, mapNumY;
		{
			// 地図XY数取得
			mapNumX = 0;
			while (true) {
				if (isCanceled) return;
				if (searchImageFile(srcDir,
						String.format("%d_0", mapNumX)) == null) {
					break;
				}
				mapNumX++;
			}
			mapNumY = 0;
			while (true) {
				if (isCanceled) return;
				if (searchImageFile(srcDir,
						String.format("0_%d", mapNumY)) == null) {
					break;
				}
				mapNumY++;
			}
			// Reached when 0_0 is missing in both formats.
			if (mapNumX == 0 || mapNumY == 0) {
				throw new RuntimeException("map images doesn't found. " + srcDir.getPath());
			}
		}
		// ファイルコピーぶん
		total += mapNumX * mapNumY;
		// 地図i画像作成枚数カウント 5
		while (true) {
			// 次のズームレベル
			mapNumX = (mapNumX + 1) / 2;
			// Halving rounds up, so an odd edge keeps its last partial tile. A 5x3 grid gives 3x2,
			// 2x1 and 1x1, so total = 15+6+2+1 = 24, which matches the images the build produces.
			mapNumY = (mapNumY + 1) / 2;
			total += mapNumX * mapNumY;
			// もう縮小不可能なので終わりにする
			if (mapNumX == 1 && mapNumY == 1) {
				// A 1x1 source still adds one level, giving total 2, because the build merges it
				// once before stopping.
				break;
			}
		}
		// 通知間隔の決定 5
		notifyCount = total / 100;
		// Roughly one call per 1% of work: total 1000 gives an interval of 10, and total 24 gives
		// 0, which is raised to 1.
		if (notifyCount < 1) {
			notifyCount = 1;
		}
	}
	
	/* 開始前の全量把握 */
	private void calcOneDirProgress(File srcDir) {
		// Counts the tiles of one level only: a single halving of the source grid.
		int mapNumX, mapNumY;
		{
			// 地図XY数取得
			mapNumX = 0;
			while (true) {
				if (isCanceled) return;
				if (searchImageFile(srcDir,
						String.format("%d_0", mapNumX)) == null) {
					break;
				}
				mapNumX++;
			}
			mapNumY = 0;
			while (true) {
				if (isCanceled) return;
				if (searchImageFile(srcDir,
						String.format("0_%d", mapNumY)) == null) {
					break;
				}
				mapNumY++;
			}
			if (mapNumX == 0 || mapNumY == 0) {
				throw new RuntimeException("map images doesn't found. " + srcDir.getPath());
			}
		}
		// 地図i画像作成枚数カウント 5
			// 次のズームレベル
			mapNumX = (mapNumX + 1) / 2;
			mapNumY = (mapNumY + 1) / 2;
			// Assigned, not added, so total holds only this level's tiles, e.g. 6 for a 5x3
			// source.
			total = mapNumX * mapNumY;
		// 通知間隔の決定 5
		notifyCount = total / 100;
		if (notifyCount < 1) {
			notifyCount = 1;
		}
	}
	
	 /*入力画像ファイルの処理*/
	private void copyMapImagesFirst(File fromDir, File toDir) throws IOException {
		int mapX, mapY;
		if (!toDir.exists()) toDir.mkdirs();
		// A row ends at its first missing X, and a row missing at X=0 ends the whole walk.
		mapY = 0;
		while (true) {
			mapX = 0;
			while (true) {
				if (isCanceled) return;
				File src = searchImageFile(fromDir,
						String.format("%d_%d", mapX, mapY));
				// If a tile exists as both jpg and png, only the jpg is copied.
				if (src != null) {
					// コピー先
					File dst = new File(toDir, src.getName());
					// 存在したのでファイルコピー 6
					copyFile(src, dst);
					notifyProgress();
				} else if (mapX == 0) {
					return;
				} else {
					break;
				}
				mapX++;
			}
			mapY++;
		}
	}

	/*入力画像ファイルの処理*/
	private void moveMapImagesFirst(File fromDir, File toDir) throws IOException {
		int mapX, mapY;
		if (!toDir.exists()) toDir.mkdirs();
		// Same row-by-row walk as copyMapImagesFirst, but it renames files into toDir instead of
		// copying them.
		mapY = 0;
		while (true) {
			mapX = 0;
			while (true) {
				if (isCanceled) return;
				File src = searchImageFile(fromDir,
						String.format("%d_%d", mapX, mapY));
				if (src != null) {
					// 移動先
					File dst = new File(toDir, src.getName());
					// 存在したのでファイル移動 6
					src.renameTo(dst);
					notifyProgress();
				} else if (mapX == 0) {
					return;
				} else {
					break;
				}
				mapX++;
			}
			mapY++;
		}
	}

	/*
	 * 地図画像ファイル検索、JPGが優先で、なければPNG、
	 * それもなければnullを返す
	 */
	private File searchImageFile(File parentDir, String filename) {
		File file = new File(parentDir, filename + ".jpg");
		if (!file.exists()) {
			file = new File(parentDir, filename + ".png");
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}
	
	/*ファイルのコピー*/
	private void copyFile(File from, File to) throws IOException {
		if (to.isDirectory()) {
			// When the target is a directory, the file keeps its name inside it.
			to = new File(to, from.getName());
		}
		FileInputStream fin = null;
		FileOutputStream fout = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fin = new FileInputStream(from);
			fout = new FileOutputStream(to);
			in = fin.getChannel();
			out = fout.getChannel();
			in.transferTo(0, in.size(), out);
		} finally {
			// Each close has its own try so that one failure does not skip the rest; errors from
			// close are dropped.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ex) {
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	/* ファイル書き込み */
	private void writeBitmap(Bitmap bmp, File file) throws IOException {
		// The whole image is compressed into memory before the file is opened.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 70 here.
		bmp.compress(Bitmap.CompressFormat.PNG, 70, os);
		byte[] w = os.toByteArray();
		OutputStream out = null;
		try{
			out = new FileOutputStream(file);
			out.write(w, 0, w.length);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 地図画像の縮小画像を生成する
	 * @return 既に見開き1枚相当まで縮小されていてこれ以上の縮小がない場合、またはキャンセルされた場合はtrue
	 */
	private boolean createZoomOutImages(File fromDir, File toDir) throws IOException {
		int mapX, mapY;
		File dst;
		File srcPNGLT, srcPNGRT, srcPNGLB, srcPNGRB; // PNG地図画像一時避難場所 [LT, RT, LB, RB]
		File srcJPGLT, srcJPGRT, srcJPGLB, srcJPGRB; // JPG地図画像一時避難場所 [LT, RT, LB, RB]
		// Number of tiles written at this level; the return value depends on it.
		int count = 0;	// 地図画像のカウント数
		if (!toDir.exists()) toDir.mkdirs();
		mapY = 0;
		while (true) {
			mapX = 0;
			while (true) {
				// A cancel reports true so the level loop in buildOneDir ends.
				if (isCanceled) return true;
				// 出力ファイル名設定
				dst = new File(toDir, String.format("%d_%d.png", 
						mapX, mapY));
				// 縮小前の地図画像ファイル名取得
				srcPNGLT = new File(fromDir,
						String.format("%d_%d.png", 
								(mapX*2)+0, (mapY*2)+0));
				// The four children of output (x,y) are (2x,2y), (2x+1,2y), (2x,2y+1) and
				// (2x+1,2y+1); for example, 1_2 is built from 2_4, 3_4, 2_5 and 3_5.
				srcPNGRT = new File(fromDir,
						String.format("%d_%d.png", 
								(mapX*2)+1, (mapY*2)+0));
				srcPNGLB = new File(fromDir,
						String.format("%d_%d.png", 
								(mapX*2)+0, (mapY*2)+1));
				srcPNGRB = new File(fromDir,
						String.format("%d_%d.png", 
								(mapX*2)+1, (mapY*2)+1));
				srcJPGLT = new File(fromDir,
						String.format("%d_%d.jpg", 
								(mapX*2)+0, (mapY*2)+0));
				srcJPGRT = new File(fromDir,
						String.format("%d_%d.jpg", 
								(mapX*2)+1, (mapY*2)+0));
				srcJPGLB = new File(fromDir,
						String.format("%d_%d.jpg", 
								(mapX*2)+0, (mapY*2)+1));
				srcJPGRB = new File(fromDir,
						String.format("%d_%d.jpg", 
								(mapX*2)+1, (mapY*2)+1));

				// Only the top-left child decides whether an output tile exists; missing right or
				// bottom children just leave that quarter out.
				if (srcPNGLT.exists() || srcJPGLT.exists()) {
					// 左上マップが存在したので2x2枚の地図画像から1枚の画像を生成
					count++;
					mergeImages(dst, 
							srcPNGLT, srcPNGRT, srcPNGLB, srcPNGRB,
							srcJPGLT, srcJPGRT, srcJPGLB, srcJPGRB);
					notifyProgress();
				} else if (mapX == 0) {
					// 行の先頭にもマップがないので、このズームレベルの生成を終了
					// 1つ以下しか変換されていない場合、これ以上の縮小不可能とみなす
					return count <= 1;
				} else {
					// X方向のマップがこれ以上ないので次のY行へ
					break;
				}
				mapX++;
			}
			mapY++;
		}
	}
	/*
	 * 2x2枚の地図画像から1枚の画像を、JPGを優先に読み込んで生成したものを
	 * PNGで出力する。JPGまたはPNGと同じファイル名でdstToCreateのディレクトリが同じと
	 * 不具合動かない事に注意。（拡張子）
	 */
	private void mergeImages(File dstToCreate, 
			File srcPNGLT, File srcPNGRT, File srcPNGLB, File srcPNGRB,
			File srcJPGLT, File srcJPGRT, File srcJPGLB, File srcJPGRB) throws IOException {
		Bitmap blt, brt, blb, brb, bdst; // bitmap
		int sw, sh, hsw, hsh;
		
		// Each child is read as jpg first and png second, and is null when neither exists or
		// decoding fails.
		blt = decodeBitmapFile(srcJPGLT, srcPNGLT);
		brt = decodeBitmapFile(srcJPGRT, srcPNGRT);
		blb = decodeBitmapFile(srcJPGLB, srcPNGLB);
		brb = decodeBitmapFile(srcJPGRB, srcPNGRB);
		
		// 地図画像幅
		sw = blt.getWidth();
		if (brt != null) {
			sw += brt.getWidth();
		}
		sh = blt.getHeight();
		if (blb != null) {
			sh += blb.getHeight();
		}
		// 縮小画像のサイズ（左上のサイズを基準値にする）
		hsw = blt.getWidth() / 2;
		hsh = blt.getHeight() / 2;
		// A total width or height under 2 pixels would give an empty bitmap, so no tile is written
		// for this position.
		if (sw / 2 == 0 || sh / 2 == 0) return;
		bdst = Bitmap.createBitmap(sw / 2, sh / 2, Bitmap.Config.ARGB_8888);
		// 画像作成
		Canvas canvas = new Canvas(bdst);
		// 左上
		setRect(srcRect, 0, 0, blt.getWidth(), blt.getHeight());
		setRect(dstRect, 0, 0, hsw, hsh);
		canvas.drawBitmap(blt, srcRect, dstRect, paint);
		// Each source is recycled as soon as it is drawn, releasing its pixel memory before the
		// next one is handled.
		blt.recycle();
		if (brt != null) {
			// 右上
			setRect(srcRect, 0, 0, brt.getWidth(), brt.getHeight());
			// The right tile starts at the top-left's half width and takes its own half width, so
			// a narrow edge tile stays narrow.
			setRect(dstRect, hsw, 0, hsw + (brt.getWidth() / 2), brt.getHeight() / 2);
			canvas.drawBitmap(brt, srcRect, dstRect, paint);
			brt.recycle();
		}
		if (blb != null) {
			// 左下
			setRect(srcRect, 0, 0, blb.getWidth(), blb.getHeight());
			setRect(dstRect, 0, hsh, blb.getWidth() / 2, hsh + (blb.getHeight() / 2));
			canvas.drawBitmap(blb, srcRect, dstRect, paint);
			blb.recycle();
		}
		if (brb != null) {
			// 右下
			setRect(srcRect, 0, 0, brb.getWidth(), brb.getHeight());
			setRect(dstRect, hsw, hsh, hsw + (brb.getWidth() / 2), hsh + (brb.getHeight() / 2));
			canvas.drawBitmap(brb, srcRect, dstRect, paint);
			brb.recycle();
		}
		// PNGで書き出す
		writeBitmap(bdst, dstToCreate);
		bdst.recycle();
	}

	private void setRect(Rect rec, int l, int t, int r, int b) {
		rec.left = l;
		rec.top = t;
		rec.right = r;
		rec.bottom = b;
	}
	
	private void notifyProgress() {
		// 画像1枚につき1コール
		if (listener != null) {
			progress++;
			// With notifyCount 10, calls happen at 10, 20, 30 and so on.
			if (progress % notifyCount == 0) {
				listener.onProcessing(progress, total);
				if (progress >= total) notifiedLast = true; 
			}
		}
	}

	private void notifyLastProgress() {
		if (listener != null) {
			// Ensures the listener ends at (total, total) even when total is not a multiple of
			// notifyCount.
			if (!notifiedLast) {
				listener.onProcessing(total, total);
			}
			notifiedLast = true;
		}
	}
	
	private Bitmap decodeBitmapFile(File file1, File file2) {
		Bitmap bmp;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// Asks the decoder to favour quality over speed when decoding the JPEG sources.
		opt.inPreferQualityOverSpeed = true;
		if (file1.exists()) {
			bmp = BitmapFactory.decodeFile(file1.getPath(), opt);
		} else if (file2.exists()) {
			bmp = BitmapFactory.decodeFile(file2.getPath(), opt);
		} else {
			bmp = null;
		}
		return bmp;
	}
}
