/*
 * Extracts the entries of a zip archive under a target directory, reporting progress to an
 * optional listener and stopping early after cancel is called from any thread. unzip first sums
 * the uncompressed sizes of all entries, then walks the entries again, creating directories with
 * unzipDir and writing files with unzipFile. Both go through resolveEntryFile, which rejects entry
 * names that lead outside the target. Progress is reported once with 0 before extraction, after
 * each entry, and at most every 100 ms while a file is copied. With ignoreDirectory set, entries
 * are flattened to their file names.
 */
package com.zalsavel.util;

import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {


    public static interface OnDecodingListener {
      /**
       * decompressedSize and totalSize are byte counts, the first cumulative over the whole
       * archive.
       */
      void onDecoding(ZipUtils zu, long decompressedSize, long totalSize);
    }
    public OnDecodingListener onDecodingListener = null;
    /**
     * 解凍状況のイベントリスナーを設定する。
     * 
     * @see {@link OnDecodingListener}
     * @param onDecodingListener
     */
    public void setOnDecodingListener(OnDecodingListener onDecodingListener) {
        this.onDecodingListener = onDecodingListener;
    }

    /**
     * Volatile so a cancel from another thread is seen by the loops in unzip, caclTotalSize and
     * unzipFile.
     */
    public volatile boolean isCancelled = false;
    /**
     * unzipを強制停止する。
     * どのスレッドからでも呼び出し可能。
     * @see ZipUtils#unzip(String, String)
     */
    public void cancel() {
        this.isCancelled = true;
    }

    
    public ZipUtils() {
    }

    
    /**
     * When true, directory entries are skipped and each file is written directly under the extract
     * path.
     */
    public boolean ignoreDirectory = false;
    /**
     * zipファイル内のディレクトリにしたがってディレクトリを作るかを設定する。
     * @param ignoreDirectory
     */
    public void setIgnoreDirectory(boolean ignoreDirectory) {
        this.ignoreDirectory = ignoreDirectory;
    }
    public boolean isIgnoreDirectory() {
        return this.ignoreDirectory;
    }
    
    /**
     * ZIPファイルを解凍する。
     * 解凍状況は(解凍済みサイズ/解凍後の合計サイズ)としてリスナーに通知する。
     * @return 展開したファイルサイズの合計
     */  
    
    public long unzip(final String filename, final String extractPath) throws IOException{
        final File file = new File(filename);
        if (!file.exists()) {
            Log.d("unzip","file not found. " + filename);
            // A missing archive fails before anything is opened or reported.
            throw new FileNotFoundException(filename);
        }
        
        ZipFile zipfile = null;
        long decompressedSize;
        try {
            zipfile = new ZipFile(file, ZipFile.OPEN_READ);
            
            // 解凍後の合計サイズを取得して通知する。
            long totalSize = caclTotalSize(zipfile);
            if (onDecodingListener != null) {
                onDecodingListener.onDecoding(ZipUtils.this, 0, totalSize);
            }
            
            // 展開したファイルサイズの累積
            long sum = 0;

            Enumeration<? extends ZipEntry> enu = zipfile.entries();
            // Cancellation is checked before each entry; unzip then returns the bytes written so
            // far.
            while( enu.hasMoreElements() && !isCancelled){
                 ZipEntry e = enu.nextElement();
                 if( e.isDirectory() ){
                     unzipDir(extractPath, e);
                 } else{
                     // The running sum is passed in so progress reported inside unzipFile is
                     // cumulative over all entries.
                     sum += unzipFile(extractPath, zipfile.getInputStream(e), e, sum, totalSize);
                 }
                 if (onDecodingListener != null) {
                     onDecodingListener.onDecoding(ZipUtils.this, sum, totalSize);
                 }
             }
            decompressedSize = sum;
        
        } finally {
            if (zipfile != null) {
                // Closing in finally releases the archive even when an entry fails.
                zipfile.close();
            }
        }
        return decompressedSize;
    }
    public long caclTotalSize(final ZipFile zipfile) {
        long totalSize = 0;
        Enumeration<? extends ZipEntry> elem = zipfile.entries();
        // After a cancel the sum stops early and covers only the entries read so far.
        while (elem.hasMoreElements()&& !isCancelled) {
            ZipEntry e = elem.nextElement();
            totalSize += e.getSize();
        }
        return totalSize;
    }

    protected void unzipDir(final String extractPath, final ZipEntry e) throws IOException {
        if (!ignoreDirectory) {
            File file = resolveEntryFile(extractPath, e.getName());
            if( !file.exists() ){
                Log.d("unzipFile", file.getPath());
                // mkdirs also creates any missing parent directories of the entry.
                file.mkdirs();
            }
        }

    }
    
    /**
     * 展開先ディレクトリ配下に収まるエントリのパスを返す。
     */
    private static File resolveEntryFile(final String extractPath, final String name) throws IOException {
        // Canonical paths resolve ".." and symbolic links: with extract path "/data/x", entry
        // "../y" resolves to "/data/y", which is outside "/data/x/", so an IOException is thrown.
        String basePath = new File(extractPath, "").getCanonicalPath();
        File f = new File(extractPath, name);
        String path = f.getCanonicalPath();
        // The trailing separator stops "/data/xy" from passing as a path inside "/data/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("zip entry is outside of the extract path: " + name);
        }
        return f;
    }

    /**
     * ZIPファイル内に含まれる１つファイルを展開します
     * @param extractPath 展開先のパス
     * @param is 入力ストリーム.
     * @param e zipエントリ.
     * @param decompressedSize 展開進捗状況のイベント発行用の解凍済みファイルサイズ累積
     * @param totalSize 展開進捗状況のイベント発行用の解凍後の合計サイズ
     * @return 展開した結果のファイルサイズ
     * @throws IOException
     */
    protected long unzipFile(final String extractPath, final InputStream is, final ZipEntry e, long decompressedSize, long totalSize) throws IOException{
        
      Log.d("unzipFile", e.getName());
      byte[] b = new byte[8092];
      File f;
      if (!ignoreDirectory) {
          f = resolveEntryFile(extractPath, e.getName());
      } else {
          // Only the last name segment is kept, so "a/b/c.txt" is written as "c.txt".
          f = resolveEntryFile(extractPath, new File(e.getName()).getName());
      }
    
      File dir = f.getParentFile();
      if( !dir.exists() ){
        Log.d("unzipFile", dir.getPath());
        // Creates the parent directories of a file whose directory entry came later or not at all.
        dir.mkdirs();
      }
      
      FileOutputStream fos = null;
      
      try {
          fos = new FileOutputStream( f );
          long sum = 0;
          int n;
          long t = SystemClock.uptimeMillis();
          // read returns -1 at the end of the entry; a cancel leaves the file holding only the
          // bytes copied so far.
          while ((n = is.read(b)) > 0 && !isCancelled) {
              fos.write(b,0,n);
              sum += n;
              
              // 100ミリ秒毎に通知
              // イベント発行を抑制しないと処理が遅くなる
              if (onDecodingListener != null) {
                  long now = SystemClock.uptimeMillis();
                  // Notifies at most once per 100 ms of uptime, so a small file may finish without
                  // any notification from this loop.
                  if (now - t >= 100) {
                      onDecodingListener.onDecoding(ZipUtils.this, decompressedSize+sum, totalSize);
                      t = now;
                  }
              }
          }
          // Bytes written for this entry, which unzip adds to its running total.
          return sum;
      } finally {
          if (is != null) {
              try {
                  // The entry stream passed in is closed here, and close failures on either stream
                  // are ignored.
                  is.close();
              } catch(Exception ex) {
              }
          }
          if (fos != null) {
              try {
                  fos.close();
              } catch(Exception ex) {
              }
          }
      }
      
    }

}
