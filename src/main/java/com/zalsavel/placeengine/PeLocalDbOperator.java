/*
 * Keeps an offline positioning database file at a local path in step with a copy at a URL. update
 * checks the feature switch and path, compares the server's .version text with the local file's
 * version from PeManager, and downloads only when the server copy is newer or its version is
 * unknown. downloadFile streams into a .tmp file, reports progress through the optional callback,
 * and swaps the finished file in by rename. cancel, callable from another thread through the
 * volatile flag, stops the loop and discards the partial file.
 */
package com.zalsavel.placeengine;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessControlException;

/**
 * クラス名：{@link PeLocalDbOperator}<br>
 * クラス概要：ローカルに保存されているオフライン測位用DBファイルの操作を行います。<br>
 * 各操作に応じたメソッドが用意されています。<br>
 */
public class PeLocalDbOperator {
	//-------------------------------------------------------------------------
	// 定数
	//-------------------------------------------------------------------------
	private static final int CALLBACK_INTERVAL = 100;
	private static final String TAG = "PELib";
	
	//-------------------------------------------------------------------------
	// メンバ変数
	//-------------------------------------------------------------------------
	private volatile boolean cancelFlag;
	/**
	 * Both stay null until setUrl and setPath are called; update returns -1 without a path and -2
	 * without a URL.
	 */
	private String url = null;
	private String path = null;

	//-------------------------------------------------------------------------
	// プロパティ
	//-------------------------------------------------------------------------
	/**
	 * URLを設定します
	 *
	 * @param url URL
	 */
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * URLを取得します
	 *
	 * @return URL
	 */
	public String getUrl(){
		return url;
	}
	
	/**
	 * パスを設定します
	 *
	 * @param path パス
	 */
	public void setPath(String path){
		this.path = path;
	}
	
	/**
	 * パスを取得します
	 *
	 * @return パス
	 */
	public String getPath(){
		return path;
	}

	//-------------------------------------------------------------------------
	// パブリックメソッド
	//-------------------------------------------------------------------------
	/**
	 * 指定URLからファイルを取得し、指定のパスへ保存します。<br>
	 * 既に最新のファイルがある場合は実際のファイルダウンロードは実行されません。<br>
	 *
	 * @return 	0:ダウンロード成功, 1:既に最新. -2:ダウンロードエラー　-1:パス未設定またはディレクトリ作成失敗
	 */
	public int update(){
		return update( null );
	}
	
	/**
	 * 指定URLからファイルを取得し、指定のパスへ保存します。<br>
	 * 既に最新のファイルがある場合は実際のファイルダウンロードは実行されません。<br>
	 *
	 * @param callback	ダウンロード状況の進捗を取得するコールバック。不要な場合はnullを指定
	 * @return 	0:ダウンロード成功, 1:既に最新. -2:ダウンロードエラー　-1:パス未設定またはディレクトリ作成失敗
	 */
	public int update( PeUpdateLocalDbCallback callback ){
		
		// Throws AccessControlException unless PeConfig.SDK_DEPLOY_LOCATION_OFFLINE has been set
		// true; it starts out false.
		if(PeConfig.SDK_DEPLOY_LOCATION_OFFLINE == false){
			throw new java.security.AccessControlException("access denied");
		}

		// ファイル確認
		if(path == null){
			return -1;
		}
		
		// ディレクトリが存在しなければ作成
		File f = new File(path);
		// Missing parent directories are created; -1 is returned only if they are absent and
		// cannot be made.
		File dir = f.getParentFile();
		if(dir.exists() == false && dir.mkdirs() == false){
			return -1;
		}
		
		try{
			// 既にファイルがあり最新であれば更新無し
			if(isExists() == true){
				// 最新バージョンの確認　
				String verStr = downloadString( url.replaceAll("\\?.*", "") + ".version" );
				long ver = 0;
				// downloadString returns an empty string on any failure, which leaves ver at 0 and
				// forces a full download; a non-numeric reply throws and update returns -2.
				if(!verStr.equals("")){
					ver = Long.valueOf(verStr);
				}
				// The download is skipped only when the server version is known and not above the
				// local one, e.g. server 5 with local 5 returns 1.
				if(ver != 0 && ver <= getVersion()){
					return 1;
				} 
			} 
			return downloadFile(url, path, callback) == true ? 0 : -2; 
		}catch(Exception e){
		}
		// Any exception, including a failed download rethrown by downloadFile, ends here as -2.
		return -2;
	}
	
	/**
	 * ファイルをURLからダウンロードして指定パスへ保存します。<br>
	 *
	 * @param url		ダウンロードのURL
	 * @param path		保存するパス
	 * @param callback	ダウンロード状況の進捗を取得するコールバック。不要な場合はnullを指定
	 * @return 			ダウンロードの成否	
	 */
	private boolean downloadFile(String url, String path, PeUpdateLocalDbCallback callback) throws Exception{
		URL urlo = new URL(url);

		/* 一時ファイル */
		String tmpPath = path + ".tmp";
		
		long lastCallbackTiming = 0;
		if(path==null || url==null){
			return false;
		}
		
		// Reset here so a cancel from an earlier download does not stop this one; a cancel issued
		// before this line is lost.
		cancelFlag = false;
		try{
			/* HTTP設定 */
			HttpURLConnection http = (HttpURLConnection)urlo.openConnection();
			http.setRequestMethod("GET");
			http.connect();

			/* コンテントサイズの取得 */
			long contentLength = 0;
			// Without a Content-Length header the total is reported as 0.
			if(http.getHeaderField("Content-Length")!=null){
				contentLength = Long.valueOf(http.getHeaderField("Content-Length")); 
			}

			/* 初回コールバック */
			if(callback!=null){ 
				callback.onUpdating(0, contentLength);
			}
			
			FileOutputStream fos = new FileOutputStream(tmpPath);    
			InputStream is = http.getInputStream();	
			
			try{
			long downloadedSize = 0;
			byte[] buf = new byte[PeConfig.MAX_HTTP_DOWNLOAD_BUF];
			
			/* ダウンロードループ */
			while(!cancelFlag){
				/* リード */
				int size = is.read(buf);
				
				/* リードサイズが0以下の場合はストリームの終端 */
				if(size <= 0){
					// A read of zero or fewer bytes is treated as end of stream: both streams are
					// closed before the rename, a last callback reports the full length, and any
					// old file is deleted first so renameTo can take its name. The rename result
					// becomes the return value.
					is.close();
					fos.close();
					
					/* コンテントサイズ分を最終コールバック */
					if(callback!=null){
						callback.onUpdating(contentLength, contentLength);
					}
					
					/* 一時ファイルを元ファイルへ変更 */
					File file = new File(path);
					File tmpFile = new File(tmpPath);
					if(file.exists()){
						file.delete();
					}
					return tmpFile.renameTo(file);
				}
				
				/* リードしたサイズを追加してコールバック */
				downloadedSize += size;
				if(callback!=null){
					/* キックするコールバックの最短間隔を制限 */ 
					long now = SystemClock.uptimeMillis();
					// Progress callbacks are throttled to at most one per CALLBACK_INTERVAL (100
					// ms) of uptime, so the latest chunks may go unreported until the final
					// callback.
					if(now - lastCallbackTiming > CALLBACK_INTERVAL){
						callback.onUpdating(downloadedSize, contentLength);
						lastCallbackTiming = now;
					}
				}
				
				/* ファイルに書き込み */
				fos.write(buf, 0, size); 			
			}
			}finally{
				// Closing again after the end-of-stream path is harmless; errors here are ignored
				// so disconnect still runs.
				try{ is.close(); }catch(Exception e3){}
				try{ fos.close(); }catch(Exception e3){}
				http.disconnect();
			}
			
			/* キャンセルされた場合は一時ファイルを削除 */
			File tmpFile = new File(tmpPath);
			// Reached only when the loop ends because cancelFlag was set; the partial temporary
			// file is removed and false returned.
			tmpFile.delete();
		}catch(Exception e){
			// On error the temporary file is removed and the exception rethrown, which update
			// turns into -2.
			Log.e(TAG, "exception downloadFile", e);
			try{
				/* 一時ファイルを削除 */
				File tmpFile = new File(tmpPath);
				tmpFile.delete();
			}catch(Exception e2){}
			throw e;
		}
	
		/* キャンセルされた場合は失敗として返す */
		return false;
	}
	
	/**
	 * URLからファイルをダウンロードして文字列を返します<br>
	 *
	 * @param  url		ダウンロードのURL
	 * @return 			ダウンロードしたファイルの文字列
	 */
	private String downloadString(String url){		
		// Lines are joined with no separator, so a one-line version file yields its text without
		// the line ending; any failure returns an empty string.
		try{
			String ret = "";
			
			URL urlo = new URL(url);
			/* HTTP設定 */
			HttpURLConnection http = (HttpURLConnection)urlo.openConnection();
			http.setRequestMethod("GET");
			http.connect();
	
			BufferedReader ir = new BufferedReader(new InputStreamReader(http.getInputStream()));
			try{
			String str;	
			while((str = ir.readLine()) != null){
				ret += str;
			}
			}finally{
				try{ ir.close(); }catch(Exception e2){}
				http.disconnect();
			}
			return ret;
		}catch(Exception e){
			Log.e(TAG, "exception downloadString", e);
		}
		return "";
	}

	/**
	 * ダウンロードをキャンセルします。<br>
	 */
	public void cancel(){
		// Only stops a download in progress; downloadFile resets the flag when it starts.
		cancelFlag = true;
	}	
	
	/**
	 * DBファイルのバージョンを取得します。<br>
	 *
	 * @return 			DBファイルのバージョン
	 */
	public long getVersion(){
		// -1 marks a missing file or unset path; otherwise the version is read from the file by
		// PeManager.getLocalDbVersion.
		if(isExists() == false){
			return -1;
		}else{
			return PeManager.getLocalDbVersion(path);
		}	
	}
	
	/**
	 * DBファイルを削除します。<br>
	 */
	public void delete(){
		// Errors are swallowed, so an unset path, which makes new File throw NullPointerException,
		// just does nothing.
		try{
			File file = new File(path);
			if(file.exists() == true){
				file.delete();	
			}
		}catch(Exception e){}
	}
	
	/**
	 * DBファイルが存在するかを確認します。<br>
	 *
	 * @return 			DBが存在すればtrue
	 */
	public boolean isExists(){
		// Stays false for an unset path or any file-system error.
		boolean ret = false;
		try{
			// pathが設定されているかチェック
			if(path == null){
				return ret;	
			}

			// ファイルの存在確認
			File file = new File(this.path);
			if(file.exists()){
				ret = true;
			}
		}catch(Exception e){}
		return ret;
	}
}
