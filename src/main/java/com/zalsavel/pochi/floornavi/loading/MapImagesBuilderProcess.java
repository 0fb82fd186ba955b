/*
 * Runs map tile generation as a LoadingProcess and reports to its listener. Without extended data
 * it builds every map directory under naviPath/maps. With it, it reads each Area from the database
 * and builds each zoom level from 0 up to the maximum computed from that area's size, but only for
 * levels whose key is absent from the area's JSON. Builder progress is forwarded through
 * builderListener. Success calls onProcessed with null, and any exception calls it with
 * FailedToLoadFloorMap.
 */
package com.zalsavel.pochi.floornavi.loading;

import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.floornavi.NaviPath;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapImagesBuilderProcess extends LoadingProcess {
	private static final String TAG = "MapImagesBuilderProcess";
	private File naviPath;
	private MapImagesBuilder builder;
	private boolean hasMapExtendData;
	
	/**
	 * hasMapExtendData stays false, so process takes the maps/ directory path.
	 */
	public MapImagesBuilderProcess(ProcessingListener listener, File naviPath) {
		super(listener);
		this.naviPath = naviPath;
		this.builder = null;
	}
	
	public MapImagesBuilderProcess(ProcessingListener listener, File naviPath, boolean hasMapExtendData) {
		super(listener);
		this.naviPath = naviPath;
		this.builder = null;
		this.hasMapExtendData = hasMapExtendData;
	}

	@Override
	public void process() {
		builder = new MapImagesBuilder();
		try {
			if(hasMapExtendData){
				buildImages();
			}else{
				builder.buildDir(new File(naviPath, "maps"), builderListener);
			}
			listener.onProcessed(this, null);
		} catch (Exception ex) {
			Log.e(TAG, "failed to build map images", ex);
			listener.onProcessed(this, 
					new AppException(AppException.Code.FailedToLoadFloorMap));
		}
	}
	
	@Override
	public void cancel() {
		// builder is null before process runs and after a cancel, so repeated cancels do nothing.
		if (builder != null) {
			builder.cancel();
			builder = null;
		}
	}
	
	private MapImagesBuilder.OnProcessingListener builderListener = new MapImagesBuilder.OnProcessingListener() {
		@Override
		public void onProcessing(int progress, int total) {
			// Re-labels the builder's counts with this process as the source.
			listener.onProcessing(MapImagesBuilderProcess.this, progress, total);
		}
	};
	
	/**
	 * 地図画像生成する
	 */
	private void buildImages(){
		NaviPath np = new NaviPath(naviPath.getPath());
		String dbpath = np.getDbPath();
		List<Area> areaList = Area.newInstance(dbpath).findAll();
		for(int i = 0; i < areaList.size(); i++){
			Area a = areaList.get(i);
			// 地図画像ディレクトリあたりの画像横幅と縦幅
			int w = a.getMapWidth();
			int h = a.getMapHeight();
			String imageDirPath = a.getMapImageDir();

			String mapExtendData = a.getMapExtendData();
			// 設定したズームレベル分画像ディレクトリ作成
			for(int j = 0; j <= calcMaxZoomLevel(w,h); j++){
				try {
					// The JSON keys are level numbers as strings, e.g. "2"; a level is built only
					// when its key is missing or null.
					if(!existsImageDirPath(mapExtendData, j))
					{
						builder.buildDir(new File(naviPath, imageDirPath), j, builderListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}				
		}

	}
	/**
	 * 画像ディレクトリがあるかチェック
	 * @return 画像ディレクトリがあるならtrue,ないならfalse
	 * @throws JSONException 
	 */
	private boolean existsImageDirPath(String mapExtendData, int zlevel) throws JSONException {
		boolean result = true;
		JSONObject obj = new JSONObject(mapExtendData);
		if(obj.isNull(String.valueOf(zlevel))){
			result = false;
		}
		return result;
	}
	
	/**
	 * 画像横幅と縦幅に合わせて設定するズームレベルを算出
	 */
	private int calcMaxZoomLevel(int width, int height){
		// Halves both sides until both are under 256. For 1000x600 this gives 500x300 and then
		// 250x150, so the result is 2.
		int count = 0;
		int w,h;
		w = width;
		h = height;
		while(w >= 256 || h >= 256){
			w /= 2;
			h /= 2;
			count++;
		}
		return count;
	}
}
