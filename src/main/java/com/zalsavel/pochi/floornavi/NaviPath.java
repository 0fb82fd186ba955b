package com.zalsavel.pochi.floornavi;

import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.pochi.models.SpotCategory;

import java.io.File;

/**
 * ナビゲーション中のパス
 */
public class NaviPath {
	/** ナビゲーションパス */
	private String naviPath;
	/** データベースパス */
	private String dbPath;
	/** 拡張DBパス */
	private String extraPath;
	/** ローカルDBパス */
	private String localDbPath;
	/** AMP用コンフィグファイルパス */ 
	private String ampConfigPath;

	public NaviPath(String naviPath) {
		this.naviPath = naviPath;
		
		// All four derived paths are plain joins, and none of them is checked for existence here.
		this.dbPath = new File(this.naviPath, "floornavi.sqlite3").getPath();
		this.extraPath = new File(this.naviPath, "floornavi_extra.sqlite3").getPath();
		this.localDbPath = new File(this.naviPath, "localdb.dat").getPath();
		this.ampConfigPath = new File(this.naviPath, "amp.json").getPath();
	}

	/**
	 * ナビゲーションパスを取得する
	 * 
	 * @return ナビゲーションパス
	 */
	public String getPath() {
		return this.naviPath;
	}

	/**
	 * データベースへのパスを取得する
	 * 
	 * @return データベースへのパス
	 */
	public String getDbPath() {
		return this.dbPath;
	}

	/**
	 * ローカルデータベースへのパスを取得する
	 * 
	 * @return ローカルデータベースへのパス
	 */
	public String getLocalDbPath() {
		return this.localDbPath;
	}


	/**
	 * AMP用コンフィグファイルへのパスを取得する
	 */
	public String getAmpConfigPath(){
		return this.ampConfigPath;
	}

	/**
	 * 拡張データベースへのパスを取得する
	 * 
	 * @return 拡張データベースへのパス
	 */
	public String getExtraPath() {
		return extraPath;
	}

	/** スポットメニュー用サムネイルのパスを取得する */
	public String getSpotMenuThumbnailPathUrl(Spot spot) {
		File file = new File(this.naviPath, String.format("thumbnails_menu/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_menu/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_menu/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		// The shared thumbnails folder is the second stage for all three thumbnail kinds, so one
		// file there serves the menu, list and balloon views.
		file = new File(this.naviPath, String.format("thumbnails/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }

		file = new File(this.naviPath, String.format("thumbnails/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		// Reached only when none of the six local candidates exists.
		return spot.getThumbnailUrlMenu();

	}
	/** スポットリスト用サムネイルのパスを取得する */
	public String getSpotListThumbnailPathUrl(Spot spot) {
		// Same six-step order as the menu lookup, with thumbnails_list searched first.
		File file = new File(this.naviPath, String.format("thumbnails_list/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_list/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_list/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("thumbnails/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }

		file = new File(this.naviPath, String.format("thumbnails/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		// サーバーURL
		return spot.getThumbnailUrlList();

	}
	/** スポットバルーン用サムネイルのパスを取得する */
	public String getSpotBalloonThumbnailPathUrl(Spot spot) {
		// Same six-step order, with thumbnails_balloon searched first.
		File file = new File(this.naviPath, String.format("thumbnails_balloon/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_balloon/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails_balloon/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("thumbnails/%s.png", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }

		file = new File(this.naviPath, String.format("thumbnails/%s.jpg", spot.getSpotId()));
		if( file.exists() ){ return "file://" + file.getPath(); }
		
		file = new File(this.naviPath, String.format("thumbnails/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		// サーバーURL
		return spot.getThumbnailUrlBalloon();

	}

	/** スポットアイコンのパスを取得する */
	public String getSpotIconPathUrl(Spot spot) {
		File file = new File(this.naviPath, String.format("spot_icons/%s.png", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("spot_icons/%s.jpg", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("spot_icons/%s", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		// Icons also accept a .zip file, checked last before the spot's own URL.
		file = new File(this.naviPath, String.format("spot_icons/%s.zip", spot.getSpotId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		return spot.getIconUrl();
	}

	/** スポットのハイライトアイコン用画像のパスを取得する */
	public String getSpotHighlightIconPathUrl(Spot spot) {
		// The spot supplies a path relative to the navigation directory rather than an id; a null
		// path goes straight to the spot's highlight URL.
		String highlightIconPath = spot.getHighlightIconPath();

		if (highlightIconPath != null) {
			File file = new File(this.naviPath, highlightIconPath);
			if (file.exists()) {
				return "file://" + file.getPath();
			}
		}

		return spot.getHighlightIconUrl();
	}

	/** エリアアイコン用画像のパスを取得する */
	public String getAreaIconPathUrl(Area area) {
		// Area icons have no shared-folder stage, only png, jpg and the bare name under
		// area_icons.
		File file = new File(this.naviPath, String.format("area_icons/%s.png", area.getAreaId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("area_icons/%s.jpg", area.getAreaId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("area_icons/%s", area.getAreaId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		return area.getIconUrl();
	}
	
	/** スポットカテゴリアイコン画像のパスを取得する */
	public String getSpotCategoryIconPathUrl(SpotCategory spotCategory) {
		// Keyed by category id, using the same three-candidate order as area icons.
		File file = new File(this.naviPath, String.format("spot_category_icons/%s.png", spotCategory.getSpotCategoryId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("spot_category_icons/%s.jpg", spotCategory.getSpotCategoryId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}
		
		file = new File(this.naviPath, String.format("spot_category_icons/%s", spotCategory.getSpotCategoryId()));
		if (file.exists()) {
			return "file://" + file.getPath();
		}

		return spotCategory.getIconUrl();
	}

	/** マップ用画像のパスを取得する */
	public String getMapPath(Area area) {
		// No existence check: the directory the area names is returned even if it is absent.
		return new File(this.naviPath, area.getMapImageDir()).getPath();
	}
}
