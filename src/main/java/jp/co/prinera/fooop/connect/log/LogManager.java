/*
 * Buffers log lines from callers in a queue and has one background thread append them to a log
 * file, then send that file to a server once it grows or ages. Two kinds are kept: comma-separated
 * operation entries built by write, and timestamped floor-and-point entries built by writeMapLog,
 * which writeIndoorLocationLog feeds at a throttled rate. Each queued item carries its kind, and
 * the worker copies that kind into the shared static logFlg before touching files, so getLogFile
 * and the line count refer to that kind's file. The single instance is created when the class
 * loads, and its constructor starts the worker.
 */
package jp.co.prinera.fooop.connect.log;

import android.graphics.Point;
import android.os.Build;
import android.os.Looper;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.floornavi.BuildingMap;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.prinera.fooop.connect.base.fetcher.VisitHistoryFetcher;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.VisitHistory;

public class LogManager {
	private static final String TAG = LogManager.class.getSimpleName();
	private String appVersion = null;
	private String osVersion = null;
	private int logLines = 0;
	private static final String LOG_FILENAME = "fooop_connect.log";
	private static final String MAP_LOG_FILENAME = "fooop_connect_map_%s.log";
	/**
	 * Created eagerly at class load; the constructor creates the queue and starts the worker
	 * before any caller can reach getInstance.
	 */
	private static LogManager instance = new LogManager();
	/**
	 * Filled by callers on any thread and drained only by the LogWorker thread.
	 */
	private static LinkedBlockingQueue<LogItem> queue;
	private IPLAssClient.RequestTask mUploadTask = null;
	private VisitHistoryFetcher mFetcher = null;
	/**
	 * Time of the last logged indoor point, used to throttle writeIndoorLocationLog.
	 */
	private static long lastLogWriteTime = 0;
	public static final int LOG_WRITE_PERIOD = 2 * 60 * 1000; // milliseconds
	private static int logFlg = 0; // ログ種別 0:操作ログ 1:在館ログ
	private int cntNowUpdate; // 即時アップロード回数
	private boolean isNowUpdate;
	private LogManager() {
		
		// アプリのバージョン
		String[] appVerComponents = FocoApp.getVersion().split("\\.");
		StringBuffer appVer = new StringBuffer();
		for (int i = 0; i < appVerComponents.length; i++) {
			String ver = appVerComponents[i];
			appVer.append(String.format("%02d", Integer.valueOf(ver)));
		}
		if (appVer.length() > 0) {
			appVersion = new String(appVer);
		}
		
		// OSのバージョン
		osVersion = Build.VERSION.RELEASE;
		// logFlg is still 0 at this point, so the starting count is that of the operation log
		// file.
		logLines = countLineOfLogFile();
		Log.d(TAG, "log:lines:" + logLines);
		// 即時アップロード判断
		setNowUpdate(false);
		mUploadTask = null;
		mFetcher = null;
		// The queue is assigned before the worker starts, since the worker takes from it at once.
		queue = new LinkedBlockingQueue<LogItem>();
		new Thread ( new LogWorker() ).start();
		
	}
	
	public static LogManager getInstance() {
		return instance;
	}
	
	/**
	 * ログファイルが置かれたフォルダの取得
	 * @return File
	 */
	public static File getLogDir() {
		return FocoAppDir.getLogDir();
		
	}
	
	/**
	 * システム日付取得
	 * @return String yyyyMMdd
	 */
	private static String getYYYYMMDDSystemDate(){
		Date now =  new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(now);
	}
	
	/**
	 * 在館ログファイル名取得
	 * @return ログファイル名："fooop_connect_map_" + YYYYMMDD + ".log"
	 */
	public static String getMapLogFileName(){
		 // The date is today's local date as yyyyMMdd, so each day gets a new file name, and
		 // removeNotTodayFiles deletes earlier ones.
		 return String.format(MAP_LOG_FILENAME, getYYYYMMDDSystemDate());
	}
	
	/**
	 * 即時ログアップロードフラグセット（アップロード回数を制限）
	 * @param nowUpdate 即時アップロード対象・非対象
	 */
	public void setNowUpdate(boolean nowUpdate){
		// Turning the flag on counts how many times it has been set in a row; turning it off
		// resets that count. The visit-data failure handler reads this count to cap immediate
		// retries.
		isNowUpdate = nowUpdate;
		if (isNowUpdate){
			cntNowUpdate += 1;
		} else {
			cntNowUpdate = 0;
		}
	}
	
	/**
	 * ログファイルの取得
	 * @return File
	 */
	public static File getLogFile() {
		// Depends on the shared logFlg, so the result follows the kind of the item the worker last
		// took.
		return logFlg == 0 ? new File(getLogDir(), 
				                      LOG_FILENAME) : 
				             new File(getLogDir(), 
						              getMapLogFileName());
	}
	
	/**
	 * ログファイルパスの取得
	 * @return String ログファイルパス
	 */
	public static String getLogFilePath() {
		return getLogFile().getPath();
	}
	
	/**
	 * ログ書き込み
	 * @param category カテゴリ名
	 * @param action   アクション名
	 * @param params   パラメータリスト
	 */
	public void write(String category, String action, List<String> params) {
		int flg = 0;
		// ログ日時
		Date now = new Date();
		// アプリのバージョン
		String appVer = (appVersion != null) ? appVersion : "";
		// OSのバージョン
		String osVer = (osVersion != null) ? osVersion : "";
		// Member ID
		String memberId = (FocoAppPrefs.getMemberId() != null) ? 
							FocoAppPrefs.getMemberId() : "";
		// ログ日時(UNIX_TIME)
		String dateStr = String.format(Locale.getDefault(), "%d", now.getTime() / 1000);
		// カテゴリ名
		String cat = (category != null) ? category : "";
		// アクション名
		String act = (action != null) ? action : "";
		// パラメータリスト 
		StringBuffer paramsStr = new StringBuffer();
		// Parameters are joined with commas and no trailing comma; a null list leaves the field
		// empty.
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				String param = params.get(i);
				paramsStr.append(param);
				if ( i < params.size() - 1) {
					paramsStr.append(","); 
				}
			}
		}
		else {paramsStr.append("");}
		
		// Fields are app version, a fixed 2, OS version, member ID, Unix seconds, category,
		// action, then the parameters as further comma-separated fields. Null inputs become empty
		// strings, so field positions stay fixed up to the parameters.
		String message = String.format("%s,2,%s,%s,%s,%s,%s,%s", 
									   appVer,
									   osVer,
									   memberId,
									   dateStr,
									   cat,
									   act,
									   paramsStr);
		LogItem item = new LogItem(now, message); 
		item.flg = flg;
		// offer on this unbounded queue does not block; the file is written later on the worker
		// thread.
		queue.offer(item); 
	}
	
	/**
	 * 在館ログ書き込み
	 * @param pt 座標
	 * @param floor フロア
	 */
	public void writeMapLog(Point pt, String floor){
		int flg = 1;
		// ログ日時
		Date now = new Date();
		// Map lines start with a readable local time instead of Unix seconds, then the floor ID
		// and the point's x and y.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateStr = sdf.format(now);
		// パラメータリスト
		String ptx = String.format("%s", pt.x);
		String pty = String.format("%s", pt.y);
	
		String message = String.format("%s,%s,%s,%s", 
									   dateStr,
									   floor,
									   ptx,
									   pty);
		LogItem item = new LogItem(now, message); 
		item.flg = flg;
		queue.offer(item); 

	}
	
	/**
	 * ログファイルの削除
	 */
	private void removeLogFile() {
		// The count and created date are reset only when the delete succeeds.
		if (getLogFile().delete()) {
			logLines = 0;
			FocoAppPrefs.clearLogCreatedDate();
		}
	}
	
	/**
	 * ログファイルの存在判定
	 * @return true:ログファイルあり
	 */
	private boolean existsLogFile() {
		File logFile = getLogFile();
		return logFile.exists();
	}
	
	/**
	 * ログファイルの作成
	 */
	private void createLogFile() {
		File logDir = getLogDir();
		// mkdir creates only the last directory level.
		if (!logDir.exists()) {logDir.mkdir();}
		File logFile = getLogFile();
		// Errors here are ignored; FileWriter in writeMessage also creates the file when it is
		// missing.
		try {logFile.createNewFile();} 
		catch (IOException ex) {}
	}
	
	/**
	 * ログファイルの行数取得
	 * @return 行数
	 */
	private int countLineOfLogFile() {
		// Reads the whole file on each call; returns 0 when the file for the current kind does not
		// exist.
		int n = 0;
		if (!existsLogFile()) {return n;}
		BufferedReader reader = null;
		try { 
			reader = new BufferedReader( new FileReader(getLogFile()) );
			String line = reader.readLine();
			while (line != null) {
				n++;
				line = reader.readLine();
			}
		} 
		catch (IOException ex) {ex.printStackTrace();} 
		finally { 
			try {reader.close();} 
			catch(Exception ex) {}
		}
		return n;
	}
	
	/**
	 * ログの書き込み
	 * @param message 書き込むメッセージ
	 */
	private void writeMessage(String message) {
		BufferedWriter writer = null;
		try { 
			// Opened in append mode, so each call adds one line at the end.
			writer = new BufferedWriter(new FileWriter(getLogFile(), true), 2048);
			writer.write(message);
			writer.newLine();
			writer.flush();
			// The count is re-read from the file after each append rather than incremented.
			logLines = countLineOfLogFile();
			Log.d(TAG, "log: write:" + message);
		} 
		catch(IOException ex) {ex.printStackTrace();} 
		finally {
			if (writer != null) {
				try {writer.close();} 
				catch (IOException ex) {}
			}
		}
	}
	
	/**
	 * ログアップロードの要否
	 * @return true:アップロードする
	 */
	private boolean isNeedLogUpload() {
		boolean b = false;
		// No new upload starts while one is pending, and none before the worker has saved a
		// created date.
		if (mUploadTask == null 
				&& FocoAppPrefs.getLogCreatedDate() != null) {
			Date now = new Date();
			// Any one trigger is enough: 20 or more lines, a created date over 86,400,000 ms (one
			// day) old, or an immediate upload requested. For example, a 5-line file created 25
			// hours ago is uploaded.
			if (logLines >= 20 ||  // 行数
				now.getTime() - FocoAppPrefs.getLogCreatedDate().getTime() 
			    > 1000 * 60 * 60 * 24 || // 作成日から1日経過
				isNowUpdate) { // 即時更新
				b = true; 
				Log.d(TAG, "log: needs upload (lines:" + logLines + ")");
			}
		}
		return b;
	}
	
	/**
	 * 当日以外のログファイル削除
	 */
	private static void removeNotTodayFiles(){
		// Keeps only the operation log and today's map log; every other plain file in the log
		// folder, including an earlier day's map log, is deleted.
		File fileDir = getLogDir();
		File[] files = fileDir.listFiles(); 
		if(files != null){
		    for(int i = 0; i < files.length; i++){  
		       if(files[i].isDirectory() == false  
		    		   && !files[i].getName().equals(getMapLogFileName())
		    		   && !files[i].getName().equals(LOG_FILENAME)){  
		    	   files[i].delete();
		    	   }
        	}
		}
	}


	/**
	 * ログ項目
	 */
	private class LogItem {

		private Date date;
		private String message;
		private int flg; // ログ種別 0:操作ログ 1:在館ログ
		
		/**
		 * flg is not a constructor argument; callers set it after construction, and it stays 0
		 * otherwise.
		 */
		LogItem(Date date, String message) {
			this.date = date;
			this.message = message;
		}
		Date getDate() {
			return this.date;
		}
		
		String getMessage() {
			return this.message;
		}
		
	}
	
	private class LogWorker implements Runnable { 
		
		@Override
		public void run() {
			// A Looper is prepared only if the thread has none, because Looper.prepare throws when
			// called twice on one thread.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			while (true) {
				LogItem item;
				try { 
					// take blocks until an item arrives; if it throws, the loop waits 100 ms and
					// tries again.
					item = queue.take();
				} catch (Exception e1) {
					try { Thread.sleep(100); } 
					catch (Exception e2) {}
					continue;
				}

				// Must run first, because every file step below resolves its path through logFlg.
				logFlg = item.flg;
				// 当日以外のログファイル削除
				removeNotTodayFiles();
				
				// 行数が一定を超えたら削除
				if (logLines >= 40) {
					removeLogFile();
				}
				
				// ログファイルが無ければ作成
				if (!existsLogFile()) {createLogFile();}
				
				// 書き込み
				writeMessage( item.getMessage() );
				
				// 作成日を保存
				if (FocoAppPrefs.getLogCreatedDate() == null) {
					// Set once per file, since removeLogFile clears it; isNeedLogUpload measures
					// the one-day age from this date.
					FocoAppPrefs.setLogCreatedDate(item.getDate());
				}
				
				// アップロードの要否
				if (isNeedLogUpload()) {
					// アップロード 
					switch (logFlg) {
					case 0:
						mUploadTask = CommonClient.logUpload (getLogFile(), 
													  new IPLAssClient.Listener<Void>() {
							@Override
							public void onSucceeded(Void result) throws IPLAssException {
								// A successful upload deletes the current file, which resets the
								// line count and the created date.
								removeLogFile();
								mUploadTask = null;
							}
							
							@Override
							public void onFailed(IPLAssException ex) {
								mUploadTask = null;
							}
						});
						// visit_history を登録
						mFetcher = new VisitHistoryFetcher();
						mFetcher.registerVisitHistoriesInDB(
								new VisitHistoryFetcher.Callback() {
							
							@Override
							public void onFailed(IPLAssException ex,
									VisitHistory visitHistory,
									VisitHistoryFetcher.From from) {
								mFetcher = null;
							}
							
							@Override
							public void onCompleted() {
								mFetcher = null;
							}
						});
						
						break;
					case 1:
						mUploadTask = CommonClient.getVisitData (getLogFile(), getMapLogFileName(), 
								                         new IPLAssClient.Listener<Void>() {
							@Override
							public void onSucceeded(Void result) throws IPLAssException {
								removeLogFile();
								mUploadTask = null;
								setNowUpdate(false);
							}
							
							@Override
							public void onFailed(IPLAssException ex) {
								mUploadTask = null;
								// Starting from 0, the first failure turns immediate mode on with
								// the count at 1, then 2, then 3; the fourth failure finds 3,
								// turns it off and resets the count to 0. While it is on,
								// writeIndoorLocationLog skips its two-minute wait and the next
								// queued item triggers another upload.
								if (cntNowUpdate < 3){
									setNowUpdate(true);
								} else {
									setNowUpdate(false);
								}
							}
						}); 
						// visit_history を登録
						mFetcher = new VisitHistoryFetcher();
						mFetcher.registerVisitHistoriesInDB(
								new VisitHistoryFetcher.Callback() {
							
							@Override
							public void onFailed(IPLAssException ex,
									VisitHistory visitHistory,
									VisitHistoryFetcher.From from) {
								mFetcher = null;
							}
							
							@Override
							public void onCompleted() {
								mFetcher = null;
							}
						});

					default:
						break;
					}
					
					// 終了を待つ
					while (true) { 
						try {Thread.sleep(100);} 
						catch (InterruptedException e) {}
						if (mUploadTask == null) {
							break;
						}
					}
					
				}
			}
		}

	}

	/**
	 * 在館ログ書き込み（一定間隔ごと）
	 */
	public void writeIndoorLocationLog(Location location){
		// Writes at most once per 120,000 ms, or at once while an immediate upload is asked for.
		// lastLogWriteTime starts at 0, so the first call always writes. The time is updated only
		// when a point was logged.
		if (isNowUpdate || System.currentTimeMillis() - LogManager.lastLogWriteTime 
				>= LogManager.LOG_WRITE_PERIOD) {
			// A point is logged only when the floor maps to an area and the coordinate converts to
			// a point; otherwise nothing is written and the timer is not reset, so the next call
			// tries again.
			Area area = BuildingMap.getBuildingMap().getAreaByFloor(location.getPeFloor());
			if (area != null) {
				Location.Coordinate coord = location.getCoordinate();
				Point pt = area.locationToPoint(coord.getLatitude(), coord.getLongitude());
				if (pt != null) {
					LogManager.getInstance().writeMapLog(pt, area.getAreaId());
					LogManager.lastLogWriteTime = System.currentTimeMillis();
				}
			}
		}
	}
	
}
