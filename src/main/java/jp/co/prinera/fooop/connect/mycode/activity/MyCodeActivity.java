/*
 * Shows the member's code screen: for a member it requests a one-time key from the server, encodes
 * the key as a QR code bitmap on a background task and shows it with the member ID. A non-member
 * gets a guide with a registration button instead. Control runs onCreate → setupView → makeMycode
 * (progress display, then the key request) → the listener → EncodeTask → onPostExecute.
 * mRequestTask holds the pending key request, and onPause and onResume share it with
 * mRequestCancelled. The progress helpers all touch mMycodeView, which is assigned only in the
 * member branch, so they must not run for non-members.
 */
package jp.co.prinera.fooop.connect.mycode.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalsavel.pochi.FocoAppPrefs;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.response.CreateOneTimeKeyResponse;
import jp.co.prinera.fooop.connect.base.model.Member;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;

/**
 * マイコード画面
 *
 */
public class MyCodeActivity extends BaseActivity {

    private static final String TAG = MyCodeActivity.class.getSimpleName();
    /**
     * Fraction of the layout width used for the QR image's side; for a 1080 px wide layout the
     * requested size is (int)(1080 × 0.7) = 756 px.
     */
    private static final float QR_CODE_WIDTH = 0.7f;

    private ImageView mMycodeView;
    /**
     * Non-null only while a key request is outstanding; both listener callbacks and onPause reset
     * it to null.
     */
    private IPLAssClient.RequestTask mRequestTask;
    /**
     * Set when onPause cancels a pending request, so that onResume issues it again.
     */
    private boolean mRequestCancelled;

    /**
     * Intentを生成します
     *
     * @param context
     *
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MyCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View設定
        inflateContentView(R.layout.mycode);

        // タイトル設定
        showTitleLogo();
        setTitleBackButton();
        setTitleMachiTweetButton();

        setupView();
    }

    /**
     * 会員状態を見てViewを設定する<br>
     */
    private void setupView() {
        View memberLayout = findViewById(R.id.member_layout);
        View noMemberLayout = findViewById(R.id.no_member_layout);

        // 会員状態によってViewを切り替え
        if (StaticTables.MemberStatus.MEMBER.equals(FocoAppPrefs.getMemberStatus())) {

            // 会員の場合はマイコード画面表示
            memberLayout.setVisibility(View.VISIBLE);
            noMemberLayout.setVisibility(View.GONE);

            // 会員IDの設定
            ((TextView)findViewById(R.id.member_id)).setText(
                    Member.getDisplayMemberId(FocoAppPrefs.getMemberId()));

            // QRコードを生成して設定
            mMycodeView = (ImageView)findViewById(R.id.mycode);
            // mMycodeView has to be assigned before this call because showProgress hides it.
            makeMycode();
        } else {

            // 非会員の場合はガイド画面表示
            noMemberLayout.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.GONE);

            // ボタン
            Button register = (Button)findViewById(R.id.register_button);
            // Only this branch wires the button, since the member layout is hidden otherwise.
            register.setOnClickListener(mRegisterListener);
        }
    }

    /**
     * 会員登録ボタンをクリックした時のListener
     */
    private View.OnClickListener mRegisterListener = new View.OnClickListener() {
        public void onClick(View v) {
            startActivity(RegisterMemberActivity.createIntent(MyCodeActivity.this));
        }
    };

    /**
     * マイコードを作成
     */
    private void makeMycode() {
        // The progress display is set up before the request starts, so a quick failure's error
        // message replaces it rather than being overwritten.
        showProgress();
        createOneTimeKey();
    }

    /**
     * ワンタイムキーの生成
     */
    private void createOneTimeKey() {

        // The handle is kept so that onPause can cancel the request if the screen leaves the
        // foreground.
        mRequestTask = AccountClient.createOneTimeKey(
                new IPLAssClient.Listener<CreateOneTimeKeyResponse.Data>() {

                    @Override
                    public void onSucceeded(CreateOneTimeKeyResponse.Data result) throws IPLAssException {
                        // Cleared first so that a later onPause does not cancel and flag a request
                        // that has already finished.
                        mRequestTask = null;

                        // QRコードの生成
                        new EncodeTask().execute(result.getOneTimeKey());
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        mRequestTask = null;

                        // エラー表示
                        showProgressError(ex.getMessage());
                    }
                });
    }

    /**
     * ProgressBarを表示<br>
     */
    private void showProgress() {
        View progressLayout = findViewById(R.id.progress_layout);
        TextView status_area = (TextView)findViewById(R.id.status_area);

        // ProgressBarを出し、読み込み中メッセージを設定
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        status_area.setText(R.string.webapi_common_loading);

        // メッセージ表示
        progressLayout.setVisibility(View.VISIBLE);
        mMycodeView.setVisibility(View.GONE);
    }

    /**
     * ProgressBarを非表示<br>
     */
    private void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
        // Runs whether or not a bitmap was produced, so the image view becomes visible in both
        // cases.
        mMycodeView.setVisibility(View.VISIBLE);
    }

    /**
     * エラーメッセージを表示<br>
     */
    private void showProgressError(String message) {
        View progressLayout = findViewById(R.id.progress_layout);
        TextView status_area = (TextView)findViewById(R.id.status_area);

        // ProgressBarを消し、エラーメッセージを設定
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        status_area.setText(message);

        // メッセージ表示
        progressLayout.setVisibility(View.VISIBLE);
        mMycodeView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 中止したAPIリクエストを再実行
        if (mRequestCancelled) {
            mRequestCancelled = false;
            // Only the key request is reissued; the progress views stay as onPause left them.
            createOneTimeKey();
        }
    }

    @Override
    protected void onPause() {
        // APIリクエスト中止
        if (mRequestTask != null) {
            // The cancel is recorded in mRequestCancelled so that onResume requests a fresh key;
            // nothing is recorded when no request was pending.
            mRequestTask.cancel();
            mRequestTask = null;
            mRequestCancelled = true;
        }

        super.onPause();
    }

    /**
     * QRコード生成、及び表示処理を行うAsyncTask
     */
    private class EncodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... key) {

            // QRCode作成
            QRCodeWriter writer = new QRCodeWriter();
            Bitmap bmp = null;

            // 横幅の7割のQRCode画像を作成
            View mycodeLayout = MyCodeActivity.this.findViewById(R.id.mycode_layout);
            // The width is read from the laid-out view at the time the task runs.
            int widthOfImg = (int)((mycodeLayout.getWidth()) * QR_CODE_WIDTH);
            BitMatrix bm;
            try {
                bm = writer.encode(key[0], BarcodeFormat.QR_CODE, widthOfImg, widthOfImg);
            }
            catch (WriterException e) {
                // A null result makes onPostExecute skip setting the image.
                return bmp;
            }

            // The loop uses the matrix's own size, because the writer can return a matrix of a
            // different size than the one requested.
            int width = bm.getWidth();
            int height = bm.getHeight();

            // 画素データを生成
            int[] pixels = new int[width * height];
            // Pixels are stored row-major with stride width: for width 756, module (3, 2) lands at
            // index 2 × 756 + 3 = 1515, and set modules become black.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            // 画像生成
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-major layout filled above.
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {

            // 画像生成成功時にはbitmap表示
            if (bmp != null) {
                mMycodeView.setImageBitmap(bmp);
            }

            // ProgressBar非表示に
            hideProgress();
        }
    }
}
