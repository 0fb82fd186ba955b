/*
 * Decodes an image from a file or content URI into a Bitmap that fits optional maximum bounds and
 * is turned upright. The decode method first reads the rotation, from EXIF for file paths or from
 * the MediaStore orientation column for content URIs. It then does a bounds-only pass to learn the
 * pixel size and derives an integer sample size from it. Next it decodes the pixels, retrying with
 * a coarser sample size after each OutOfMemoryError. Finally one Matrix applies the exact
 * remaining scale and the rotation. decodeBitmap opens a new stream on every call, so the two
 * passes never share one.
 */
package jp.co.prinera.fooop.connect.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalsavel.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ScaleBitmapDecoder {
    private static final String TAG                = ScaleBitmapDecoder.class.getSimpleName();
    /**
     * Number of pixel-decode attempts; after this many failures decode returns null.
     */
    private static final int    MAX_RETRY_COUNT    = 5;
    private static final String FILE_SCHEME        = "file";
    private static final String CONTENT_SCHEME     = "content";

    /**
     * Used only to reach the content resolver for content URIs.
     */
    private Context mContext;

    public ScaleBitmapDecoder(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null URI or any scheme other than file or content. Bounds apply only when
     * both maxima are non-null, otherwise the image keeps its decoded size. Failure to open the
     * source surfaces as an IOException.
     */
    public Bitmap decode(Uri uri, Integer maxWidth, Integer maxHeight) throws IOException {
        if ((uri != null) &&
            (FILE_SCHEME.equals(uri.getScheme()) || CONTENT_SCHEME.equals(uri.getScheme()))) {
            Bitmap bitmap = null;

            // Read before decoding; 0 means no rotation is applied.
            int ori = getContentOrientation(uri);
            final BitmapFactory.Options o = new BitmapFactory.Options();

            // 画像サイズの取得
            o.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, nothing is allocated; only outWidth and outHeight are
            // filled in.
            decodeBitmap(uri, o);
            int oWidth = o.outWidth;
            int oHeight = o.outHeight;

            // リサンプルサイズの算出
            if (maxWidth != null && maxHeight != null) {
                // Integer division floors, e.g. 4500x3000 with bounds 1000x1000 gives ratios 4 and
                // 3, so the sample size is 4 and the decode is about 1125x750; the matrix later
                // scales it down to fit exactly.
                int widthRatio = oWidth / maxWidth;
                int heightRatio = oHeight / maxHeight;
                o.inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
            } else {
                o.inSampleSize = 1;
            }

            // リサンプリング
            o.inJustDecodeBounds = false;
            // A null result without an exception is retried with the same sample size; only
            // OutOfMemoryError makes the sample coarser.
            for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                try {
                    bitmap = decodeBitmap(uri, o);
                    if (bitmap != null) {
                        break;
                    }
                } catch (OutOfMemoryError er) {
                    Log.e(TAG, "Out of memory, Sample size: " + o.inSampleSize + " / " + (i + 1));
                    o.inSampleSize++;
                }
            }

            // リサンプルレートと回転角の補正
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                boolean transform = false;

                // リサンプルレートを算出
                if (maxWidth != null &&
                    maxHeight != null &&
                    (maxWidth < bitmap.getWidth() || maxHeight < bitmap.getHeight())) {
                    // The smaller ratio keeps the aspect and fits both bounds, e.g. 1125x750 into
                    // 1000x1000 gives 0.889 and 1.333, so the result is 1000x667.
                    float ratioW = (float)maxWidth / bitmap.getWidth();
                    float ratioH = (float)maxHeight / bitmap.getHeight();
                    float ratio = Math.min(ratioW, ratioH);
                    matrix.postScale(ratio, ratio);
                    transform = true;
                }
                // 回転角を算出
                if (ori > 0) {
                    // Rotation is appended after scaling, so the bounds constrain the unrotated
                    // image.
                    matrix.postRotate(ori);
                    transform = true;
                }

                // リサンプル・回転後のイメージ作成
                if (transform) {
                    // The filtered copy replaces the decoded bitmap, and the intermediate one is
                    // recycled at once to free its pixels.
                    Bitmap oldBitmap = bitmap;
                    bitmap = Bitmap.createBitmap(oldBitmap,
                                                 0,
                                                 0,
                                                 oldBitmap.getWidth(),
                                                 oldBitmap.getHeight(),
                                                 matrix,
                                                 true);
                    oldBitmap.recycle();
                }
            }

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Each call opens and closes its own stream, because a decode consumes the stream. Returns
     * null in bounds-only mode, and throws FileNotFoundException when no stream could be opened.
     */
    private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream fis = null;
        InputStream bis = null;
        try {
            if (uri != null) {
                if (FILE_SCHEME.equals(uri.getScheme())) {
                    File file = new File(uri.getPath());
                    fis = new FileInputStream(file);
                } else if (CONTENT_SCHEME.equals(uri.getScheme())) {
                    fis = mContext.getContentResolver().openInputStream(uri);
                }
            }
            if (fis != null) {
                bis = new BufferedInputStream(fis);
                return BitmapFactory.decodeStream(bis, null, options);
            } else {
                throw new FileNotFoundException("Specified URI is invalid: " + uri);
            }
        } finally {
            // Both the buffer and the underlying stream are closed, and close errors are ignored
            // so they can't hide the decode result.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {}
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Returns degrees, or 0 for a null URI, another scheme, an empty query result or a logged
     * query failure.
     */
    private int getContentOrientation(Uri uri) {
        int ori = 0;

        if (uri != null) {
            if (FILE_SCHEME.equals(uri.getScheme())) {
                ori = getExifOrientation(uri.getPath());
            } else if (CONTENT_SCHEME.equals(uri.getScheme())) {
                try {
                    Cursor cursor = MediaStore.Images.Media.query(
                            mContext.getContentResolver(),
                            uri, new String[] { MediaStore.Images.Media.ORIENTATION });
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // The column value is used as-is in degrees.
                            ori = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to resolve media content of " + uri, e);
                }
            }
        }
        return ori;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored, normal or missing values give
     * 0, as does an empty path or a logged parse failure.
     */
    public static int getExifOrientation(String path) {
        int ori = 0;

        if (!TextUtils.isEmpty(path)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orili = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                 ExifInterface.ORIENTATION_UNDEFINED);
                if (orili == ExifInterface.ORIENTATION_ROTATE_90) {
                    ori = 90;
                } else if (orili == ExifInterface.ORIENTATION_ROTATE_180) {
                    ori = 180;
                } else if (orili == ExifInterface.ORIENTATION_ROTATE_270) {
                    ori = 270;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse EXIF data of " + path, e);
            }
        }
        return ori;
    }
}
