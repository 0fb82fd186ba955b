/*
 * Unpacks an icon zip into a per-zip directory, reads its icon.json, and turns it into an
 * AnimationDrawable and a reference point. The constructor extracts the zip unless its directory
 * already exists, and parses the JSON once. getAnimationDrawble and getReferencePoint then read
 * that parsed object, and both return null when it couldn't be loaded. setLoadingMaxSize must be
 * called before getAnimationDrawble for frames to decode scaled down.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableContainer;

import com.zalsavel.util.BitmapUtils;
import com.zalsavel.util.FileUtils;
import com.zalsavel.util.Log;
import com.zalsavel.util.ZipUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイコンアニメーションパーサ
 */
public class IconAnimationParser {
    private static final String TAG = IconAnimationParser.class.getName();

    /** アイコンコンテンツJsonファイル名 */
    private static final String JSON_FILE = "icon.json";

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param icon 読み取り対象の.zipファイル
     * @param EXPath .zipファイルを解凍したファイルの格納ディレクトリの"親"ディレクトリ
     * @throws IOException ファイルの解凍に失敗した場合
     */
    public IconAnimationParser(Context context, File icon, File EXPath )throws IOException{
        ZipUtils.OnDecodingListener zipListener = new ZipUtils.OnDecodingListener() {

            @Override
            public void onDecoding(ZipUtils z, long decodeSize, long zipDataSize) {
                // Logs progress as a whole percentage; 512 of 2048 bytes logs 25%.
                Log.d(TAG , "under unzip " + (decodeSize*100/zipDataSize) + "%");
            }
        };
        ZipUtils zip = new ZipUtils();
        zip.setOnDecodingListener(zipListener);

        // Extracts into a directory named after the zip, e.g. "a.zip" goes to EXPath/a.zip/. An
        // existing directory is reused; a failed extraction removes it so the next call retries.
        File _ex = new File(EXPath , icon.getName());
        if (!_ex.exists()) {
            _ex.mkdirs();
            boolean unzipped = false;
            try {
                zip.unzip(icon.getAbsolutePath() , _ex.getAbsolutePath());
                unzipped = true;
            } finally {
                if (!unzipped) {
                    FileUtils.removeDirectory(_ex);
                }
            }
        }
        exPath = _ex;

        this.context = context;
        loadingMaxSize = null;
        // A missing icon.json, or text that isn't valid JSON, leaves jsonObj null while
        // construction still succeeds.
        jsonObj = parseJson(new File (exPath,JSON_FILE));
    }

    private File exPath;
    private Context context;
    private JSONObject jsonObj;
    private Point loadingMaxSize;

    /**
     * 指定したJSONオブジェクトが指しているフレーム枚数があれば、アニメーション定義を返す。
     * @return アニメーション定義
     */
    public AnimationDrawable getAnimationDrawble(){
        if(jsonObj == null){
            return null ;
        }else{
            AnimationDrawable drawble = new AnimationDrawable();
            ((DrawableContainer.DrawableContainerState)drawble.getConstantState()).setConstantSize(true);
            try {
                JSONArray jAry = jsonObj.getJSONArray("frames");
                for (int i = 0; i < jAry.length(); i++) {
                    JSONObject obj = jAry.getJSONObject(i);
                    // Image paths are resolved relative to the extraction directory; one resolving
                    // outside it, such as "../x.png", is skipped with a warning.
                    File f = new File(exPath , obj.getString("image"));
                    if (!isInsideDir(exPath, f)) {
                        Log.w(TAG, "image path outside of icon directory : " + obj.getString("image"));
                        continue;
                    }
                    Bitmap bm;
                    // With a maximum size the bitmap is decoded scaled down; otherwise it loads at
                    // full size with density scaling turned off.
                    if(loadingMaxSize!=null){
                        bm = BitmapUtils.scalingDecode(f.getPath(), loadingMaxSize.x, loadingMaxSize.y);
                    }else{
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inScaled = false;
                        bm = BitmapFactory.decodeFile(f.getPath(), opt);
                    }

                    BitmapDrawable _d;
                    try {
                        _d = new BitmapDrawable( context.getResources(),bm);
                    } catch (Exception e) {
                        Log.w(TAG, "new BitmapDrawable failed" , e);
                        // A frame whose drawable can't be built is dropped, and the remaining
                        // frames still load.
                        continue;
                    }
                    // Durations are seconds in the JSON, converted to milliseconds and truncated,
                    // so 0.25 becomes 250.
                    int dtm = (int)(obj.getDouble("duration")*1000);
                    drawble.addFrame(_d, dtm);
                }
            } catch (JSONException e) {
                // One malformed frame entry discards the whole animation, not just that frame.
                Log.e(TAG , "Json parse failed" , e);
                return null;
            }

            return drawble;
        }
    }

    /**
     * 参照点を抽出する
     * @return 参照点
     */
    public int[] getReferencePoint(){
        int[] ref = null;
        if(jsonObj == null){
            return null ;
        }else{
            ref = new int[2];
            try {
                // Expects "referencepoint" holding "x" and "y"; a missing object or coordinate
                // gives null instead of a partial array.
                JSONObject jRp = jsonObj.getJSONObject("referencepoint");
                ref[0] = jRp.getInt("x");
                ref[1] = jRp.getInt("y");
            } catch (JSONException e) {
                Log.e(TAG, "Json parse failed" , e);
                return null;
            }
        }
        return ref;
    }

    /**
     * JSONファイルを読み込み、JSONオブジェクトに変換
     * @param jsonFile JSONが記述されたファイル名
     * @return JSONオブジェクト
     */
    private JSONObject parseJson(File jsonFile) {
        if (!jsonFile.exists()) {
            Log.w(TAG, "File Not Found :" + jsonFile);
            return null;
        }
        String str = null;
        try {
            // A read failure is only logged, and the still-null string is passed on to parsing.
            str = FileUtils.readFile(jsonFile);
        } catch (IOException e) {
            Log.w(TAG, "File read failed" , e);
        }
        return strting2JsonObj(str);
    }

    /**
     * 文字列をJSONオブジェクトに変換
     */
    public JSONObject strting2JsonObj(String jsonSrc){
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(jsonSrc);
        } catch (JSONException e) {
            Log.w(TAG, "Json parse failed" ,  e);
            return null;
        }
        return jsObj;
    }

    /**
     * Affects only frames decoded by later getAnimationDrawble calls.
     */
    public void setLoadingMaxSize(Point size){
        this.loadingMaxSize = size;
    }

    private static boolean isInsideDir(File dir, File f) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before the prefix check.
            String base = dir.getCanonicalPath();
            String path = f.getCanonicalPath();
            // The trailing separator keeps a sibling such as /cache/a.zip2 from matching the base
            // /cache/a.zip.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            Log.w(TAG, "Path resolve failed" , e);
            return false;
        }
    }
}
