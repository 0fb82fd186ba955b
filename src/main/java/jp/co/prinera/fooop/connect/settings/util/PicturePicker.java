/*
 * Lets an activity pick an image from the gallery, crop it and get the result back as a Bitmap.
 * The calls run in a fixed order: openGallery, then parseGalleryResult on the result, then
 * openCrop with that Uri, then parseCropResult on the crop result. openCrop creates a temporary
 * file in the cache directory and stores it in mFile. Either the internal PictureCropActivity or
 * the platform crop action writes the cropped image to that file. parseCropResult decodes the
 * file, optionally scaled to mMaxSize, and then deletes it.
 */
package jp.co.prinera.fooop.connect.settings.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Random;

import jp.co.prinera.fooop.connect.common.util.ScaleBitmapDecoder;
import jp.co.prinera.fooop.connect.settings.activity.PictureCropActivity;

/**
 * {@link Intent}を使用し、画像の取得を容易に実現するクラス
 */
public class PicturePicker {

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = PicturePicker.class.getSimpleName();

    /**
     * 画像切り抜き方法
     */
    public static enum CropService {
        /** 内部で定義されたActivityを使用する */
        Internal,

        /** 外部で定義されたActivityを使用する */
        Android,
    }

    /** 画像切り抜きを行うService */
    private CropService cropService = CropService.Internal;

    /** 呼び出し元のActivity */
    private Activity mActivity;

    /** 切り抜き結果の一時ファイル */
    private File mFile;

    /** 表示可能な最大サイズ */
    private Point mMaxSize;

    /** 切り抜き後のサイズ幅 */
    public static int CROP_OUTPUT_X = 160;

    /** 切り抜き後のサイズ高さ */
    public static int CROP_OUTPUT_Y = 160;

    /** 切り抜き領域幅 */
    public static int CROP_ASPECT_X = 1;

    /** 切り抜き領域高さ */
    public static int CROP_ASPECT_Y = 1;

    /** 画像フォーマット */
    public static Bitmap.CompressFormat OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * コンストラクタ
     * @param activity 呼び出し元のActivity
     */
    public PicturePicker(Activity activity) {
        // Every later call uses this activity to start the next screen, reach its cache directory
        // and build the decoder.
        mActivity = activity;
    }

    /**
     * 返り値の最大サイズを設定する
     * @param width 最大横幅
     * @param height 最大高さ
     */
    public void setMaxSize(int width, int height) {
        // Stays null until this is called; parseCropResult then decodes without a size limit.
        mMaxSize = new Point(width, height);
    }

    /**
     * 外部のギャラリーを起動する
     * @param requestCode Activity起動コード
     * @return true:起動成功 / false:起動失敗
     */
    public boolean openGallery(int requestCode) {

        boolean lResult = false;

        try {
            Intent lGalleryIntent = new Intent();
            lGalleryIntent.setType("image/*");
            lGalleryIntent.setAction(Intent.ACTION_PICK);

            mActivity.startActivityForResult(lGalleryIntent, requestCode);
            lResult = true;
        } catch (Exception e) {
            Log.e(TAG, "failed to start gallery", e);
        }

        return lResult;
    }

    /**
     * ギャラリーの戻り値を解析する
     * @param resultCode 結果
     * @param intent 戻り値
     * @return 画像Uri / 結果無し
     */
    public Uri parseGalleryResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the intent is expected to be non-null and to carry the picked image's
            // Uri as its data.
            return intent.getData();
        }

        // A cancelled or failed pick gives null, so callers must check before passing the Uri to
        // openCrop.
        return null;
    }

    /**
     * 画像切り抜き方法を設定する
     * @param lService 画像切り抜きを行うService
     */
    public void setCropService(CropService lService) {
        cropService = lService;
    }

    /**
     * 画像切り抜きを行う
     * @param requestCode activity 起動コード
     * @param uri 画像Uri
     * @return true:起動成功 / false:起動失敗
     */
    public boolean openCrop(int requestCode, Uri uri) {

        try {
            // 一時ファイル作成
            String lNonce = String.valueOf(new Random().nextLong());
            File lDir = mActivity.getCacheDir();

            // A file left by an earlier crop that was never parsed is removed before a new one
            // replaces it in mFile.
            if (mFile != null) {
                mFile.delete();
            }
            // The random number only makes the file name unique, and the file lives in the cache
            // directory; both crop paths later write the result into it.
            mFile = File.createTempFile(lNonce, ".jpg", lDir);

            Intent lCropIntent = null;

            // If cropService was set to null, this switch throws; the catch below turns that into
            // a false return.
            switch (cropService) {
            case Internal:
                lCropIntent = createInternalCrop(uri);
                break;
            case Android:
                lCropIntent = createAndroidCrop(uri);
                break;
            }

            if (lCropIntent != null) {
                mActivity.startActivityForResult(lCropIntent, requestCode);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to start crop", e);
        }

        return false;
    }

    /**
     * PictureCropActivity receives the source Uri and the temp file to write into; the static
     * CROP_ and OUTPUT_ settings are not passed on this path.
     */
    private Intent createInternalCrop(Uri uri) {
        return PictureCropActivity.createIntent(mActivity, uri, mFile);
    }

    private Intent createAndroidCrop(Uri uri) {
        // Only this path reads the public static settings, so changing them affects every picker
        // that uses the Android service. With the defaults it asks for a 160x160 output at a 1:1
        // aspect.
        Intent lIntent = new Intent("com.android.camera.action.CROP");
        lIntent.setData(uri);

        lIntent.putExtra("outputX", CROP_OUTPUT_X);
        lIntent.putExtra("outputY", CROP_OUTPUT_Y);
        lIntent.putExtra("aspectX", CROP_ASPECT_X);
        lIntent.putExtra("aspectY", CROP_ASPECT_Y);
        lIntent.putExtra("scale", true);
        lIntent.putExtra("output", Uri.fromFile(mFile));
        // name() gives the enum constant's text, "JPEG" by default.
        lIntent.putExtra("outputFormat", OUTPUT_FORMAT.name());

        return lIntent;
    }

    /**
     * 画像切り抜きActivityの戻りを解析して{@link Bitmap}に変換する
     * @param resultCode 結果
     * @return 切り抜き画像 / 結果無し
     */
    public Bitmap parseCropResult(int resultCode) {
        // Returns null without touching the file when the crop was cancelled; the file is then
        // removed by the next openCrop.
        if (resultCode == Activity.RESULT_OK && mFile != null) {
            // 画像ファイルを読み出し
            try {
                ScaleBitmapDecoder lDecoder = new ScaleBitmapDecoder(mActivity);
                Uri lUri = Uri.parse("file://" + mFile.getAbsolutePath());
                if (mMaxSize != null) {
                    return lDecoder.decode(lUri, mMaxSize.x, mMaxSize.y);
                }
                else {
                    // Without setMaxSize the decoder gets nulls instead of limits.
                    return lDecoder.decode(lUri, null, null);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to read crop image file", e);
            } finally {
                // Runs after success and after a decode failure alike, so each crop file is read
                // at most once; a second call returns null because mFile is cleared.
                mFile.delete();
                mFile = null;
            }
        }

        return null;
    }
}
