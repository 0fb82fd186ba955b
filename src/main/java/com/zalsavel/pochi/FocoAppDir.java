/*
 * Builds the app's storage locations as children of getFilesDir(): a master data folder and its
 * JSON file, a floornavi folder wrapped in a NaviPath that supplies the DB path, and a logs
 * folder. These methods only build paths and create no directories.
 */
package com.zalsavel.pochi;

import com.zalsavel.pochi.floornavi.NaviPath;

import java.io.File;

/**
 * アプリのディレクトリを提供するクラス
 */
public class FocoAppDir extends AppDir {
	
	/**
	 * マスター情報ディレクトリのファイル
	 * @return
	 */
	public static File getMasterDataDir() {
		return new File(getFilesDir(), "master_data");
	}
	
	/**
	 * マスター情報ファイルのフルパス
	 * @return
	 */
	public static String getMasterInfoPath() {
		return new File(getMasterDataDir(), "master_data.json").getPath();
	}
	
	/**
	 * FloorNAVI保存ディレクトリのファイル
	 * @return
	 */
	public static File getFloorNaviDir() {
		return new File(getFilesDir(), "floornavi");
	}
	
	/**
	 * FloorNAVI保存ディレクトリのパス
	 * @return
	 */
	public static NaviPath getNaviPath() {
		return new NaviPath(getFloorNaviDir().getPath());
	}
	
	/**
	 * FloorNAVI保存ディレクトリのDBのパス
	 * @return
	 */
	public static String getDbPath() {
		// Builds a new NaviPath from the floornavi folder on each call and asks it for the DB
		// path.
		return getNaviPath().getDbPath();
	}

	/**
	 * ログファイル保存ディレクトリ
	 * @return
	 */
	public static File getLogDir() {
		return new File(getFilesDir(), "logs");
	}

}
