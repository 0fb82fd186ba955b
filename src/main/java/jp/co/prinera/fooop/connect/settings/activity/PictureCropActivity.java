/*
 * Lets the user move and pinch-zoom an image, given by a content URI, under a fixed finder view,
 * then saves the part under the finder as a 160 by 160 JPEG at a path passed in the intent.
 * loadResource reads the image's stored rotation, decodes a downsampled and rotated bitmap, and
 * posts onUpdateImage, which places the bitmap so it covers the finder and records that placement
 * in imageMatrix and imageRect. The touch listener rewrites imageMatrix on each move while keeping
 * the finder covered. onSaveImage maps the finder back through the inverse matrix into bitmap
 * pixels, crops and scales that region, writes the file and finishes with RESULT_OK.
 */
package jp.co.prinera.fooop.connect.settings.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zalsavel.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;

/**
 * 画像クロップ.
 */
public class PictureCropActivity extends BaseActivity {

    private final static String TAG = PictureCropActivity.class.getSimpleName();

    /** 出力ファイル名のパラメータ名. */
    private static final String PARAM_OUTPUT_PATH = "outputPath";

    /**
     * Number of decode attempts; each OutOfMemoryError raises inSampleSize by one before the next
     * try.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Pixel budget for the decoded bitmap, 786,432 pixels; a larger image is given a target size
     * of about this area with the same aspect ratio.
     */
    private static final int MAX_PIXELS = 768 * 1024;

    /**
     * Size of the saved crop; the finder region is stretched to fill it.
     */
    private static final int OUTPUT_WIDTH  = 160;
    private static final int OUTPUT_HEIGHT = 160;
    private static final int OUTPUT_QUALITY = 100;

    /**
     * Created with the activity, so posted runnables run on the thread that created it.
     */
    private Handler handler = new Handler();

    private Uri imageUri;
    private File outputFile;

    /**
     * Null until loading succeeds; onTouch and onSaveImage check it before using the geometry
     * fields.
     */
    private Bitmap imageBitmap;
    /**
     * Maps bitmap pixels to ImageView coordinates; shown by the view and inverted when saving.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Committed on-screen bounds of the bitmap, the baseline each gesture step is computed from;
     * the touch listener copies its live rect in here when a gesture ends or the pointer set
     * changes.
     */
    private final RectF imageRect = new RectF();
    private final RectF finderRect = new RectF();
    /**
     * Bitmap bounds in its own pixels, the source rect for every matrix fit.
     */
    private final RectF bitmapRect = new RectF();
    private float initialScale;

    private ImageView imageView;
    private View finderView;

    /**
     * インテントを作成する.
     *
     * @return インテント
     */
    public static Intent createIntent(Context context, Uri imageUri, File outputFile) {
        // The URI travels as intent data and the output path as a string extra; onCreate reads
        // both back.
        final Intent intent = new Intent(context, PictureCropActivity.class);
        intent.setData(imageUri);
        intent.putExtra(PARAM_OUTPUT_PATH, outputFile.getPath());
        return intent;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アップデートチェックをオフにする
        this.setUpdateCheckerEnabled(false);
        imageUri = getIntent().getData();
        String outputPath = getIntent().getStringExtra(PARAM_OUTPUT_PATH);
        // Requires the extra to be present, since a null path makes the File constructor throw.
        outputFile = new File(outputPath);
        setupView();
    }

    /**
     * ビューの準備.
     */
    private void setupView() {
        // レイアウトを設定
        this.inflateContentView(R.layout.picture_crop);
        // ロゴを表示
        this.showTitleLogo();
        // タイトルの戻るボタンを設定
        this.setTitleButton(TitleButton.BACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelCrop();
            }
        });
        // タイトルのOKボタンを設定
        Button okButton = (Button) this.setTitleButton(TitleButton.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveImage();
            }
        });
        okButton.setText(R.string.common_select);

        imageView = (ImageView)findViewById(R.id.crop_image);
        imageView.setOnTouchListener(touchListener);
        finderView = findViewById(R.id.crop_finder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    /**
     * ローディング中の判定.
     *
     * @return ローディングが必要か否か
     */
    @Override
    protected boolean requiresLoadingResource() {
        // A load is reported as needed only when the intent carried a URI.
        return (imageUri != null);
    }

    /**
     * Returns the rotation in degrees from the media store orientation column, or 0 when the query
     * throws, returns no cursor or has no rows.
     */
    private int getImageOrientation(Uri uri) {
        ContentResolver r = getContentResolver();
        int orientation = 0;
        Cursor c;
        try {
            c = r.query(uri, new String[] { Media.ORIENTATION }, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to query image orientation.", e);
            return orientation;
        }
        if (c == null) {
            return orientation;
        }
        if (c.getCount() > 0) {
            c.moveToFirst();
            orientation = c.getInt(0);
        }
        c.close();
        Log.d(TAG, "image orientation: "  + orientation);
        return orientation;
    }

    /**
     * リソースのロード.
     */
    @Override
    protected void loadResource() throws InterruptedException {
        try {
            final int orientation = getImageOrientation(imageUri);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            // First pass decodes bounds only, filling outWidth and outHeight without allocating
            // pixels.
            InputStream in1 = getContentResolver().openInputStream(imageUri);
            try {
                BitmapFactory.decodeStream(in1, null, option);
            } finally {
                in1.close();
            }
            int bmpWidth = option.outWidth;
            int bmpHeight = option.outHeight;
            double aspect = (double)bmpHeight / bmpWidth;

            // メモリ不足回避のため、一定以上の大きさなら縮小する
            if (bmpWidth * bmpHeight > MAX_PIXELS) {
                // Solves w * h = MAX_PIXELS with h = w * aspect; for 4000 by 3000, aspect is 0.75,
                // so w = sqrt(786432 / 0.75) = 1024 and h = 768.
                bmpWidth = (int)Math.sqrt(MAX_PIXELS / aspect);
                bmpHeight = (int)(bmpWidth * aspect + 0.5);
            }

            // Integer ratio of original to target width: 4000 / 1024 gives 3, and an image within
            // the budget gives 1.
            option.inSampleSize = option.outWidth / bmpWidth;
            option.inJustDecodeBounds = false;

            for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                try {
                    InputStream in2 = getContentResolver().openInputStream(imageUri);
                    try {
                        Bitmap original = BitmapFactory.decodeStream(in2, null, option);
                        // Orientation 0 keeps the decoded bitmap; otherwise a rotated copy is
                        // made, which swaps width and height for 90 or 270 degrees.
                        if (orientation == 0) {
                            imageBitmap = original;
                        } else {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            imageBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                        }
                    } finally {
                        in2.close();
                    }
                    // Stops at the first non-null bitmap; a null decode without an error retries
                    // with the same sample size.
                    if (imageBitmap != null) {
                        break;
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Out of memory, Sample size: " + option.inSampleSize + " / " + (i + 1));
                    option.inSampleSize++;
                }
            }
        } catch (Exception e) {
            // Any other failure, such as the stream not opening, leaves imageBitmap null, which
            // leads to the error dialog below.
            Log.e(TAG, "Failed to load bitmap.", e);
        }

        if (imageBitmap != null) {
            // 表示の準備
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onUpdateImage();
                }
            });
        } else {
            this.showErrorDialog(getString(R.string.message_error_common));
        }
    }

    private void onUpdateImage() {
        // FinderViewの位置を算出
        Rect imageViewRect = new Rect();
        imageView.getGlobalVisibleRect(imageViewRect);
        Rect finderViewRect = new Rect();
        finderView.getGlobalVisibleRect(finderViewRect);
        // Both rects are in screen coordinates; shifting by the image view's origin puts the
        // finder in the same space as the image matrix.
        finderViewRect.offset(-imageViewRect.left, -imageViewRect.top);
        finderRect.set(finderViewRect);
        Log.v(TAG, "Finder Rect: " + finderRect);

        // ビットマップの位置を算出
        bitmapRect.set(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        Log.v(TAG, "Bitmap Rect: " + bitmapRect);

        // 画像の初期位置を算出
        imageRect.set(0, 0, imageView.getWidth(), imageView.getHeight());
        // Fits the whole bitmap inside the view, centered, then maps the bitmap bounds to get
        // where it lands on screen.
        imageMatrix.setRectToRect(bitmapRect, imageRect, ScaleToFit.CENTER);
        imageMatrix.mapRect(imageRect, bitmapRect);

        // 画像の中心位置を算出
        float cx = (imageRect.left + imageRect.right) / 2;
        float cy = (imageRect.top + imageRect.bottom) / 2;
        Log.v(TAG, "Bitmap Center: (" + cx + "," + cy + ")");

        // 画像がFinderViewよりも小さければFinderViewの大きさに合わせる
        if (imageRect.width() > imageRect.height()) {
            if (imageRect.top > finderRect.top || imageRect.bottom < finderRect.bottom) {
                float scale = finderRect.height() / imageRect.height();
                imageMatrix.postScale(scale, scale, cx, cy);
                imageMatrix.mapRect(imageRect, bitmapRect);
            }
        } else {
            if (imageRect.left > finderRect.left || imageRect.right < finderRect.right) {
                float scale = finderRect.width() / imageRect.width();
                imageMatrix.postScale(scale, scale, cx, cy);
                imageMatrix.mapRect(imageRect, bitmapRect);
            }
        }
        Log.v(TAG, "Image Rect: " + imageRect);

        // 初期スケール
        initialScale = imageRect.width() / bitmapRect.width();
        Log.v(TAG, "Initial Scale: " + initialScale);

        // 初期位置で表示
        imageView.setImageBitmap(imageBitmap);
        imageView.setImageMatrix(imageMatrix);
        // MATRIX scale type makes the view draw with imageMatrix as given instead of its own fit.
        imageView.setScaleType(ScaleType.MATRIX);
    }

    private void onSaveImage() {
        if (imageBitmap == null) {
            onCancelCrop();
            return;
        }

        // ビットマップ座標内のFinderViewの位置を算出
        Matrix invertMatrix = new Matrix();
        // The inverse takes the finder from screen coordinates to bitmap pixels; intersecting with
        // the bitmap bounds keeps the crop inside the image.
        imageMatrix.invert(invertMatrix);
        RectF invertRect = new RectF();
        invertMatrix.mapRect(invertRect, finderRect);
        invertRect.intersect(bitmapRect);
        RectF outputRect = new RectF(0, 0, OUTPUT_WIDTH, OUTPUT_HEIGHT);
        Matrix outputMatrix = new Matrix();
        // Scales the cropped region onto the output size; a finder covering 400 by 400 bitmap
        // pixels gives a 0.4 scale and a 160 by 160 result.
        outputMatrix.setRectToRect(invertRect, outputRect, ScaleToFit.FILL);

        Rect mapRect = new Rect();
        // Rounded to whole pixels because createBitmap takes an integer source rectangle.
        invertRect.round(mapRect);

        Bitmap outputBitmap = null;
        OutputStream out = null;
        try {
            // Crops the region and applies the scaling matrix in one step, with filtering for
            // smoother downscaling.
            outputBitmap = Bitmap.createBitmap(
                    imageBitmap, mapRect.left, mapRect.top,
                    mapRect.width(), mapRect.height(),
                    outputMatrix, true);
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            outputBitmap.compress(CompressFormat.JPEG, OUTPUT_QUALITY, out);
            out.close();
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to write cropped image file.", e);
            // Any failure in cropping or writing ends the screen as cancelled.
            onCancelCrop();
            return;
        }
        finally {
            if (outputBitmap != null) {
                outputBitmap.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) { }
            }
        }

        // No result data is set; the caller reads the file at the path it passed in.
        setResult(RESULT_OK);
        finish();
    }

    private void onCancelCrop() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Ids of the one or two tracked fingers; secondPointerId is -1 while only one is tracked.
     */
    private int firstPointerId;
    private int secondPointerId;
    /**
     * Finger positions at the start of the current pan or pinch; moves are measured from these and
     * from imageRect.
     */
    private final PointF firstPoint = new PointF();
    private final PointF secondPoint = new PointF();
    private OnTouchListener touchListener = new OnTouchListener() {

        // workRect holds the live bounds during a gesture while imageRect keeps the baseline, so
        // each move recomputes from the baseline instead of accumulating error.
        private final Matrix workMatrix = new Matrix();
        private final RectF workRect = new RectF();
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (imageBitmap == null) {
                // Returning false leaves touches unconsumed until the bitmap is loaded.
                return false;
            }
            final int action = event.getAction();
            int index = event.getActionIndex();
            final int pointerId = event.getPointerId(index);
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as a pan with one tracked finger.
                firstPointerId = pointerId;
                firstPoint.x = event.getX(index);
                firstPoint.y = event.getY(index);
                secondPointerId = -1;
                workRect.set(imageRect);
                break;
            case MotionEvent.ACTION_UP:
                // Commits the live bounds so the next gesture starts where this one ended.
                imageRect.set(workRect);
                break;
            case MotionEvent.ACTION_MOVE:
                int fi = event.findPointerIndex(firstPointerId);
                // If the tracked finger is no longer in the event, the first pointer takes over
                // and the gesture restarts from the current bounds.
                if (fi == -1) {
                    fi = 0;
                    firstPointerId = event.getPointerId(fi);
                    firstPoint.x = event.getX(fi);
                    firstPoint.y = event.getY(fi);
                    secondPointerId = -1;
                    imageRect.set(workRect);
                }
                if (secondPointerId == -1) {
                    // スクロール
                    float tx = event.getX(fi) - firstPoint.x;
                    float ty = event.getY(fi) - firstPoint.y;
                    workRect.set(imageRect);
                    workRect.offset(tx, ty);
                } else {
                    // ズーム
                    int si = event.findPointerIndex(secondPointerId);
                    if (si == -1) {
                        si = event.getPointerCount() - 1;
                        secondPointerId = event.getPointerId(si);
                    }
                    float fx = event.getX(fi);
                    float fy = event.getY(fi);
                    float sx = event.getX(si);
                    float sy = event.getY(si);
                    float cx = (fx + sx) / 2;
                    float cy = (fy + sy) / 2;
                    // 2点の距離
                    float d1 = (float) Math.sqrt(((fx - sx) *  (fx - sx)) + ((fy - sy) *  (fy - sy)));
                    // 初期の2点の距離
                    float d2 = (float) Math.sqrt(
                            ((firstPoint.x - secondPoint.x) *  (firstPoint.x - secondPoint.x)) +
                            ((firstPoint.y - secondPoint.y) *  (firstPoint.y - secondPoint.y)));
                    // Zoom factor is current finger distance over distance at pinch start: 200 px
                    // apart growing to 300 px gives 1.5, applied to imageRect about the fingers'
                    // midpoint.
                    float z = d1 / d2;
                    workMatrix.setScale(z, z, cx, cy);
                    workMatrix.mapRect(workRect, imageRect);
                    // スケール補正
                    if (imageRect.width() > imageRect.height()) {
                        if (workRect.height() < finderRect.height()) {
                            float scale = finderRect.height() / workRect.height();
                            workMatrix.postScale(scale, scale, cx, cy);
                            workMatrix.mapRect(workRect, imageRect);
                        }
                    } else {
                        if (workRect.width() < finderRect.width()) {
                            float scale = finderRect.width() / workRect.width();
                            workMatrix.postScale(scale, scale, cx, cy);
                            workMatrix.mapRect(workRect, imageRect);
                        }
                    }
                }
                // 位置補正
                if (workRect.left > finderRect.left) {
                    workRect.offset(finderRect.left - workRect.left, 0);
                } else if (workRect.right < finderRect.right) {
                    workRect.offset(finderRect.right - workRect.right, 0);
                }
                if (workRect.top > finderRect.top) {
                    workRect.offset(0, finderRect.top - workRect.top);
                } else if (workRect.bottom < finderRect.bottom) {
                    workRect.offset(0, finderRect.bottom - workRect.bottom);
                }
                // The rect keeps the bitmap's aspect ratio because only uniform scales and offsets
                // produce it, so FILL does not distort.
                imageMatrix.setRectToRect(bitmapRect, workRect, ScaleToFit.FILL);
                imageView.setImageMatrix(imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch; both start points are rebased and the current
                // bounds committed, and a third finger is ignored.
                if (secondPointerId == -1) {
                    secondPointerId = pointerId;
                    secondPoint.x = event.getX(index);
                    secondPoint.y = event.getY(index);
                    index = event.findPointerIndex(firstPointerId);
                    firstPoint.x = event.getX(index);
                    firstPoint.y = event.getY(index);
                    imageRect.set(workRect);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a tracked finger lifts, an untracked finger is taken over if at least three
                // are down; otherwise the gesture drops to one finger.
                if (firstPointerId == pointerId || secondPointerId == pointerId) {
                    // ポインタの再割り当て
                    int anotherPointerId = -1;
                    int n = event.getPointerCount();
                    if (n >= 3) {
                        for (int i = 0; i < n; i++) {
                            int id = event.getPointerId(i);
                            if (id != firstPointerId && id != secondPointerId) {
                                anotherPointerId = id;
                                break;
                            }
                        }
                    }
                    // E.g. with fingers A (first), B (second) and C down, lifting A makes B first
                    // and C second; with only A and B down, B becomes first and panning resumes.
                    if (firstPointerId == pointerId) {
                        if (secondPointerId != -1) {
                            firstPointerId = secondPointerId;
                            secondPointerId = anotherPointerId;
                        } else {
                            firstPointerId = anotherPointerId;
                        }
                    } else if (secondPointerId == pointerId) {
                        secondPointerId = anotherPointerId;
                    }
                    index = event.findPointerIndex(firstPointerId);
                    firstPoint.x = event.getX(index);
                    firstPoint.y = event.getY(index);
                    if (secondPointerId != -1) {
                        index = event.findPointerIndex(secondPointerId);
                        secondPoint.x = event.getX(index);
                        secondPoint.y = event.getY(index);
                    }
                    // Start points are rebased and bounds committed so the next move continues
                    // without a jump.
                    imageRect.set(workRect);
                }
                break;
            }
            // All events are consumed while a bitmap is shown, so the view keeps getting the rest
            // of the gesture.
            return true;
        }
    };
}
