/*
 * Holds one process-wide Typeface that loadFont sets from a zip file in the app assets, or clears
 * when given null, and applies it to a view tree on request. Loading extracts only the first zip
 * entry into the app's files directory, then builds the Typeface from that file. Any failure is
 * logged and yields null. setFont2TextView has an effect only after a successful loadFont, because
 * a null font makes it do nothing.
 */
package com.zalsavel.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * フォント用ユーティリティ
 */
public class FontUtil {

	private static Typeface font = null;

	/**
	 * アセット内のZIPファイルからフォントを読み込む。nullを指定するとフォントを解除する。
	 * @param fontFileName
	 * @param context
	 */
	public static void loadFont(String fontFileName, Context context) {
		if(fontFileName == null) {
			font = null;
		} else {
			font = getFontFromZip(fontFileName, context);
		}
	}

	/**
	 * loadFontで指定されたTypefaceをすべてのTextViewに対して反映する。
	 * @param vg
	 */
	public static void setFont2TextView(View vg) {
		setFont2TextView(vg, font);
	}

	/**
	 * 指定したViewに対して親子関係が成立しているViewも、すべてTypefaceを反映する。
	 * @param vg
	 * @param font
	 */
	private static void setFont2TextView(View vg, Typeface font) {
		if (font != null) {
			if (vg instanceof ViewGroup) {
				int childCnt = ((ViewGroup) vg).getChildCount();
				if (childCnt > 0) {
					for (int i = 0; i < childCnt; i++) {
						// Recursion reaches TextViews at any depth below vg, and views that are
						// neither groups nor TextViews are left unchanged.
						setFont2TextView(((ViewGroup) vg).getChildAt(i), font);
					}
				}
			} else if (vg instanceof TextView) {
				((TextView) vg).setTypeface(font);
			}
		}
	}

	// ZIP内の先頭エントリをファイル領域へ展開し、そのファイルからフォントを生成する
	private static Typeface getFontFromZip(String filePath, Context context) {
		Typeface tf = null;
		ZipInputStream zin = null;
		FileOutputStream fos = null;
		File save = null;
		try {
			InputStream in = context.getAssets().open(filePath, AssetManager.ACCESS_STREAMING);
			zin = new ZipInputStream(in);
			final ZipEntry ze = zin.getNextEntry();
			if(ze != null) {
				final File target = new File(context.getFilesDir(), ze.getName());
				if(!isInside(context.getFilesDir(), target)) {
					throw new IOException("invalid zip entry. " + ze.getName());
				}
				save =  target;
				// An existing file of that name is not rewritten, so extraction happens once and
				// later loads only build the Typeface from it.
				if(!save.exists()) {
					fos = new FileOutputStream(save, false);
					int size;
					final byte[] buffer = new byte[1024];
					while ((size = zin.read(buffer, 0, buffer.length)) > -1) {
						fos.write(buffer, 0, size);
					}
					zin.closeEntry();
				}
				tf = Typeface.createFromFile(save.getPath());
			}
		} catch (Exception e) {
			Log.e("FontUtil", "font extract fail", e);

			// Deleting the file on failure keeps a partial extraction from being picked up by the
			// exists check on the next load, though it also removes a file that existed before
			// this call.
			if(save != null && save.exists()) {
				save.delete();
			}

		} finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch(Exception e) {
			}

			try {
				if(zin != null) {
					zin.close();
				}
			} catch(Exception e) {
			}
		}
		return tf;
	}

	private static boolean isInside(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
