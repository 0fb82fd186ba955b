package com.zalsavel.pochi;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zalsavel.db.Database;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;

/**
 * アプリケーション
 * 設定 (AppPrefs)、ディレクトリ (AppDir)、データベースの準備を受け持つ。
 */
public class App extends Application {
	private static final String TAG = "App";

	/** 初期化を一度終えたことを示す設定キー */
	private static final String KEY_LAUNCHED = "app_launched";

	private static App instance = null;

	/** プロセス起動後の最初の起動中か（起動画面を経るまで true） */
	private boolean isFirstStartUp = true;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * AndroidManifest の versionName
	 */
	public static String getVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * データベースを用意（初回は raw/initdb をコピー）してマイグレーションを実行する。
	 * 終えたら初回起動ではなくなる。
	 */
	public void init() {
		Log.v(TAG, "init");
		initDatabase();
		AppPrefs.put(KEY_LAUNCHED, Boolean.TRUE.toString());
	}

	/**
	 * 利用者・データベース・ファイル・設定をすべて消して、データベースを作り直す。
	 */
	public void reset() {
		Log.v(TAG, "reset");
		// 利用者はユーザー管理サーバーから消して忘れる（次の起動で登録し直す）
		UUIDInfoProvider.getInstance().deleteUser();
		UUIDInfoProvider.getInstance().resetUserID();
		Database.init(this, R.raw.initdb);
		Database.getInstance().reset();
		FileUtils.removeDirectory(getFilesDir());
		FileUtils.removeDirectory(getCacheDir());
		AppPrefs.clear();
		initDatabase();
	}

	private void initDatabase() {
		Database.init(this, R.raw.initdb);
		if (!Database.getInstance().migrate()) {
			Log.w(TAG, "migration failed");
		}
	}

	/**
	 * 一度も init() を終えていなければ true（利用規約の同意前）
	 */
	public boolean isFirstLaunch() {
		return AppPrefs.get(KEY_LAUNCHED) == null;
	}

	public void setIsFirstStartUp(boolean isFirstStartUp) {
		this.isFirstStartUp = isFirstStartUp;
	}

	public boolean getIsFirstStartUp() {
		return isFirstStartUp;
	}
}
