/*
 * Extracts a zip archive into a directory by streaming its entries one after another, and returns
 * the total number of bytes written. Any entry whose resolved path falls outside the target
 * directory is rejected before anything is created for it. When a decoding listener is set, the
 * archive is first opened a second time as a ZipFile to get a total, and the listener then gets
 * the running byte count after each file entry. The path check in isInside compares canonical
 * paths.
 */
package com.zalsavel.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * lib-zip for FOCO
 */
public class FocoZipUtils extends ZipUtils {

	/**
	 * ZIPファイルを解凍.
	 * @return 解凍後のファイルサイズを返す.
	 */
	@Override
	public long unzip(String zipFilename, String outPath) throws IOException {

		ZipInputStream zis = null;
		FileInputStream fis = null;
		long extractSize = 0;
		final int BUFSIZE = 1024;

		// ファイルの存在確認
		File zipFile = new File(zipFilename);
		// A missing archive is logged and reported as FileNotFoundException before any stream is
		// opened, so nothing needs closing on that path.
		if(zipFile.exists() == false){
			Log.d("unzip", "file not found. " + zipFilename);
			throw new FileNotFoundException(zipFilename);
		}

		try{
			fis = new FileInputStream(zipFilename);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze = null;
			// The total is the size after extraction, as extractSize counts it.
			long totalSize = 0;
			if (onDecodingListener != null) {
				ZipFile zf = new ZipFile(zipFile);
				try { totalSize = caclTotalSize(zf); } finally { zf.close(); }
			}
			File baseDir = new File(outPath, ".").getCanonicalFile();
			while ((ze = zis.getNextEntry()) != null) {
				byte[] buffer = new byte[BUFSIZE];
				File file = null;
				FileOutputStream fos = null;
				BufferedOutputStream dest = null;
				int size = 0;
				try {
					if(ignoreDirectory == false){
						file = new File(outPath, ze.getName());
					}else{
						file = new File(outPath, new File(ze.getName()).getName());
					}
					if (!isInside(baseDir, file)) {
						throw new IOException("invalid zip entry. " + ze.getName());
					}
					if (ze.isDirectory()) {
						file.mkdirs();
					}else{
						// 親ディレクトリが存在しないときは作成
						file.getParentFile().mkdirs();
						fos = new FileOutputStream(file);
						dest = new BufferedOutputStream(fos, BUFSIZE);
						while((size = zis.read(buffer, 0, buffer.length)) != -1){
							dest.write(buffer, 0, size);
							extractSize += size;
						}
					}
				} finally {
					if(dest != null){
						dest.flush();
						dest.close();
					}
					if(fos != null){
						fos.close();
					}
				}
				// 進捗通知はファイルエントリのみ
				if (!ze.isDirectory() && onDecodingListener != null) {
					onDecodingListener.onDecoding(this, extractSize, totalSize);
				}
			}
		} finally {
			if(zis != null){
				zis.close();
			}
			if(fis != null){
				fis.close();
			}
		}
		return extractSize;
	}

	private static boolean isInside(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /data/out2 from passing as inside
		// /data/out, while the equals case admits the base directory itself.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
